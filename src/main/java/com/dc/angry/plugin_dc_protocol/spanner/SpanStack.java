/*
 * Gathers the spans of one HTML rendering in the order the handlers push them, then sets them all
 * on the finished text. One list holds two kinds of entry: a raw Android span with its start and
 * end, or a StyleSpan that knows its own range. getStyle works out a tag's style by laying the
 * declarations of its style attribute over a base style, so a handler can combine its fixed look
 * with inline CSS.
 */
package com.dc.angry.plugin_dc_protocol.spanner;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.dc.angry.plugin_dc_protocol.style.Dimension;
import com.dc.angry.plugin_dc_protocol.style.Style;
import com.dc.angry.plugin_dc_protocol.style.StyleSpan;

import org.htmlcleaner.TagNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the spans of one rendering and works out each tag's style from its style attribute.
 */
public class SpanStack {
    /**
     * Each entry is {span, start, end} from pushSpan or {styleSpan} from pushStyleSpan; applySpans
     * tells the two apart by the type of the first element.
     */
    private final List<Object[]> spans = new ArrayList<>();

    public void pushSpan(Object span, int start, int end) {
        spans.add(new Object[]{span, start, end});
    }

    public void pushStyleSpan(StyleSpan span) {
        // A StyleSpan carries its own start and end, so only the span is stored.
        spans.add(new Object[]{span});
    }

    /**
     * base with the declarations of the tag's style attribute applied (font-weight, font-style,
     * font-size, color, background-color, text-align, display, margin-top, margin-bottom); unknown
     * names and values are skipped.
     */
    public Style getStyle(TagNode tag, Style base) {
        // Style setters return copies, so reassigning style here never alters base.
        Style style = base;
        String css = tag.getAttributeByName("style");
        if (css == null) {
            return style;
        }
        // Each part between ';' is one declaration; a part without a colon, such as the empty one
        // after a trailing ';', is skipped.
        for (String declaration : css.split(";")) {
            int colon = declaration.indexOf(':');
            if (colon < 0) {
                continue;
            }
            // Name and value are lowercased, so "Font-Weight: BOLD" gives name font-weight and
            // value bold.
            String name = declaration.substring(0, colon).trim().toLowerCase();
            String value = declaration.substring(colon + 1).trim().toLowerCase();
            try {
                switch (name) {
                    case "font-weight":
                        // "bold" or 600, 700, 800 or 900 gives BOLD; anything else, such as
                        // "bolder" or 500, sets NORMAL instead of keeping the base weight.
                        style = style.setFontWeight(value.equals("bold") || value.matches("[6-9]00")
                                ? Style.FontWeight.BOLD : Style.FontWeight.NORMAL);
                        break;
                    case "font-style":
                        style = style.setFontStyle(value.equals("italic") ? Style.FontStyle.ITALIC : Style.FontStyle.NORMAL);
                        break;
                    case "font-size":
                        // A value Dimension cannot parse, such as "large", leaves style unchanged;
                        // "1.2em" gives an EM size.
                        style = Dimension.parse(value) == null ? style : style.setFontSize(Dimension.parse(value));
                        break;
                    case "color":
                        // Color.parseColor takes "#rrggbb", "#aarrggbb" or a known colour name;
                        // any other value throws IllegalArgumentException, and the catch below
                        // skips the declaration.
                        style = style.setColor(Color.parseColor(value));
                        break;
                    case "background-color":
                        style = style.setBackgroundColor(Color.parseColor(value));
                        break;
                    case "text-align":
                        // valueOf needs an exact constant: "center" becomes CENTER, while
                        // "justify" throws and the alignment is left as it was.
                        style = style.setTextAlignment(Style.TextAlignment.valueOf(value.toUpperCase()));
                        break;
                    case "display":
                        // Only "inline" and "block" are accepted; "none" throws and the display is
                        // kept.
                        style = style.setDisplay(Style.Display.valueOf(value.toUpperCase()));
                        break;
                    case "margin-top":
                        style = Dimension.parse(value) == null ? style : style.setMarginTop(Dimension.parse(value));
                        break;
                    case "margin-bottom":
                        style = Dimension.parse(value) == null ? style : style.setMarginBottom(Dimension.parse(value));
                        break;
                    default:
                        break;
                }
            } catch (IllegalArgumentException e) {
                // a value this renderer does not know
            }
        }
        return style;
    }

    /**
     * Sets the collected spans on builder, last pushed first, so an inner tag's span (pushed
     * earlier) is set later and wins.
     */
    public void applySpans(SpannableStringBuilder builder) {
        for (int i = spans.size() - 1; i >= 0; i--) {
            Object[] item = spans.get(i);
            if (item[0] instanceof StyleSpan) {
                ((StyleSpan) item[0]).apply(builder);
            } else {
                // Raw spans are set exclusive-exclusive, so text inserted later at either edge is
                // not covered.
                builder.setSpan(item[0], (int) item[1], (int) item[2], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
