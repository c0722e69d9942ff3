/*
 * Draws divider lines between RecyclerView children and reserves room under the items for them.
 * getItemOffsets adds dividerHeight below every item except the last adapter position. onDraw
 * chooses the lines by orientation: 1 draws a vertical line after each visible child, 2 draws
 * those plus horizontal lines between rows of spanCount children, and any other value draws only
 * the row lines. Each line is drawn with the divider drawable and then, when paint is set, filled
 * with it as well.
 */
package com.dc.angry.plugin_lp_dianchu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.angry.plugin_lp_dianchu.R;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    public Drawable divider;
    public Paint paint;

    /**
     * Children per row; it must be at least 1, because drawRowDividers divides by it.
     */
    public int spanCount = 1;
    public int orientation;
    /*
     * 笔画边宽
     */
    public int dividerHeight = 1;
    public int paddingLeft, paddingRight, paddingTop, paddingBottom;

    public ListDividerDecoration(Context context, int orientation, int paddingLeft, int paddingRight) {
        this.orientation = orientation;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        // The divider comes from the color_e0e0e0 resource, not from the listDivider theme
        // attribute.
        this.divider = ContextCompat.getDrawable(context, R.color.color_e0e0e0);
        a.recycle();
    }

    public ListDividerDecoration(Context context, int orientation, int drawableid, int paddingLeft, int paddingRight) {
        this(context, orientation, paddingLeft, paddingRight);
        divider = ContextCompat.getDrawable(context, drawableid);
        // Line thickness follows the supplied drawable's intrinsic height.
        dividerHeight = divider.getIntrinsicHeight();
    }

    public ListDividerDecoration(Context context, int orientation, int dividerHeight, int dividerColor, int paddingLeft, int paddingRight) {
        this(context, orientation, paddingLeft, paddingRight);
        this.dividerHeight = dividerHeight;
        // The delegated constructor also sets the colour drawable, so both are drawn and this
        // paint's fill lands on top.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    public ListDividerDecoration(int rowNum, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom, Context context) {
        // Grid mode: orientation 2 makes onDraw draw both the column lines and the row lines.
        this.orientation = 2;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.spanCount = rowNum;
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        this.divider = ContextCompat.getDrawable(context, R.color.color_e0e0e0);
        a.recycle();
    }

    public ListDividerDecoration(int orientation, int rowNum, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom, Context context) {
        this.orientation = orientation;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.spanCount = rowNum;
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        this.divider = ContextCompat.getDrawable(context, R.color.color_e0e0e0);
        a.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // This needs an attached adapter. Only the last adapter position gets no bottom gap, and
        // no side offset is ever added for vertical lines.
        int length = parent.getAdapter().getItemCount() - 1;
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        if (parent.getChildAdapterPosition(view) == length) {
            outRect.set(left, top, right, bottom);
        } else {
            bottom = dividerHeight;
            outRect.set(left, top, right, bottom);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == 1)
            drawVerticalDividers(c, parent);
        else if (orientation == 2) {
            drawVerticalDividersAlt(c, parent);
            drawRowDividers(c, parent);
        } else
            drawRowDividers(c, parent);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }

    public final void drawRowDividers(Canvas c, RecyclerView parent) {
        int left = paddingLeft;
        int right = parent.getMeasuredWidth() - paddingRight;
        int childSize = parent.getChildCount();

        // Example: 7 children with spanCount 3 give ceil(2.33) = 3 rows, so lines go under
        // children 0 and 3 and none under the last row.
        double rowSize = Math.ceil(childSize * 1f / spanCount);

        for (int row = 0; row < rowSize - 1; row++) {
            // Each row's line sits at the bottom edge of that row's first child, running from
            // paddingLeft to the width minus paddingRight.
            View child = parent.getChildAt(row * (spanCount));
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + this.dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    public final void drawVerticalDividers(Canvas c, RecyclerView parent) {
        int top = paddingTop;
        // The top comes from this decoration's paddingTop, while the bottom uses the
        // RecyclerView's own bottom padding.
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        int childSize = parent.getChildCount();
        // Every visible child, including the last one, gets a line at its right edge.
        for (int i = 0; i < childSize; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + params.rightMargin;
            int right = left + this.dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * Draws the same per-child vertical lines as drawVerticalDividers; onDraw uses it for grid
     * mode.
     */
    public final void drawVerticalDividersAlt(Canvas c, RecyclerView parent) {
        int top = paddingTop;
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        int childSize = parent.getChildCount();
        int i = 0;
    retry:
        while (i < childSize) {
            View child = null;
            child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + params.rightMargin;
            int right = left + this.dividerHeight;

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
            i++;
            continue retry;
        }
    }
}
