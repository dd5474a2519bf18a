/*
 * Picks a renderer for each piece of HTML and keeps the style settings that must outlive that
 * choice. setContent decides between text and web, builds a new child only when the kind changes,
 * and fills it. It then reapplies the stored typeface, colour and alpha, so style set before or
 * after content reaches whichever view is current.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.qualadex.android.Debug;
import com.qualadex.android.model.Syncable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Shows HTML content in a TextView when it is plain formatted text, and in a ContentWebView when
 * it holds anything else (images, tables, links, MathML, media) or its asset can be highlighted.
 */
public class ContentSmartView extends FrameLayout {
    /**
     * Tags a TextView renders as well as a web view.
     */
    private static final Set<String> TEXT_TAGS = new HashSet<>(Arrays.asList(
            "html", "head", "body", "p", "br", "div", "span", "b", "strong", "i", "em", "u",
            "sub", "sup", "small", "big", "font"));

    private View mRenderedView;
    private int mTypeFace = Typeface.NORMAL;
    /**
     * Null until setTextColor is called, so the views keep their own default colour.
     */
    private Integer mTextColor;
    private float mTextAlpha = 1f;

    public ContentSmartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return the TextView or ContentWebView showing the content, or null before any content
     */
    @Nullable
    public View getRenderedView() {
        return mRenderedView;
    }

    public void setContent(@Nullable Syncable asset, @Nullable String content) {
        setContent(asset, content, null);
    }

    /**
     * @param highlightableAttributeId the asset's attribute holding the content, for highlights
     */
    public void setContent(@Nullable Syncable asset, @Nullable String content, @Nullable String highlightableAttributeId) {
        // A highlightable asset always uses the web view, even when its content is plain text.
        boolean web = (asset != null && asset.isHighlightable()) || !isPlainText(content);
        Debug.v("web: %b", web);
        // The child is kept across calls while its kind still fits, and is replaced, dropping the
        // old view, when content switches between plain text and web.
        if (mRenderedView == null || (mRenderedView instanceof ContentWebView) != web) {
            removeAllViews();
            mRenderedView = web ? new ContentWebView(getContext()) : new AppCompatTextView(getContext());
            addView(mRenderedView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (web) {
            ContentWebView webView = (ContentWebView) mRenderedView;
            if (mTextColor != null) {
                // Only the RGB bits reach the web view: 0x80FF0000 becomes "#FF0000", since alpha
                // is applied to the whole view instead.
                webView.setTextColor(String.format("#%06X", 0xFFFFFF & mTextColor));
            }
            // The web view gets the bold flag only through setContent; applyStyle gives the
            // typeface to the TextView alone.
            webView.setContent(asset, null, content, highlightableAttributeId, mTypeFace == Typeface.BOLD);
        } else {
            CharSequence text = Html.fromHtml(content == null ? "" : content, Html.FROM_HTML_MODE_COMPACT);
            int end = text.length();
            // Trailing whitespace left by the HTML conversion, such as block-ending newlines, is
            // cut, so "Hi\n\n" shows as "Hi" with no blank lines below it.
            while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
                end--;
            }
            ((TextView) mRenderedView).setText(text.subSequence(0, end));
        }
        applyStyle();
    }

    private static boolean isPlainText(@Nullable String content) {
        if (content == null) {
            return true;
        }
        // jsoup wraps a body fragment in html, head and body under a "#root" document node, which
        // is why those names are accepted. Any other element, such as img in "<p>a<img></p>",
        // sends the content to the web view.
        for (Element element : Jsoup.parseBodyFragment(content).getAllElements()) {
            if (!"#root".equals(element.tagName()) && !TEXT_TAGS.contains(element.tagName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param typeFace a Typeface style, e.g. Typeface.BOLD (bold web content once set again)
     */
    public void setTextTypeFace(int typeFace) {
        mTypeFace = typeFace;
        applyStyle();
    }

    public void setTextColor(@ColorInt int color) {
        mTextColor = color;
        applyStyle();
    }

    public void setTextAlpha(float alpha) {
        mTextAlpha = alpha;
        applyStyle();
    }

    private void applyStyle() {
        // Typeface and colour apply only to the TextView; alpha applies to either view.
        if (mRenderedView instanceof TextView) {
            TextView textView = (TextView) mRenderedView;
            textView.setTypeface(null, mTypeFace);
            if (mTextColor != null) {
                textView.setTextColor(mTextColor);
            }
        }
        if (mRenderedView != null) {
            mRenderedView.setAlpha(mTextAlpha);
        }
    }
}
