/*
 * Posts a reminder notification when a broadcast arrives, choosing its text and icon from the
 * reminder kind stored in the player preferences. A random line from the matching string array
 * becomes the message. For the play, eat, wc, sleep and wakeup kinds, the floating widget's image
 * is also switched through srvFloatingWidget.chImage. When a message was found, a notification
 * that opens UnityPlayerActivity is posted, one Flurry event is logged and the launcher badge
 * count is raised. In every case UnityPlayerActivity.SpremiNotifikaciju is called at the end.
 */
package com.dorleLia.tallking.game;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.flurry.android.FlurryAgent;

import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotifReceiver extends BroadcastReceiver {

    /**
     * Counts notifications posted since this process started. Being static, it is shared across
     * receiver instances, but it starts from zero again in a new process and is never decremented
     * here.
     */
    private static int badgeCount = 0;
    String notifikacijaTip;
    private Context mContext;

    public void onReceive(Context context, Intent intent) {
        mContext=context;
        // The reminder kind is read from the prefs file named after the package plus
        // ".v2.playerprefs". A missing key gives an empty string and falls to the default branch.
        SharedPreferences mySPrefs = mContext.getSharedPreferences(context.getPackageName()+".v2.playerprefs", Context.MODE_PRIVATE);
        notifikacijaTip = mySPrefs.getString("notifikacijaTip", "");
        String poruka = "";
        int ikona = R.drawable.ic_notif_wakeup;
        Random rnd = new Random();
        // Starts as a value from 1 to 3. Every branch except novcici and default replaces it with
        // the index of the chosen line, so only for novcici does the extra carry this random
        // value.
        int notId = rnd.nextInt(3) + 1;
        Resources resources = mContext.getResources();

        switch (notifikacijaTip) {
            case "opste":
                String[] opste = resources.getStringArray(R.array.opste_1);
                notId = rnd.nextInt(opste.length);
                poruka = opste[notId];
                break;
            case "play":
                String[] play = resources.getStringArray(R.array.play);
                ikona = R.drawable.ic_notif_play;
                notId = rnd.nextInt(play.length);
                poruka = play[notId];
                srvFloatingWidget.chImage(1);
                break;
            case "sleep":
                String[] sleep = resources.getStringArray(R.array.sleep);
                ikona = R.drawable.ic_notif_sleep;
                notId = rnd.nextInt(sleep.length);
                poruka = sleep[notId];
                srvFloatingWidget.chImage(4);
                break;
            case "eat":
                String[] eat = resources.getStringArray(R.array.eat);
                ikona = R.drawable.ic_notif_eat;
                notId = rnd.nextInt(eat.length);
                poruka = eat[notId];
                srvFloatingWidget.chImage(2);
                break;
            case "wakeup":
                String[] wakeup = resources.getStringArray(R.array.wakeup);
                notId = rnd.nextInt(wakeup.length);
                poruka = wakeup[notId];
                srvFloatingWidget.chImage(5);
                break;
            case "wc":
                String[] wc = resources.getStringArray(R.array.wc);
                ikona = R.drawable.ic_notif_wc;
                notId = rnd.nextInt(wc.length);
                poruka = wc[notId];
                srvFloatingWidget.chImage(3);
                break;
            case "novcici":
                String[] novcici = resources.getStringArray(R.array.novcici_1);
                // The stored value indexes the novcici array directly. With the default of 999, or
                // any value at or past the array's end, poruka stays empty and nothing is posted.
                int val = mySPrefs.getInt("notifikacijaVal", 999);
                if (val < novcici.length) {
                    poruka = novcici[val];
                }
                break;
            default:
                // Here poruka stays empty, so this icon is never shown and no notification is
                // built.
                ikona = R.drawable.app_icon; // nebitno
                break;
        }
        // An empty message, from the default branch or an out-of-range novcici value, skips
        // posting, analytics and badging.
        if (!poruka.equals("")) {
            Intent intentie = new Intent(mContext, UnityPlayerActivity.class);
            // not_id is the chosen line's index, e.g. 2 if the third line of the array was picked.
            intentie.putExtra("not_id", notId);
            intentie.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // With request code 0 and FLAG_UPDATE_CURRENT, each new notification overwrites the
            // extras of any still-pending intent with the same code. FLAG_ONE_SHOT lets that
            // intent be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intentie, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.Builder nb = new NotificationCompat.Builder(mContext)
                    .setAutoCancel(true)
                    .setSmallIcon(ikona)
                    .setTicker(poruka)
                    .setContentTitle(mContext.getResources().getString(R.string.app_name))
                    .setContentText(poruka)
                    .setContentIntent(pendingIntent)
                    .setLights(Color.RED, 500, 500);
            nb.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.rt_not_one));

                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with the same id as an earlier notification replaces it rather than adding a
            // second one.
            notificationManager.notify(UnityPlayerActivity._notifID, nb.build());
            // The agent is initialised and a session is opened and closed here just to log this
            // one event from the receiver.
            FlurryAgent.init(mContext, BuildConfig.fANALYTIC);
            FlurryAgent.onStartSession(mContext, BuildConfig.fANALYTIC);
            FlurryAgent.logEvent("not:1");
            FlurryAgent.onEndSession(mContext);
            badgeCount += 1;
            // Badge errors are caught and printed, so the call to SpremiNotifikaciju below still
            // runs.
            try {
                ShortcutBadger.applyCount(mContext, badgeCount);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Runs whether or not a notification was posted.
        UnityPlayerActivity.SpremiNotifikaciju(mContext);
    }
}
