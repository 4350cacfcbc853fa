/*
 * Checks NotifReceiver by driving it the way the device would. Each test writes the reminder type
 * and optional value into the prefs file the engine uses, lets the app arm its alarm, sends that
 * alarm's PendingIntent and drains the main looper so the broadcast is delivered. It then inspects
 * the posted notifications and the alarms left pending. fireReminder is static so
 * SrvFloatingWidgetTest can reuse it with the service as context.
 */
package com.dorleLia.tallking.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both managers come from the same application the tests pass to fireReminder, so they see
     * what the receiver posts and schedules.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Stores what the engine writes, then sends the reminder alarm that the app schedules; the
     * alarm stays pending, so the receiver's own scheduling must replace it.
     */
    static void fireReminder(Context context, String type, Integer value) throws Exception {
        // clear() drops keys from an earlier call in the same test, so a reminder with a null
        // value really has no notifikacijaVal stored.
        SharedPreferences.Editor prefs = context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE)
                .edit().clear().putString("notifikacijaTip", type);
        if (value != null) {
            prefs.putInt("notifikacijaVal", value);
        }
        // commit() writes at once, so the values are in place before the alarm is sent.
        prefs.commit();
        UnityPlayerActivity.SpremiNotifikaciju(context);
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        // The broadcast is delivered on the main looper, so nothing is posted until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> lines(int array) {
        return Arrays.asList(app.getResources().getStringArray(array));
    }

    @Test
    public void postsTheTypesLineAndIconThatOpensTheApp() throws Exception {
        fireReminder(app, "eat", null);

        Notification notification = shadowOf(notifications).getNotification(1003);
        // Any line of the eat array passes, since the test does not fix which one is picked; the
        // tap intent must reopen UnityPlayerActivity and carry not_id.
        assertTrue(lines(R.array.eat).contains(notification.extras.getString(Notification.EXTRA_TEXT)));
        assertEquals(R.drawable.ic_notif_eat, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.hasExtra("not_id"));
    }

    @Test
    public void noTypePostsNothingButTheNextReminderIsScheduled() throws Exception {
        // An empty type must post nothing, yet exactly one alarm aimed at NotifReceiver must
        // remain, so the reminder chain goes on.
        fireReminder(app, "", null);

        assertEquals(0, shadowOf(notifications).size());
        List<ShadowAlarmManager.ScheduledAlarm> pending = alarms.getScheduledAlarms();
        assertEquals(1, pending.size());
        assertEquals(NotifReceiver.class.getName(),
                shadowOf(pending.get(0).operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void coinsPostTheStoredLineAndNothingWithoutOne() throws Exception {
        // Without notifikacijaVal the coins type posts nothing; with value 1 the text must be
        // exactly the second line of novcici_1, not a random pick.
        fireReminder(app, "novcici", null);
        assertEquals(0, shadowOf(notifications).size());

        fireReminder(app, "novcici", 1);
        assertEquals(lines(R.array.novcici_1).get(1),
                shadowOf(notifications).getNotification(1003).extras.getString(Notification.EXTRA_TEXT));
    }
}
