/*
 * Turns a Style into spans while an HtmlCleaner tag tree is written into a SpannableStringBuilder.
 * openBlock prepares the builder before a tag's text: block display ends the current line and may
 * add a top-margin line sized by a SizeSpan. handleTag receives the tag's start and end positions;
 * applyStyle then closes a block with a line break plus an optional bottom-margin line and pushes
 * one StyleSpan over the tag's text. Both resolve the effective style through the SpanStack from
 * this handler's getStyle, which subclasses override.
 */
package com.dc.angry.plugin_dc_protocol.handlers;

import android.text.SpannableStringBuilder;
import android.util.Log;

import com.dc.angry.plugin_dc_protocol.spanner.SpanStack;
import com.dc.angry.plugin_dc_protocol.spanner.TagHandler;
import com.dc.angry.plugin_dc_protocol.spans.SizeSpan;
import com.dc.angry.plugin_dc_protocol.style.Dimension;
import com.dc.angry.plugin_dc_protocol.style.Style;
import com.dc.angry.plugin_dc_protocol.style.StyleSpan;

import org.htmlcleaner.TagNode;

public class StyleHandler extends TagHandler {
    /**
     * Public and mutable; getStyle returns this same instance unless a subclass overrides it.
     */
    public Style style;

    public StyleHandler() {
        this.style = new Style();
    }

    public Style getStyle() {
        return style;
    }

    public StyleHandler(Style style) {
        this.style = style;
    }

    @Override
    public void openBlock(TagNode tag, SpannableStringBuilder builder, SpanStack spanStack) {
        Style blockStyle = spanStack.getStyle(tag, getStyle());
        // Block elements start on a fresh line: builder "abc" becomes "abc\n", while an empty
        // builder or one already ending in a newline is left alone.
        if (builder.length() > 0
                && blockStyle.getDisplay() == Style.Display.BLOCK
                && builder.charAt(builder.length() - 1) != '\n') {
            builder.append('\n');
        }
        // top margin is applied as a size span on the preceding line break
        if (blockStyle.getMarginTop() != null) {
            Dimension dimension = blockStyle.getMarginTop();
            // PX margins pass the integer value and other units the float value. A margin line is
            // added only for a positive value and when appendNewLine returns true, and the
            // SizeSpan covers just the final break; at builder length 5 it spans 4 to 5.
            if (dimension.getUnit() == Dimension.Unit2.PX) {
                if (dimension.getIntValue() > 0 && appendNewLine(builder)) {
                    spanStack.pushSpan(new SizeSpan(dimension.getIntValue()), builder.length() - 1, builder.length());
                }
            } else {
                if (dimension.getFloatValue() > 0 && appendNewLine(builder)) {
                    spanStack.pushSpan(new SizeSpan(dimension.getFloatValue()), builder.length() - 1, builder.length());
                }
            }
        }
    }

    @Override
    public final void handleTag(TagNode tag, SpannableStringBuilder builder, int start, int end, SpanStack spanStack) {
        // Final, so subclasses change the result through getStyle or applyStyle rather than by
        // replacing this entry point.
        applyStyle(tag, builder, start, end, spanStack.getStyle(tag, getStyle()), spanStack);
    }

    public void applyStyle(TagNode tag, SpannableStringBuilder builder, int start, int end, Style useStyle,
                           SpanStack spanStack) {
        if (useStyle.getDisplay() == Style.Display.BLOCK) {
            // The bottom margin uses the same int and float split as the top margin, but its extra
            // break is appended whenever the value is positive, whatever appendNewLine returns.
            appendNewLine(builder);
            // bottom margin is applied as a size span on an extra line break
            if (useStyle.getMarginBottom() != null) {
                Dimension dimension = useStyle.getMarginBottom();
                if (dimension.getUnit() == Dimension.Unit2.PX) {
                    if (dimension.getIntValue() > 0) {
                        appendNewLine(builder);
                        spanStack.pushSpan(new SizeSpan(dimension.getIntValue()), builder.length() - 1, builder.length());
                    }
                } else {
                    if (dimension.getFloatValue() > 0) {
                        appendNewLine(builder);
                        spanStack.pushSpan(new SizeSpan(dimension.getFloatValue()), builder.length() - 1, builder.length());
                    }
                }
            }
        }
        // A tag with no text leaves the builder length equal to start, for example both 7, and is
        // logged instead of getting a zero-length span. The span ends at the current builder
        // length rather than at end, so it also covers any breaks appended above.
        if (builder.length() > start) {
            spanStack.pushStyleSpan(new StyleSpan(getSpanner().getFontResolver().getDefaultFont(), useStyle, start, builder.length()));
        } else {
            Log.d("StyledTextHandler", "Refusing to push span of length " + (builder.length() - start));
        }
    }
}
