/*
 * Fixes the height of the lines it covers by rewriting the font metrics Android asks a
 * LineHeightSpan for: the whole height sits above the baseline and nothing below it. Only the
 * density variant receives a paint, so only it can turn EM into pixels; the plain variant passes
 * null and falls back to px.
 */
package com.dc.angry.plugin_dc_protocol.spans;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.LineHeightSpan;

/**
 * Gives the line it covers (a margin's line break) a fixed height: pixels, or EM times the text size.
 */
public class SizeSpan implements LineHeightSpan.WithDensity {
    private final int px;
    private final float em;

    public SizeSpan(int px) {
        this.px = px;
        this.em = 0;
    }

    public SizeSpan(float em) {
        this.px = 0;
        this.em = em;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight,
                             Paint.FontMetricsInt fm, TextPaint paint) {
        // EM is used when it is set and a paint is given; for example, em 1 at text size 42 gives
        // 42. Otherwise px is used, which is 0 for an EM span called without a paint.
        int height = em > 0 && paint != null ? (int) (em * paint.getTextSize()) : px;
        fm.top = fm.ascent = -height;
        fm.bottom = fm.descent = 0;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight,
                             Paint.FontMetricsInt fm) {
        chooseHeight(text, start, end, spanstartv, lineHeight, fm, null);
    }
}
