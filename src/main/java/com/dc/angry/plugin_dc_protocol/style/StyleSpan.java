/*
 * Records a Style, a font family and a range while the text is still being built; apply later
 * turns them into standard Android spans over that range. SpanStack stores these objects and calls
 * apply once the text is complete, so start and end must index the finished text. Display and the
 * margins are not turned into spans here.
 */
package com.dc.angry.plugin_dc_protocol.style;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;

/**
 * A Style over start..end, turned into Android spans by apply once the whole text is built.
 */
public class StyleSpan {
    /**
     * When null, no TypefaceSpan is set.
     */
    private final String fontFamily;
    private final Style style;
    private final int start;
    private final int end;

    public StyleSpan(String fontFamily, Style style, int start, int end) {
        this.fontFamily = fontFamily;
        this.style = style;
        this.start = start;
        this.end = end;
    }

    /**
     * Sets the family, weight and slant, size, colours and alignment that the style holds.
     */
    public void apply(SpannableStringBuilder builder) {
        // Exclusive-exclusive, so text inserted later at either edge gets none of these spans.
        int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        if (fontFamily != null) {
            builder.setSpan(new TypefaceSpan(fontFamily), start, end, flags);
        }
        boolean bold = style.getFontWeight() == Style.FontWeight.BOLD;
        boolean italic = style.getFontStyle() == Style.FontStyle.ITALIC;
        if (bold || italic) {
            // Weight and slant are merged into one Android StyleSpan; for example, bold plus
            // italic gives BOLD_ITALIC.
            int typeface = bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : Typeface.ITALIC;
            // The fully qualified name is needed because this class is itself named StyleSpan.
            builder.setSpan(new android.text.style.StyleSpan(typeface), start, end, flags);
        }
        Dimension size = style.getFontSize();
        if (size != null) {
            // A PX size becomes an AbsoluteSizeSpan in pixels, truncated by getIntValue so that
            // 14.7px gives 14; an EM size becomes a RelativeSizeSpan, so 1.5em scales the text by
            // 1.5.
            builder.setSpan(size.getUnit() == Dimension.Unit2.PX ? new AbsoluteSizeSpan(size.getIntValue())
                    : new RelativeSizeSpan(size.getFloatValue()), start, end, flags);
        }
        if (style.getColor() != null) {
            builder.setSpan(new ForegroundColorSpan(style.getColor()), start, end, flags);
        }
        if (style.getBackgroundColor() != null) {
            builder.setSpan(new BackgroundColorSpan(style.getBackgroundColor()), start, end, flags);
        }
        if (style.getTextAlignment() != null) {
            // RIGHT maps to ALIGN_OPPOSITE, the right edge in left-to-right text; LEFT, like any
            // value other than CENTER and RIGHT, maps to ALIGN_NORMAL.
            Layout.Alignment alignment = style.getTextAlignment() == Style.TextAlignment.CENTER ? Layout.Alignment.ALIGN_CENTER
                    : style.getTextAlignment() == Style.TextAlignment.RIGHT ? Layout.Alignment.ALIGN_OPPOSITE
                    : Layout.Alignment.ALIGN_NORMAL;
            builder.setSpan(new AlignmentSpan.Standard(alignment), start, end, flags);
        }
    }
}
