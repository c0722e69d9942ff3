package com.dc.angry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dc.angry.utils.common.UIUtils;

/**
 * A ConstraintLayout whose children may give their size and margins in design px (see UIUtils):
 * each value of a child's LayoutInfo, when set, is scaled to the screen and applied before
 * measuring. Widths and left/right margins scale with the screen width, heights and the top
 * margin with its height.
 */
public class DCConstraintLayout extends ConstraintLayout {

    public DCConstraintLayout(Context context) {
        super(context);
    }

    public DCConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DCConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                ((LayoutParams) child.getLayoutParams()).applyAutoLayoutInfo();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /** ConstraintLayout params with design-px sizes and margins. */
    public static class LayoutParams extends ConstraintLayout.LayoutParams {
        private final LayoutInfo autoLayoutInfo = new LayoutInfo();

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutInfo getAutoLayoutInfo() {
            return autoLayoutInfo;
        }

        void applyAutoLayoutInfo() {
            UIUtils ui = UIUtils.getUIUtils();
            if (autoLayoutInfo.width >= 0) width = ui.getWidth(autoLayoutInfo.width);
            if (autoLayoutInfo.height >= 0) height = ui.getHeight(autoLayoutInfo.height);
            if (autoLayoutInfo.leftMargin >= 0) {
                leftMargin = ui.getWidth(autoLayoutInfo.leftMargin);
                setMarginStart(leftMargin);
            }
            if (autoLayoutInfo.topMargin >= 0) topMargin = ui.getHeight(autoLayoutInfo.topMargin);
            if (autoLayoutInfo.rightMargin >= 0) {
                rightMargin = ui.getWidth(autoLayoutInfo.rightMargin);
                setMarginEnd(rightMargin);
            }
            validate();
        }
    }

    /** Sizes and margins in design px; -1 leaves the view's own value. */
    public static class LayoutInfo {
        public int width = -1;
        public int height = -1;
        public int leftMargin = -1;
        public int topMargin = -1;
        public int rightMargin = -1;
    }
}
