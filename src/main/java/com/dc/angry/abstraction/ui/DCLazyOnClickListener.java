package com.dc.angry.abstraction.ui;

import android.view.View;

/**
 * Click listener that lets one click through per interval, so a quick double tap acts once.
 */
public abstract class DCLazyOnClickListener implements View.OnClickListener {

    private static final long INTERVAL_MS = 300L;

    private long mLastClickTime = 0L;

    @Override
    public final void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - mLastClickTime < INTERVAL_MS) {
            return;
        }
        mLastClickTime = now;
        onLazyClick(v);
    }

    public abstract void onLazyClick(View v);
}
