package com.dc.angry.plugin_dc_protocol.spanner;

import android.text.SpannableStringBuilder;

import org.htmlcleaner.TagNode;

/**
 * Renders one kind of tag. The Spanner calls openBlock before the tag's children are rendered and
 * handleTag after them, with start..end the children's text.
 */
public abstract class TagHandler {
    private Spanner spanner;

    public void addSpanner(Spanner spanner) {
        this.spanner = spanner;
    }

    public Spanner getSpanner() {
        return spanner;
    }

    public void openBlock(TagNode tag, SpannableStringBuilder builder, SpanStack spanStack) {
    }

    public abstract void handleTag(TagNode tag, SpannableStringBuilder builder, int start, int end, SpanStack spanStack);

    /**
     * Appends a line break, unless the text is empty or already ends with two; false when nothing
     * was appended.
     */
    protected boolean appendNewLine(SpannableStringBuilder builder) {
        int length = builder.length();
        if (length == 0 || (length > 1 && builder.charAt(length - 1) == '\n' && builder.charAt(length - 2) == '\n')) {
            return false;
        }
        builder.append('\n');
        return true;
    }
}
