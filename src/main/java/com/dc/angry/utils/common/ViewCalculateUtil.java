package com.dc.angry.utils.common;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sets view sizes, margins, paddings and text sizes in design units, scaled by {@link UIUtils}.
 * Widths and left/right values scale with the screen width, heights and top/bottom values with
 * the screen height. MATCH_PARENT and WRAP_CONTENT pass unchanged.
 */
public final class ViewCalculateUtil {

    private static int w(int width) {
        return width < 0 ? width : UIUtils.getUIUtils().getWidth(width);
    }

    private static int h(int height) {
        return height < 0 ? height : UIUtils.getUIUtils().getHeight(height);
    }

    /** Size only, for a view whose parent takes plain layout params. */
    public static void setViewGroupLayoutParam(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(w(width), h(height));
        } else {
            params.width = w(width);
            params.height = h(height);
        }
        view.setLayoutParams(params);
    }

    /** A square view of size by size. */
    public static void setViewLayoutParam(View view, int size) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        params.width = w(size);
        params.height = w(size);
        view.setLayoutParams(params);
    }

    /** Margins only; the size is left as it is. */
    public static void setViewLayoutParam(View view, int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        setMargins(params, topMargin, bottomMargin, leftMargin, rightMargin);
        view.setLayoutParams(params);
    }

    /** A square view of size by size with margins. */
    public static void setViewLayoutParam(View view, int size, int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        params.width = w(size);
        params.height = w(size);
        setMargins(params, topMargin, bottomMargin, leftMargin, rightMargin);
        view.setLayoutParams(params);
    }

    public static void setViewLayoutParam(View view, int width, int height, int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        setViewLayoutParam(view, width, height, topMargin, bottomMargin, leftMargin, rightMargin, 0);
    }

    /** As above; extraLeftPx, in screen px and not scaled, is added to the left margin. */
    public static void setViewLayoutParam(View view, int width, int height, int topMargin, int bottomMargin, int leftMargin, int rightMargin, int extraLeftPx) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        params.width = w(width);
        params.height = h(height);
        setMargins(params, topMargin, bottomMargin, leftMargin, rightMargin);
        params.leftMargin += extraLeftPx;
        view.setLayoutParams(params);
    }

    /** As setViewLayoutParam, for a child of a LinearLayout. */
    public static void setViewLinearLayoutParam(View view, int width, int height, int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        ViewGroup.LayoutParams old = view.getLayoutParams();
        LinearLayout.LayoutParams params = old instanceof LinearLayout.LayoutParams
                ? (LinearLayout.LayoutParams) old
                : old == null ? new LinearLayout.LayoutParams(0, 0) : new LinearLayout.LayoutParams(old);
        params.width = w(width);
        params.height = h(height);
        setMargins(params, topMargin, bottomMargin, leftMargin, rightMargin);
        view.setLayoutParams(params);
    }

    /**
     * As setViewLayoutParam, scaled for a landscape design whatever orientation UIUtils measured
     * last: widths against the long screen side, heights against the short one.
     */
    public static void setViewLayoutParamLandscape(View view, int width, int height, int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        UIUtils ui = UIUtils.getUIUtils();
        ViewGroup.MarginLayoutParams params = marginParams(view);
        params.width = width < 0 ? width : ui.getLandscapeWidth(width);
        params.height = height < 0 ? height : ui.getLandscapeHeight(height);
        params.topMargin = ui.getLandscapeHeight(topMargin);
        params.bottomMargin = ui.getLandscapeHeight(bottomMargin);
        params.leftMargin = ui.getLandscapeWidth(leftMargin);
        params.rightMargin = ui.getLandscapeWidth(rightMargin);
        view.setLayoutParams(params);
    }

    /** Text size in px, scaled with the screen height. */
    public static void setTextSize(TextView view, int size) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, h(size));
    }

    /** The same padding on every side, scaled with the screen width. */
    public static void setViewPadding(View view, int padding) {
        view.setPadding(w(padding), w(padding), w(padding), w(padding));
    }

    public static void setViewPadding(View view, int topPadding, int bottomPadding, int leftPadding, int rightPadding) {
        view.setPadding(w(leftPadding), h(topPadding), w(rightPadding), h(bottomPadding));
    }

    private static void setMargins(ViewGroup.MarginLayoutParams params, int top, int bottom, int left, int right) {
        params.topMargin = h(top);
        params.bottomMargin = h(bottom);
        params.leftMargin = w(left);
        params.rightMargin = w(right);
    }

    /** The view's margin params; others are copied into new ones, keeping the size. */
    private static ViewGroup.MarginLayoutParams marginParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) params;
        }
        return params == null
                ? new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new ViewGroup.MarginLayoutParams(params);
    }
}
