package com.dc.angry.abstraction.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for art drawn for left-to-right layouts, such as back arrows. In a right-to-left
 * layout the image is drawn mirrored, so it points the way the layout reads.
 */
public class LTRImageView extends ImageView {

    public LTRImageView(Context context) {
        super(context);
    }

    public LTRImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LTRImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getLayoutDirection() != LAYOUT_DIRECTION_RTL) {
            super.onDraw(canvas);
            return;
        }
        canvas.save();
        canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
