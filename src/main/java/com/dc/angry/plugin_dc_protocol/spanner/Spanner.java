/*
 * Renders HTML into a Spannable. HtmlCleaner parses the HTML into a tree, and render walks it
 * depth-first, appending text. Each tag's handler is looked up by tag name; it gets openBlock
 * before the tag's children and handleTag after them, along with the range of the children's text.
 * Handlers push spans onto a SpanStack made fresh for each fromHtml call, and the spans are set
 * only once all text is appended, after which trailing white space is cut.
 */
package com.dc.angry.plugin_dc_protocol.spanner;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.dc.angry.plugin_dc_protocol.handlers.BoldBlockHandler;
import com.dc.angry.plugin_dc_protocol.handlers.StyleHandler;
import com.dc.angry.plugin_dc_protocol.handlers.WrappingHandler;
import com.dc.angry.plugin_dc_protocol.style.Dimension;
import com.dc.angry.plugin_dc_protocol.style.Style;

import org.htmlcleaner.BaseToken;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a protocol document's HTML into styled text: headings and paragraphs as blocks, b/strong
 * and i/em, br, and the style attribute of any handled tag. Unknown tags render their text only.
 */
public class Spanner {
    /**
     * Keyed by tag name; registering a name again replaces the handler it had.
     */
    private final Map<String, TagHandler> handlers = new HashMap<>();
    private final FontResolver fontResolver = new FontResolver();
    private final HtmlCleaner cleaner;

    public Spanner() {
        CleanerProperties properties = new CleanerProperties();
        // Comments are dropped and the script, style and head subtrees are pruned, so their text
        // never reaches the output; entities such as &amp; arrive as plain characters.
        properties.setOmitComments(true);
        properties.setPruneTags("script,style,head");
        properties.setDeserializeEntities(true);
        cleaner = new HtmlCleaner(properties);

        // One handler instance serves both b and strong, so the two render alike; i and em share
        // one the same way.
        StyleHandler bold = new StyleHandler(new Style().setFontWeight(Style.FontWeight.BOLD));
        registerHandler("b", bold);
        registerHandler("strong", bold);
        StyleHandler italic = new StyleHandler(new Style().setFontStyle(Style.FontStyle.ITALIC));
        registerHandler("i", italic);
        registerHandler("em", italic);
        registerHandler("p", new StyleHandler(new Style().setDisplay(Style.Display.BLOCK)
                .setMarginBottom(new Dimension(1f, Dimension.Unit2.EM))));
        registerHandler("div", new StyleHandler(new Style().setDisplay(Style.Display.BLOCK)));
        // Sizes step down by 0.1 from h1 to h6; for example, i = 2 registers h3 with 1.3f, and
        // every heading gets 0.5f as the second argument.
        float[] sizes = {1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f};
        for (int i = 0; i < sizes.length; i++) {
            registerHandler("h" + (i + 1), new BoldBlockHandler(sizes[i], 0.5f));
        }
        // Inline tags: only their style attribute applies, and never as a new block.
        WrappingHandler inline = new WrappingHandler(new StyleHandler());
        registerHandler("span", inline);
        registerHandler("font", inline);
        // br pushes no span and only ends the line, so a following text's leading space is dropped
        // by render.
        registerHandler("br", new TagHandler() {
            @Override
            public void handleTag(TagNode tag, SpannableStringBuilder builder, int start, int end, SpanStack spanStack) {
                builder.append('\n');
            }
        });
    }

    public void registerHandler(String tagName, TagHandler handler) {
        handlers.put(tagName, handler);
        // Gives the handler its back-reference, which getSpanner returns later.
        handler.addSpanner(this);
    }

    public FontResolver getFontResolver() {
        return fontResolver;
    }

    /**
     * The rendered text, without trailing white space; null html gives empty text.
     */
    public Spannable fromHtml(String html) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpanStack spanStack = new SpanStack();
        // A null html becomes empty input and gives an empty result.
        render(cleaner.clean(html == null ? "" : html), builder, spanStack);
        // Spans are set only after every character is appended, so each pushed start and end
        // indexes the finished text.
        spanStack.applySpans(builder);
        int end = builder.length();
        // Walks back over trailing white space; for example, "Text\n\n" ends at 4. Spans reaching
        // into the deleted part are cut back by the builder.
        while (end > 0 && Character.isWhitespace(builder.charAt(end - 1))) {
            end--;
        }
        builder.delete(end, builder.length());
        return builder;
    }

    private void render(BaseToken node, SpannableStringBuilder builder, SpanStack spanStack) {
        if (node instanceof ContentNode) {
            // HTML white space: runs collapse to one space, dropped at the start of a line.
            String text = ((ContentNode) node).getContent().replaceAll("\\s+", " ");
            int length = builder.length();
            // Drops the leading space when the builder is empty or ends in '\n' or ' '. For
            // example, "  Hello" after a line break collapses to " Hello" and is appended as
            // "Hello".
            if (text.startsWith(" ") && (length == 0 || builder.charAt(length - 1) == '\n' || builder.charAt(length - 1) == ' ')) {
                text = text.substring(1);
            }
            builder.append(text);
        } else if (node instanceof TagNode) {
            TagNode tag = (TagNode) node;
            // Tags without a handler, such as the html and body that HtmlCleaner adds or unknown
            // tags, still render their children.
            TagHandler handler = handlers.get(tag.getName());
            if (handler != null) {
                handler.openBlock(tag, builder, spanStack);
            }
            // start is read after openBlock, so anything openBlock appends lies outside the range
            // that handleTag gets.
            int start = builder.length();
            for (BaseToken child : tag.getAllChildren()) {
                render(child, builder, spanStack);
            }
            if (handler != null) {
                handler.handleTag(tag, builder, start, builder.length(), spanStack);
            }
        }
    }
}
