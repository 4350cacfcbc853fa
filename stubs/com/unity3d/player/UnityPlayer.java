package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view, which is not rebuilt here: a plain coloured view
 * that lets the app's own activity run. pause() and resume() have no engine to pass on to.
 */
public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Activity activity) {
        super(activity);
        setBackgroundColor(Color.rgb(34, 68, 102));
    }

    public void pause() {
    }

    public void resume() {
    }
}
