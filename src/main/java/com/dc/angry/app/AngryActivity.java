/*
 * Hosts the Unity player and relays the activity's lifecycle, result, configuration, focus, key,
 * back and permission callbacks to the shared SDK instance, nearly always after the Unity base
 * class has handled them. At creation it also binds the INativePreset interface to a PresetObject
 * through UnityCrossAdapter. Key presses reach the SDK before Unity, and a back press reaches
 * Unity only when the SDK declines it. Memory, touch, generic motion and raw key dispatch go to
 * the base class alone.
 */
package com.dc.angry.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dc.angry.cross.unity.UnityCrossAdapter;
import com.dc.angry.facade.INativePreset;
import com.dc.angry.facade.PresetObject;
import com.dc.angry.facade.SDK;
import com.unity3d.player.UnityPlayerActivity;

public class AngryActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs after super.onCreate, so the Unity activity is fully set up before the SDK receives
        // it together with the saved state.
        SDK.Companion.getInstance().onCreate(this, bundle);
        // Gives the cross-adapter a fresh PresetObject to serve calls made through INativePreset.
        UnityCrossAdapter.bind(INativePreset.class, new PresetObject());
    }

    // Hides the Unity view until it has exactly one child, polling every 20 ms
    private void trickContentView() {
        mUnityPlayer.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mUnityPlayer.getChildCount() == 1) {
                    mUnityPlayer.setVisibility(View.VISIBLE);
                } else {
                    new Handler().postDelayed(this, 20);
                }
            }
        }, 20);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDK.Companion.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDK.Companion.getInstance().onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDK.Companion.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDK.Companion.getInstance().onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDK.Companion.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDK.Companion.getInstance().onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDK.Companion.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDK.Companion.getInstance().onRestart();
    }

    /**
     * Only the base class sees memory warnings; the SDK is not told about low memory or trim
     * levels.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDK.Companion.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDK.Companion.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * Pure pass-through, so every key event goes through the normal dispatch to onKeyDown and
     * onKeyUp below.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The SDK sees the release first, but its result is ignored, so it cannot consume the
        // event; Unity's answer is what gets returned.
        SDK.Companion.getInstance().onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As with onKeyUp, the SDK only observes the press and the base class decides whether it
        // is handled.
        SDK.Companion.getInstance().onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        return super.onGenericMotionEvent(motionEvent);
    }

    @Override
    public void onBackPressed() {
        // The SDK returns true when it has handled back itself, for example by closing its own
        // page; only on false does the default back behaviour run.
        if (!SDK.Companion.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Called after super, so entries the SDK writes go into the same bundle alongside the
        // Unity player's saved state.
        SDK.Companion.getInstance().onSaveInstanceState(bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDK.Companion.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
