/*
 * Linear layout manager whose scrolling can be locked per axis or on both axes at once, and which
 * prints and swallows index errors thrown during layout.
 */
package com.dc.angry.plugin_lp_dianchu.comm;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 可分别锁定横向、纵向或全部滚动的 LinearLayoutManager
 */
public class DCLinearLayoutManager extends LinearLayoutManager {
    /**
     * All flags default to false, leaving scrolling to the orientation; allLocked overrides both
     * axis flags.
     */
    public boolean verticalLocked;
    public boolean horizontalLocked;
    public boolean allLocked;
    public DCLinearLayoutManager(Context mContext) {
        super(mContext);
    }

    public DCLinearLayoutManager(Context context, boolean isCanScroll) {
        super(context);
        // Inverts the flag: passing isCanScroll as false locks both axes.
        allLocked = !isCanScroll;
    }

    public void setAllLocked(boolean locked) {
        allLocked = locked;
    }

    public void setHorizontalLocked(boolean horizontalLocked) {
        this.horizontalLocked = horizontalLocked;
    }

    public void setVerticalLocked(boolean verticalLocked) {
        this.verticalLocked = verticalLocked;
    }

    @Override
    public boolean canScrollHorizontally() {
        // An axis scrolls only when neither allLocked nor its own lock is set and the base
        // manager's orientation allows it.
        return !allLocked && !horizontalLocked && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return !allLocked && !verticalLocked && super.canScrollVertically();
    }

    public DCLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        }catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
