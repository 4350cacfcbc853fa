/*
 * Drives srvFloatingWidget through touch events on its head view. Setup pauses a
 * UnityPlayerActivity so that it starts the service, and starts the service with that same intent.
 * It then finds the head as the third view the service adds to the window manager. The service's
 * stored screen width and height, read back with VratiVrednost, set where each drag ends. Tests
 * check the head's image and position, the service stopping itself, the activity it opens, and how
 * it reacts to a reminder and to a rotation.
 */
package com.dorleLia.tallking.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SrvFloatingWidgetTest {

    private srvFloatingWidget service;
    private ImageView head;
    private int width;
    private int height;

    /** Starts the service as the activity does when it leaves the screen. */
    @Before
    public void startHead() {
        // setup() runs up to resume, so the following pause() is what starts the service.
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().pause().get();
        Intent started = shadowOf(activity).getNextStartedService();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // Counting the views already attached lets the service's own views be found by offset,
        // whatever the activity added.
        int before = windows.getViews().size();
        // No start flags and start id 1.
        service = Robolectric.buildService(srvFloatingWidget.class, started).create().startCommand(0, 1).get();
        List<View> views = windows.getViews();
        assertEquals(before + 3, views.size()); // the close target's two views, then the head
        head = (ImageView) views.get(before + 2);
        width = service.VratiVrednost("Sirina");
        height = service.VratiVrednost("Visina");
    }

    private void touch(int action, float x, float y) {
        head.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void drag(float x, float y) throws InterruptedException {
        // Every gesture starts at the same point as the tap test, so only the move and the held
        // time tell a drag from a tap.
        touch(MotionEvent.ACTION_DOWN, 10, 110);
        touch(MotionEvent.ACTION_MOVE, x, y);
        Thread.sleep(350); // longer than a tap
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private int image() {
        return shadowOf(head.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aDropOnTheRightHalfSnapsTheHeadRight() throws Exception {
        // 0.8 of the width lies past the middle, so the head must snap right: its x becomes the
        // width minus the image's own width, e.g. 1080 − 120 = 960 for a 120-pixel image.
        drag(width * 0.8f, height * 0.4f);

        assertEquals(R.drawable.fl_right_side, image());
        assertEquals(width - head.getDrawable().getIntrinsicWidth(), ((WindowManager.LayoutParams) head.getLayoutParams()).x);
        assertTrue(head.isShown());
    }

    @Test
    public void aDropOnTheCloseTargetStopsTheService() throws Exception {
        // Mid-width at 95% of the height is where the test expects the close target to be.
        drag(width * 0.5f, height * 0.95f);

        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aTapOpensTheAppAndStopsTheService() {
        // Down then up at the same point, with no move and no wait, must count as a tap.
        touch(MotionEvent.ACTION_DOWN, 10, 110);
        touch(MotionEvent.ACTION_UP, 10, 110);

        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theHeadShowsTheReminderOnItsSide() throws Exception {
        // The head is moved right first because the expected image depends on the side as well as
        // the type: a wc reminder on the right gives fl_right_side_wc.
        drag(width * 0.8f, height * 0.4f);
        NotifReceiverTest.fireReminder(service, "wc", null);

        assertEquals(R.drawable.fl_right_side_wc, image());
    }

    @Test
    public void aConfigurationChangeRefreshesTheStoredScreenSize() {
        // Landscape swaps the two dimensions, so after the broadcast the stored width must equal
        // the old height and the reverse; idling the looper delivers the broadcast.
        RuntimeEnvironment.setQualifiers("+land");
        service.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(height, service.VratiVrednost("Sirina"));
        assertEquals(width, service.VratiVrednost("Visina"));
    }
}
