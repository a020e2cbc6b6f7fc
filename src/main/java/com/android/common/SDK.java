package com.android.common;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public class SDK {
    /**
     * The activity that the app hands in; the banner is placed over it.
     */
    public static Activity currentActivity;

    public static void onEvent(Context context, String eventId, HashMap<String, Object> params) {
        Logger.error("onEvent:" + eventId + " " + params);
    }
}
