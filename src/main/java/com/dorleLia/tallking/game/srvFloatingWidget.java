/*
 * Shows a draggable image over other apps through WindowManager system-alert windows, with a close
 * target at the bottom that appears while it is dragged. The screen size is measured on create and
 * again on every configuration change, then stored in the default shared preferences. The touch
 * handler reads that size back on every event. A drag moves the head and fades in the close
 * target. On release, a quick tap opens UnityPlayerActivity and stops the service, a drop in the
 * bottom-centre zone stops it, and any other drop snaps the head to the left or right edge. The
 * static chatHead and desno let chImage, called from NotifReceiver, swap the head's image from
 * outside the service.
 */
package com.dorleLia.tallking.game;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Runs only as a started service, since onBind returns null.
 */
@SuppressLint("NewApi")
public class srvFloatingWidget extends Service {
	/** The time at which the last touch on the view started. **/
    private long vreme;
    /** The view on the screen **/
    private static ImageView chatHead;
    /**
     * Close icon drawn at the bottom centre while dragging; the field below is the full-width
     * shadow behind it.
     */
    private ImageView chatHeadExit;
    private ImageView chatHeadExitBCG;
    private WindowManager windowManager;

	private static final String BCAST_CONFIGCHANGED  = Intent.ACTION_CONFIGURATION_CHANGED;
	/**
	 * Screen size from the last VratiSirinuIVisinu call, also saved to preferences as "Sirina" and
	 * "Visina".
	 */
	int width;
	int height;
	Display display;
	/**
	 * Set at the top of onCreate, before any preference access, because Sacuvaj and VratiVrednost
	 * use it as their Context.
	 */
	private Service serv = null;
	/**
	 * True after the head was last snapped to the right edge; chImage reads it to choose
	 * right-side images.
	 */
	private static boolean desno;
	private int sirinaChatHead=0;
	public void onCreate() {
		super.onCreate();

		serv = this;
		// Must be assigned before VratiSirinuIVisinu, which reads the display through it.
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction(BCAST_CONFIGCHANGED);
	    // Registered before any views exist and unregistered in onDestroy; it keeps the stored
	    // size current across rotations.
	    registerReceiver(mBroadcastReceiver, intentFilter);
	    VratiSirinuIVisinu();
	    Sacuvaj("Visina",height);
	    Sacuvaj("Sirina",width);

		chatHead = new ImageView(this);
		chatHead.setImageResource(R.drawable.fl_left_side);
		// Width of the left-side image, used later to place the head flush against the right edge.
		sirinaChatHead=chatHead.getDrawable().getIntrinsicWidth();

		chatHeadExitBCG = new ImageView(this);
		chatHeadExitBCG.setBackgroundResource(R.drawable.fl_bottom_shadow);
		chatHeadExit = new ImageView(this);
		chatHeadExit.setImageResource(R.drawable.fl_x_close);

		chatHeadExitParams = new WindowManager.LayoutParams(
			/*width*/WindowManager.LayoutParams.WRAP_CONTENT,
			/*height*/WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			PixelFormat.TRANSLUCENT
		);
		chatHeadExitParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		// Starts fully transparent; the move handler raises alpha as the head nears the bottom.
		chatHeadExitParams.alpha = 0.0f;

		chatHeadExitBCGParams = new WindowManager.LayoutParams(
				/*width*/WindowManager.LayoutParams.MATCH_PARENT,
				/*height*/WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT
		);
		chatHeadExitBCGParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		chatHeadExitBCGParams.alpha = 0.0f;
		// The shadow is added before the close icon, so the icon is layered above it.
		windowManager.addView(chatHeadExitBCG, chatHeadExitBCGParams);
		windowManager.addView(chatHeadExit, chatHeadExitParams);
		// Both stay hidden until a touch begins.
		chatHeadExit.setVisibility(View.INVISIBLE);
		chatHeadExitBCG.setVisibility(View.INVISIBLE);


		params = new WindowManager.LayoutParams(
			/*width*/WindowManager.LayoutParams.WRAP_CONTENT,
			/*height*/WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			PixelFormat.TRANSLUCENT
		);

		// With TOP|LEFT gravity, x and y are offsets from the top-left corner, so x = 0 hugs the
		// left edge; the head starts 100 pixels down.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 100;

		windowManager.addView(chatHead, params);
		chatHead.setOnTouchListener(new View.OnTouchListener() {

			private int initialX = 0;
			private int initialY = 0;
			private float initialTouchX=0;
			private float initialTouchY=0;
			private boolean PrstDole=false;
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{	try {
				// The sizes are read from preferences on every event, so a rotation stored by the
				// receiver applies at once. A missing key reads as 0.
				int visina = VratiVrednost("Visina");
				int sirina = VratiVrednost("Sirina");
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						// The close target becomes visible but keeps its last applied alpha of 0
						// until the first move updates its layout.
						chatHeadExit.setVisibility(View.VISIBLE);
						chatHeadExitBCG.setVisibility(View.VISIBLE);
						vreme = System.currentTimeMillis();
						// The start position and raw touch point are saved so that each move is
						// applied as an offset from them.
						initialX = params.x;
						initialY = params.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						return true;
					case MotionEvent.ACTION_UP:
						PrstDole=false;
						chatHeadExitParams.alpha = 0.0f;
						chatHeadExitBCGParams.alpha = 0.0f;
						// A short tap opens the app, a drag snaps the view to a side or closes it
						if ((System.currentTimeMillis() - vreme) < 300)
						{
							// A release under 300 ms after the down counts as a tap, wherever the
							// finger went. A service has no task of its own, so it needs NEW_TASK
							// to open the app, and the widget then stops.
							Intent intent = new Intent(serv, UnityPlayerActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							Log.i("Floating", "Stop SRV / Start App");
							serv.stopSelf();
						} else
						{
							// The release point as a fraction of the screen size. On a 1080x1920
							// screen, a drop at (540, 1700) gives a = 0.5 and b ≈ 0.885, which is
							// inside the close zone, so the service stops.
							float a = event.getRawX() / sirina;
							float b = event.getRawY() / visina;
							if ((b > 0.85) && (a > 0.3) && (a < 0.7))
							{
								Log.i("Floating", "Stop SRV");
								serv.stopSelf();
							} else if(a<0.5)
							{
								// Any other drop left of centre snaps to x = 0, e.g. x = 200 on a
								// 1080-wide screen (a ≈ 0.19). The y from the drag is kept.
								Log.i("Floating", "Left");
								chatHead.setImageResource(R.drawable.fl_left_side);
								params.x = 0;
								desno=false;
							}
							else
							{
								Log.i("Floating", "Right");
								chatHead.setImageResource(R.drawable.fl_right_side);
								// On a right snap the head's left edge sits at the screen width
								// minus the image width read in onCreate.
								params.x = sirina - sirinaChatHead;
								desno=true;
							}
							// The exit params were just set to alpha 0, so these updates make the
							// close target transparent before it is hidden.
							windowManager.updateViewLayout(chatHead, params);
							windowManager.updateViewLayout(chatHeadExit, chatHeadExitParams);
							windowManager.updateViewLayout(chatHeadExitBCG, chatHeadExitBCGParams);
							chatHeadExit.setVisibility(View.INVISIBLE);
							chatHeadExitBCG.setVisibility(View.INVISIBLE);
						}
						return true;
					case MotionEvent.ACTION_MOVE:
						// The dragging image is set once per gesture; PrstDole is reset on
						// release.
						if(!PrstDole){chatHead.setImageResource(R.drawable.fl_dragging);PrstDole=true;}
						params.x = initialX + (int) (event.getRawX() - initialTouchX);
						params.y = initialY + (int) (event.getRawY() - initialTouchY);
						windowManager.updateViewLayout(chatHead, params);
						// The close target fades in as the view is dragged towards the bottom
						float b = event.getRawY() / visina;
						// Alpha rises linearly from 0.5 at half the screen height to 1.0 at 80
						// percent: 1.6667 × 0.5 − 0.3334 = 0.5 and 1.6667 × 0.8 − 0.3334 ≈ 1.0, so
						// the three ranges meet without jumps. For example, b = 0.65 gives about
						// 0.75.
						if(b<0.5)
						{
							chatHeadExitParams.alpha = 0.5f;
							chatHeadExitBCGParams.alpha = 0.5f;
						}
						else if(b>0.8)
						{
							chatHeadExitParams.alpha = 1.0f;
							chatHeadExitBCGParams.alpha = 1.0f;
						}
						else
						{
							chatHeadExitParams.alpha = 1.6667f * b - 0.3334f;
							chatHeadExitBCGParams.alpha = 1.6667f * b - 0.3334f;
						}
						windowManager.updateViewLayout(chatHeadExit, chatHeadExitParams);
						windowManager.updateViewLayout(chatHeadExitBCG, chatHeadExitBCGParams);
						return true;
				}
			}
			catch (Exception ignored) {}
				// Reached for other actions, such as a cancel, and after any exception in the
				// handler, which is swallowed.
				return false;
			}
		});
	}
	private WindowManager.LayoutParams params;
	private WindowManager.LayoutParams chatHeadExitParams;
	private WindowManager.LayoutParams chatHeadExitBCGParams;
	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(
	) {@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only the stored size is refreshed; the head keeps its position until the next
			// release recomputes it, and the orientation is only logged.
			if (action.equals(BCAST_CONFIGCHANGED)) {
				Log.d("Servis", "received->" + BCAST_CONFIGCHANGED);
				VratiSirinuIVisinu();
				Sacuvaj("Visina",height);
				Sacuvaj("Sirina",width);

				int orientation = getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					Log.d("Servis", "LANDSCAPE");
				}
				else {
					Log.d("Servis", "PORTRAIT");
					}
				}
			}
	};



	public void VratiSirinuIVisinu()
	{
		display =  windowManager.getDefaultDisplay();
		// Below API 13 the older getWidth and getHeight are used, because Display.getSize only
		// exists from that level on.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			height = display.getHeight();
			width = display.getWidth();
		}
		else
		{
			Point size =new Point();
			display.getSize(size);
			width=size.x;
			height=size.y;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onDestroy()
	{
		// Undoes the registration made in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
		// Removes all three overlay views, which onCreate adds together.
		if (chatHead != null)
		{
			windowManager.removeView(chatHead);
			windowManager.removeView(chatHeadExit);
			windowManager.removeView(chatHeadExitBCG);
		}
	}
	public void Sacuvaj(String name,int val)
	{
		// apply writes to disk asynchronously, but the value is visible to VratiVrednost at once
		// through the in-memory preferences.
		PreferenceManager.getDefaultSharedPreferences(serv).edit().putInt(name, val).apply();

	}
	public int VratiVrednost(String name)
	{
		// Returns 0 for a name that was never saved.
		return PreferenceManager.getDefaultSharedPreferences(serv).getInt(name,0);
	}
	public static void chImage(int b)
	{
		// Does nothing before the service has created the head, or while the head is not shown.
		if(chatHead != null) {
			if(chatHead.isShown())
			{
				int a;
				// Codes 1 to 5 pick left-side images, and on the right side they shift by 5. For
				// example, b = 4 with desno true gives a = 9, which selects the right-side sleep
				// image.
				if (desno) {
					a = b + 5;
				} else
					a = b;

				// Any code outside 1 to 10 after the shift leaves the image unchanged.
				switch (a) {
					case 1:
						chatHead.setImageResource(R.drawable.fl_left_side_play);
						break;
					case 2:
						chatHead.setImageResource(R.drawable.fl_left_side_eat);
						break;
					case 3:
						chatHead.setImageResource(R.drawable.fl_left_side_wc);
						break;
					case 4:
						chatHead.setImageResource(R.drawable.fl_left_side_sleep);
						break;
					case 5:
						chatHead.setImageResource(R.drawable.fl_left_side_wakeup);
						break;
					case 6:
						chatHead.setImageResource(R.drawable.fl_right_side_play);
						break;
					case 7:
						chatHead.setImageResource(R.drawable.fl_right_side_eat);
						break;
					case 8:
						chatHead.setImageResource(R.drawable.fl_right_side_wc);
						break;
					case 9:
						chatHead.setImageResource(R.drawable.fl_right_side_sleep);
						break;
					case 10:
						chatHead.setImageResource(R.drawable.fl_right_side_wakeup);
						break;
				}
			}
		}
	}
}
