/*
 * Posts runnables to the main looper and converts dp to pixels with rounding to nearest, so 3 dp
 * at density 1.5 gives 4.5 + 0.5, which is 5 px.
 */
package com.android.common.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CommonUtil {
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static int dp2Pixel(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
