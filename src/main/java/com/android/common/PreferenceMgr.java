/*
 * Stores the last banner close time in a private SharedPreferences file named PreferenceMgr and
 * reads it back.
 */
package com.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

public class PreferenceMgr {
    private static final String LAST_BANNER_CLOSE = "last_banner_close";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("PreferenceMgr", Context.MODE_PRIVATE);
    }

    /**
     * Keeps the close time on the elapsedRealtime clock that BannerUtil compares it against.
     */
    public static void saveLastBannerClose(Context context) {
        // apply() writes to disk in the background, but the new value can be read back at once.
        prefs(context).edit().putLong(LAST_BANNER_CLOSE, SystemClock.elapsedRealtime()).apply();
    }

    public static long getLastBannerClose(Context context) {
        // Returns 0 when no close has been saved yet.
        return prefs(context).getLong(LAST_BANNER_CLOSE, 0);
    }
}
