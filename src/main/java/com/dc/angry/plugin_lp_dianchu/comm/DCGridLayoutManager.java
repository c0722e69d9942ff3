/*
 * Grid layout manager whose scrolling in both directions can be switched off by one flag.
 */
package com.dc.angry.plugin_lp_dianchu.comm;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * @description 控制是否滚动的类
 */
public class DCGridLayoutManager extends GridLayoutManager {

    /**
     * Defaults to false, so managers built without the flag do not scroll until setCanScroll(true)
     * is called.
     */
    public boolean canScroll;

    public DCGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public DCGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * @param isCanScroll 是否允许滚动
     */
    public DCGridLayoutManager(Context context, int spanCount, boolean isCanScroll) {
        super(context, spanCount);
        canScroll = isCanScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Scrolling needs both the flag and the base manager allowing that axis for its
        // orientation.
        return canScroll && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return canScroll && super.canScrollVertically();
    }
}
