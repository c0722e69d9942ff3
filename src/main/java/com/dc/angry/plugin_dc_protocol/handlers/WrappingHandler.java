/*
 * Delegates tag handling to another TagHandler: handleTag passes every argument straight to the
 * wrapped handler, and addSpanner registers the spanner on both.
 */
package com.dc.angry.plugin_dc_protocol.handlers;

import android.text.SpannableStringBuilder;

import com.dc.angry.plugin_dc_protocol.spanner.SpanStack;
import com.dc.angry.plugin_dc_protocol.spanner.Spanner;
import com.dc.angry.plugin_dc_protocol.spanner.TagHandler;

import org.htmlcleaner.TagNode;

public class WrappingHandler extends TagHandler {
    public TagHandler wrapped;

    public WrappingHandler(TagHandler tagHandler) {
        this.wrapped = tagHandler;
    }

    @Override
    public void handleTag(TagNode tag, SpannableStringBuilder builder, int start, int end, SpanStack spanStack) {
        wrapped.handleTag(tag, builder, start, end, spanStack);
    }

    public TagHandler getWrapped() {
        return wrapped;
    }

    @Override
    public void addSpanner(Spanner spanner) {
        // Both handlers get the spanner, so the wrapped one has it when called through handleTag.
        super.addSpanner(spanner);
        wrapped.addSpanner(spanner);
    }
}
