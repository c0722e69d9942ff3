/*
 * Custom View that draws a rounded horizontal progress bar: a full-width remain track, a filled
 * rect sized by progress/max drawn over it, and an optional percent label below. Constructors run
 * init(), then initArr() when attributes exist, which reads the custom styleable and the platform
 * textSize and padding values and scales them through UIUtils. onDraw recomputes both rects from
 * the current size on every pass, and setCurrentProcess requests that redraw.
 */
package com.dc.angry.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dc.angry.tools.R;
import com.dc.angry.utils.common.UIUtils;

import java.text.DecimalFormat;

public class DCProcessBar extends View {


    /**
     * Positions in ATTRS, which is what TypedArray.getIndex returns for the array form of
     * obtainStyledAttributes; they must stay in the same order as ATTRS.
     */
    private static final int INDEX_TEXT_SIZE = 0;

    private static final int INDEX_PADDING = 1;

    private static final int INDEX_PADDING_LEFT = 2;
    private static final int INDEX_PADDING_TOP = 3;
    private static final int INDEX_PADDING_RIGHT = 4;
    private static final int INDEX_PADDING_BOTTOM = 5;

    private static final int INDEX_WIDTH = 6;
    private static final int INDEX_HEIGHT = 7;

    private static final int[] ATTRS = new int[]{
            android.R.attr.textSize,
            android.R.attr.padding,
            android.R.attr.paddingLeft,
            android.R.attr.paddingTop,
            android.R.attr.paddingRight,
            android.R.attr.paddingBottom,
            android.R.attr.layout_width,
            android.R.attr.layout_height
    };

    public static final int DEFAULT_PROGRESS_COLOR = Color.parseColor("#FFA5E05B");
    public static final int DEFAULT_REMAIN_COLOR = Color.parseColor("#FFFFFFFF");
    public static final int DEFAULT_TEXT_COLOR = Color.parseColor("#FFFFFFFF");
    private final long DEFAULT_MAX = 100;
    private final long DEFAULT_PROGRESS = 0;

    private long mProgress = DEFAULT_PROGRESS;
    private int mProgressColor = DEFAULT_PROGRESS_COLOR;
    private int mRemainColor = DEFAULT_REMAIN_COLOR;
    /**
     * Replaced in init() by the scaled value for 22, and in initArr() by a textSize attribute.
     */
    private int mTextSize = UIUtils.getUIUtils().getWidth(20);

    private final RectF mRemainRectF = new RectF(0, 0, 0, 0);
    private final RectF mProgressRectF = new RectF(0, 0, 0, 0);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long mMax = DEFAULT_MAX;
    private int mTextColor = DEFAULT_TEXT_COLOR;
    private boolean mTextVisibility = false;
    /**
     * Bar thickness in pixels; stays 0 unless initArr runs, so a bar built with only a Context
     * draws zero-height rects.
     */
    private int mProgressBarHeight = 0;
    /**
     * Pattern "#" formats with no fraction digits.
     */
    private final DecimalFormat progressFormat = new DecimalFormat("#");
    /**
     * Padding kept in these fields, separate from the View's own padding; only initArr sets them,
     * from the platform padding attributes.
     */
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;

    /**
     * The track spans the width minus left and right padding, and the filled part is progress/max
     * of it. Example: width 200, padding 10 on each side, progress 30, max 100 gives progressWidth
     * 180 and right 0.3 * 180 + 10 = 64. Both rects are mProgressBarHeight tall and centered
     * vertically.
     */
    private void calculateProgressRect() {
        mProgressRectF.left = paddingLeft;
        mProgressRectF.top = (getHeight() - mProgressBarHeight) / 2f;

        int contentRight = getWidth() - paddingRight;

        float progressWidth = contentRight - paddingLeft;
        float progressRatio = mProgress * 1f / mMax;

        mProgressRectF.right = progressRatio * progressWidth + paddingLeft;
        mProgressRectF.bottom = (getHeight() + mProgressBarHeight) / 2f;


        mRemainRectF.left = paddingLeft;
        mRemainRectF.top = (getHeight() - mProgressBarHeight) / 2f;
        mRemainRectF.right = progressWidth + paddingLeft;
        mRemainRectF.bottom = (getHeight() + mProgressBarHeight) / 2f;
    }

    /**
     * Round caps and anti-aliasing on the shared paint; a failing scale call leaves the
     * initializer's text size in place.
     */
    private void init() {
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setAntiAlias(true);

        try {
            mTextSize = UIUtils.getUIUtils().getWidth(22);
        } catch (Exception ignored) {
        }
    }

    private void initArr(final AttributeSet attrs) {
        // Custom styleable read first and recycled before the variable is reused for the platform
        // attributes.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DCProcessBar);

        // Floats are truncated to long, so 99.9 becomes 99. A max of zero makes onDraw show 0%
        // as the label text.
        mMax = (long) typedArray.getFloat(R.styleable.DCProcessBar_dcMax, DEFAULT_MAX);
        mProgress = (long) typedArray.getFloat(R.styleable.DCProcessBar_dcProgress, DEFAULT_PROGRESS);

        mProgressColor = typedArray.getColor(R.styleable.DCProcessBar_dcProgressColor, DEFAULT_PROGRESS_COLOR);
        mRemainColor = typedArray.getColor(R.styleable.DCProcessBar_dcRemainColor, DEFAULT_REMAIN_COLOR);

        mTextColor = typedArray.getColor(R.styleable.DCProcessBar_dcTextColor, DEFAULT_TEXT_COLOR);
        // Defaults to true here, unlike the field default false that a Context-only bar keeps.
        mTextVisibility = typedArray.getBoolean(R.styleable.DCProcessBar_dcTextVisibility, true);
        // Read as a raw int, while the fallback is the scaled value for 12.
        mProgressBarHeight = typedArray.getInt(R.styleable.DCProcessBar_dcBarHeight, UIUtils.getUIUtils().getWidth(12));


        typedArray.recycle();

        typedArray = getContext().obtainStyledAttributes(attrs, ATTRS);

        // getIndexCount counts only attributes actually given, so the loop visits just those.
        final int indexCount = typedArray.getIndexCount();


        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);

            int px;
            try {
                // A value that cannot be read as a dimension throws, and that attribute is
                // skipped.
                px = typedArray.getDimensionPixelOffset(attr, 0);
            } catch (Exception e) {
                continue;
            }

            switch (attr) {
                case INDEX_TEXT_SIZE:
                    try {
                        // Each case tries the UIUtils-scaled size and falls back to the raw pixel
                        // value if scaling throws.
                        mTextSize = UIUtils.getUIUtils().getWidth(px);
                    } catch (Exception e) {
                        mTextSize = px;
                    }
                    break;
                case INDEX_PADDING_LEFT:
                    try {
                        paddingLeft = UIUtils.getUIUtils().getWidth(px);
                    } catch (Exception e) {
                        paddingLeft = px;
                    }
                    break;
                case INDEX_PADDING_TOP:
                    try {
                        paddingTop = UIUtils.getUIUtils().getWidth(px);
                    } catch (Exception e) {
                        paddingTop = px;
                    }
                    break;
                case INDEX_PADDING_RIGHT:
                    try {
                        paddingRight = UIUtils.getUIUtils().getWidth(px);
                    } catch (Exception e) {
                        paddingRight = px;
                    }
                    break;
                case INDEX_PADDING_BOTTOM:
                    try {
                        paddingBottom = UIUtils.getUIUtils().getWidth(px);
                    } catch (Exception e) {
                        paddingBottom = px;
                    }
                    break;
                case INDEX_PADDING:
                    // Only a positive padding value sets all four sides at once.
                    if (px > 0) {
                        try {
                            px = UIUtils.getUIUtils().getWidth(px);
                            paddingLeft = paddingRight = paddingTop = paddingBottom = px;
                        } catch (Exception e) {
                            paddingLeft = paddingRight = paddingTop = paddingBottom = px;
                        }
                    }
                default:
                    break;
            }
        }

        typedArray.recycle();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        calculateProgressRect();

        // progress bar start

        mPaint.setColor(mRemainColor);

        // Corner radius is half the view height; the remain track is drawn first so the progress
        // rect paints over it.
        canvas.drawRoundRect(mRemainRectF, getHeight() / 2f, getHeight() / 2f, mPaint);

        mPaint.setColor(mProgressColor);

        canvas.drawRoundRect(mProgressRectF, getHeight() / 2f, getHeight() / 2f, mPaint);

        // progress bar end

        // text screen start

        mPaint.setTextSize(mTextSize);

        // Long division truncates before formatting: progress 30 with max 200 gives 3000 / 200 =
        // 15, so "15%", and 1 of 3 gives 33%.
        final String progress = progressFormat.format(mMax == 0 ? 0 : (mProgress * 100) / mMax) + "%";
        mPaint.setColor(mTextColor);
        float textWidth = mPaint.measureText(progress);
        // The label is drawn only when enabled, progress is above zero and the filled part is
        // wider than the text.
        if (mTextVisibility && mProgress > 0 && mProgressRectF.right > textWidth) {
            // Text is centred horizontally with its baseline the scaled 36 below the bar's bottom
            // edge.
            canvas.drawText(progress, (getWidth() - textWidth) / 2f, (getHeight() + mProgressBarHeight) / 2f + UIUtils.getUIUtils().getWidth(36), mPaint);
        }

        // text screen end
    }

    /* public */

    public void setCurrentProcess(long currentProcess) {
        // invalidate() schedules onDraw, which recomputes the rects from the new progress.
        this.mProgress = currentProcess;
        invalidate();
    }

    /**
     * The new max is used at the next onDraw, such as the one setCurrentProcess requests.
     */
    public void setMaxProcess(long maxProcess) {
        this.mMax = maxProcess;
    }
    /* public */

    /* constructor */

    public DCProcessBar(final Context context) {
        // initArr is not called, so bar height and padding stay 0 and the label stays hidden.
        super(context);
        init();
    }

    public DCProcessBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
        initArr(attrs);
    }

    public DCProcessBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initArr(attrs);
    }
    /* constructor */
}
