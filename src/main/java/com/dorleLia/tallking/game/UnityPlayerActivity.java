/*
 * Hosts the engine's player view as the app's whole screen, and hands off to a reminder alarm and
 * the floating head service whenever the app is paused. onPause pauses the player, arms an alarm
 * for NotifReceiver through SpremiNotifikaciju and starts srvFloatingWidget. onResume resumes the
 * player and stops that service. SpremiNotifikaciju is static and needs only a Context, so it can
 * be called without an activity, as the tests do with the application.
 */
package com.dorleLia.tallking.game;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The launcher activity: shows the game engine's player view, schedules the next reminder and
 * shows the floating head while the app is off the screen.
 */
public class UnityPlayerActivity extends Activity {

    /** Every reminder is posted under this id, so a new one replaces the last one shown. */
    public static int _notifID = Integer.parseInt(BuildConfig.Notif_ID);
    /** How long after leaving the app, or after the last reminder, the next reminder comes. */
    static final long NOTIF_DELAY_MS = 6 * 60 * 60 * 1000L;

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        // Arming at every pause restarts the wait, so the reminder comes NOTIF_DELAY_MS after the
        // latest departure.
        SpremiNotifikaciju(this);
        startService(new Intent(this, srvFloatingWidget.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
        stopService(new Intent(this, srvFloatingWidget.class));
    }

    /** Schedules NotifReceiver one delay from now; a later call replaces the pending alarm. */
    public static void SpremiNotifikaciju(Context context) {
        Intent intent = new Intent(context, NotifReceiver.class);
        // The same request code 0 and the same explicit intent give an equal PendingIntent on
        // every call, so FLAG_UPDATE_CURRENT reuses it and set() replaces the earlier alarm rather
        // than adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts from wall-clock time and may wake the device; 6 × 60 × 60 × 1000 gives
        // 21,600,000 ms after now.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + NOTIF_DELAY_MS, pendingIntent);
    }
}
