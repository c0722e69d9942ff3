/*
 * Makes a tag render as a bold block with font size and top and bottom margins in em. For example,
 * new BoldBlockHandler(1.5f, 0.5f) gives a 1.5em font with 0.5em above and below, layered on
 * StyleHandler's getStyle.
 */
package com.dc.angry.plugin_dc_protocol.handlers;

import com.dc.angry.plugin_dc_protocol.style.Dimension;
import com.dc.angry.plugin_dc_protocol.style.Style;

public class BoldBlockHandler extends StyleHandler {
    public final Dimension size;
    public final Dimension margin;

    public BoldBlockHandler(float size, float margin) {
        this.size = new Dimension(size, Dimension.Unit2.EM);
        this.margin = new Dimension(margin, Dimension.Unit2.EM);
    }

    @Override
    public Style getStyle() {
        return super.getStyle()
                .setFontSize(size)
                .setFontWeight(Style.FontWeight.BOLD)
                .setDisplay(Style.Display.BLOCK)
                .setMarginBottom(margin)
                .setMarginTop(margin);
    }
}
