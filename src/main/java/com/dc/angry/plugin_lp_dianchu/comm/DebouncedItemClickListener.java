/*
 * Item click listener that drops taps arriving within interval milliseconds of the previous tap,
 * then forwards the rest to onSafeItemClick; long presses are never consumed.
 */
package com.dc.angry.plugin_lp_dianchu.comm;

import android.view.View;
import android.view.ViewGroup;

public abstract class DebouncedItemClickListener<T> implements ItemClickListener<T> {


    /**
     * Static, so all instances share one timestamp, and rejected taps move it forward too.
     */
    public static long lastClickTime = -1;

    public final boolean isClickAllowed() {
        if (-1 == lastClickTime) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        long now = System.currentTimeMillis();
        // Example with interval 300: a tap at 1200 after one at 1000 is dropped; a tap at 1600
        // then passes, since 400 ms have gone by.
        if (interval > now - lastClickTime) {
            lastClickTime = now;
            return false;
        }
        lastClickTime = now;
        return true;
    }


    public long interval;

    public DebouncedItemClickListener() {
        this.interval = 300;
    }

    public DebouncedItemClickListener(long interval) {
        this.interval = interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public abstract void onSafeItemClick(ViewGroup parent, View view, T item, int position);


    @Override
    public void onItemClick(ViewGroup parent, View view, T item, int position) {
        if (!isClickAllowed()) {
            return;
        }
        // Checked after debouncing, so a tap rejected here still resets the timer.
        if (!isEnabled()) {
            return;
        }
        onSafeItemClick(parent, view, item, position);
    }

    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean onItemLongClick(ViewGroup parent, View view, T item, int position) {

        return false;
    }
}
