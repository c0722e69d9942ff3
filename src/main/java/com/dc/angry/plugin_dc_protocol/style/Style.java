/*
 * Holds the text properties that handlers and SpanStack.getStyle build by chaining setters; each
 * setter copies all nine fields and changes one. Because no setter alters its receiver, a handler
 * can share one base Style across every tag it renders. Null means a property was not set, and
 * StyleSpan sets no span for unset properties.
 */
package com.dc.angry.plugin_dc_protocol.style;

/**
 * How a tag's text looks. Unset values are null; each setter returns a changed copy, so a
 * handler's base style is never altered.
 */
public class Style {

    public enum FontWeight {NORMAL, BOLD}

    public enum FontStyle {NORMAL, ITALIC}

    public enum Display {INLINE, BLOCK}

    public enum TextAlignment {LEFT, CENTER, RIGHT}

    /**
     * Null when unset; otherwise a PX or EM length.
     */
    private Dimension fontSize;
    private FontWeight fontWeight;
    private FontStyle fontStyle;
    /**
     * Boxed so that null can mean unset, as distinct from the ARGB value 0.
     */
    private Integer color;
    private Integer backgroundColor;
    private TextAlignment textAlignment;
    /**
     * StyleSpan.apply reads neither display nor the margins.
     */
    private Display display;
    private Dimension marginTop;
    private Dimension marginBottom;

    /**
     * Copies references only; the shared Dimensions cannot change, since their fields are final.
     */
    private Style copy() {
        Style style = new Style();
        style.fontSize = fontSize;
        style.fontWeight = fontWeight;
        style.fontStyle = fontStyle;
        style.color = color;
        style.backgroundColor = backgroundColor;
        style.textAlignment = textAlignment;
        style.display = display;
        style.marginTop = marginTop;
        style.marginBottom = marginBottom;
        return style;
    }

    public Dimension getFontSize() {
        return fontSize;
    }

    /**
     * The caller must use the returned Style: style.setFontSize(d) on its own leaves style as it
     * was.
     */
    public Style setFontSize(Dimension fontSize) {
        Style style = copy();
        style.fontSize = fontSize;
        return style;
    }

    public FontWeight getFontWeight() {
        return fontWeight;
    }

    public Style setFontWeight(FontWeight fontWeight) {
        Style style = copy();
        style.fontWeight = fontWeight;
        return style;
    }

    public FontStyle getFontStyle() {
        return fontStyle;
    }

    public Style setFontStyle(FontStyle fontStyle) {
        Style style = copy();
        style.fontStyle = fontStyle;
        return style;
    }

    /** The text colour as ARGB, or null. */
    public Integer getColor() {
        return color;
    }

    /**
     * Passing null unsets the colour again.
     */
    public Style setColor(Integer color) {
        Style style = copy();
        style.color = color;
        return style;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public Style setBackgroundColor(Integer backgroundColor) {
        Style style = copy();
        style.backgroundColor = backgroundColor;
        return style;
    }

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public Style setTextAlignment(TextAlignment textAlignment) {
        Style style = copy();
        style.textAlignment = textAlignment;
        return style;
    }

    public Display getDisplay() {
        return display;
    }

    public Style setDisplay(Display display) {
        Style style = copy();
        style.display = display;
        return style;
    }

    public Dimension getMarginTop() {
        return marginTop;
    }

    public Style setMarginTop(Dimension marginTop) {
        Style style = copy();
        style.marginTop = marginTop;
        return style;
    }

    public Dimension getMarginBottom() {
        return marginBottom;
    }

    public Style setMarginBottom(Dimension marginBottom) {
        Style style = copy();
        style.marginBottom = marginBottom;
        return style;
    }
}
