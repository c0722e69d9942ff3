/*
 * Click listener that suppresses rapid repeat taps, optionally reports a business jump, then runs
 * the subclass's onSafeClick. A tap passes only when the previous tap was at least interval
 * milliseconds earlier, and each tap resets the timestamp even when it is rejected. Reporting
 * needs both a non-empty activity id and a non-empty page view id.
 */
package com.dc.angry.plugin_lp_dianchu.comm;

import android.text.TextUtils;
import android.view.View;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;

/**
 * View.OnClickListener安全封装类, 控制view在{@link SafeClickListener#interval}时间间隔内不可点击, 防止快速点击
 */
public abstract class SafeClickListener implements View.OnClickListener {

    public long interval;

    /**
     * Static: one timestamp for every instance, so a tap on one button blocks taps on others
     * within the interval.
     */
    public static long lastClickTime = -1;

    public final boolean isClickAllowed() {
        if (-1 == lastClickTime) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        long now = System.currentTimeMillis();
        // Example with interval 300: taps at 1000, 1200 and 1450 ms pass, block, block, because
        // the gap is measured from the last tap, not the last accepted one.
        if (interval > now - lastClickTime) {
            lastClickTime = now;
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public SafeClickListener(String activityId, String pageViewId) {
        this(activityId, pageViewId, 300);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public final String activityId;
    public final String pageViewId;
    public SafeClickListener(String activityId, String pageViewId, long interval) {
        // A null or empty page id becomes the empty string, which also turns reporting off.
        if (TextUtils.isEmpty(pageViewId)) {
            pageViewId = "";
        }
        this.activityId = activityId;
        this.pageViewId = pageViewId;
        this.interval = interval;
    }

    public abstract void onSafeClick(View view);


    @Override
    public void onClick(View view) {
        if (!isClickAllowed()) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        if (!TextUtils.isEmpty(activityId) && !TextUtils.isEmpty(pageViewId)) {
            // Reporting runs before onSafeClick, so it happens even if the subclass's handler
            // later throws.
            BehaviorReporter.reportBusinessJump(activityId, pageViewId, DianchuSdkManager.getInstance().getAccountType());
        }
        onSafeClick(view);
    }


    public boolean isEnabled() {
        return true;
    }
}
