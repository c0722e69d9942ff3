package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's host activity (the engine is a host program, not rebuilt here):
 * a plain Activity whose content is an empty mUnityPlayer view.
 */
public class UnityPlayerActivity extends Activity {

    protected FrameLayout mUnityPlayer;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mUnityPlayer = new FrameLayout(this);
        setContentView(mUnityPlayer);
    }
}
