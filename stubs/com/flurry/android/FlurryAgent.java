package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics service, which is not rebuilt here: it sends nothing and only
 * writes each logged event to the Android log.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    /**
     * Real Flurry records the event for sending; this only logs it.
     */
    public static void logEvent(String eventId) {
        Log.i(TAG, eventId);
    }

    public static void onEndSession(Context context) {
    }
}
