/*
 * Follows one UnityPlayerActivity through resume, pause and resume again. It checks that the
 * player view is the content's first child, that pausing starts srvFloatingWidget and leaves
 * exactly one alarm aimed at NotifReceiver, and that resuming stops the service.
 */
package com.dorleLia.tallking.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Test
    public void showsThePlayerAndHandsOverToTheHeadAndTheReminderWhileAway() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // onResume already stopped the service once during setup(); taking that record out lets
        // the last check see only the stop from the second resume.
        shadow.getNextStoppedService(); // the first resume's

        controller.pause();
        assertEquals(srvFloatingWidget.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // A single pause arms one alarm, and any repeat arming replaces it rather than adding
        // another.
        assertEquals(1, alarms.size());
        assertEquals(NotifReceiver.class.getName(),
                shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());

        controller.resume();
        assertEquals(srvFloatingWidget.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
    }
}
