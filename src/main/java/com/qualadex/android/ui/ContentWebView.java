/*
 * Renders HTML content in a WebView after rewriting it off the UI thread. setContent parses the
 * markup with jsoup and wires click and media handlers to a JavaScript bridge named Android. It
 * then swaps MathML for stored colored SVG or falls back to MathJax, adds theme CSS, restores
 * saved highlights, and posts the result back to the handler thread for loading. The view stays
 * invisible from setContent until the page commits or finishes, or, when MathJax is used, until
 * MathJax reports that rendering completed. Media play and stop events are paired by URL so one
 * analytics event with the playback time is sent per playback. Text color and the enable flags are
 * read when the document is processed, so they must be set before setContent.
 */
package com.qualadex.android.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.mathml.MathmlUtils;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

/**
 * This class shows web content in a {@link WebView} with predefined settings
 */
public class ContentWebView extends WebView {

    /**
     * Appended to the head when setContent is called with bold true; it raises the font weight and
     * widens SVG path strokes.
     */
    private static final String CSS_BOLD_CONTENT =
            "<style>body {font-weight: 900; vertical-align: -0.650ex}" +
                    "path {stroke-width: 40}" +
                    "</style>";
    /**
     * Format template taking the text color twice, once for body text and once for links; the
     * doubled percent sign becomes a single one after String.format, giving a line height of 142%.
     */
    private static final String CSS_HTML_STYLE_OVERRIDE =
            "<style>body {color:%s; margin:0; padding:0; line-height:142%%;}" +
                    "a {color:%s; opacity:0.6}" +
                    "</style>";
    /**
     * Fallback page used when the parsed content has no html, head or body; its transparent body
     * background lets the view's own transparent background show through.
     */
    private static final String DEFAULT_HTML_TEMPLATE =
            "<html><head><meta name='viewport' content='width=device-width, user-scalable=no'><style>body {background-color:transparent;}</style></head><body></body></html>";
    /**
     * Evaluated when the Highlight menu item is tapped; the highlighter script returns a JSON
     * description of the new highlight, which HighlightState.fromHighlighterJson parses.
     */
    public static final String JS_CREATE_HIGHLIGHT = "Highlighter.createHighlight();";
    /**
     * Format template filled with a highlight id; the script's result is handed to
     * deleteHighlight.
     */
    public static final String JS_REMOVE_HIGHLIGHT = "Highlighter.removeHighlight('%s');";
    private static final String JS_HIGHLIGHTER =
            "<script type='text/javascript' src='highlighter/highlighter.js'></script>";
    /**
     * MathJax setup added only when some math element could not be replaced by a stored SVG; the
     * queued callback runs after typesetting and calls the bridge so the hidden view can be shown.
     */
    private static final String JS_MATHML_SUPPORT =
            "<script type='text/x-mathjax-config'>MathJax.Hub.Config({ showMathMenu:false," +
                    "messageStyle:'none'," +
                    "jax:['input/MathML','output/HTML-CSS']," +
                    "extensions:['mml2jax.js']," +
                    "'HTML-CSS':{linebreaks:{automatic:true}}});" +
                    "MathJax.Hub.Queue(function() { Android.onMathJaxRenderCompleted(); });</script>" +
                    "<script type='text/javascript' src='MathJax/MathJax.js'></script>";
    /**
     * Helper that every image, annotation and media click handler calls. It stops the event from
     * bubbling up to the body's Android.onClick() handler, so a tap on such an element is not also
     * reported as a plain view click, and then forwards type, data and text to the bridge.
     */
    private static final String JS_ONCLICK = "<script>" +
            "function onClickStopPropagate(e, type, data, textContent) { var evt = e ? e:window.event; if (evt.stopPropagation) evt.stopPropagation(); if (evt.cancelBubble!=null) evt.cancelBubble = true; Android.onClickElement(type, data, textContent);}" +
            "</script>";
    /**
     * Run after each page finish, because the element must already exist in the DOM; a page
     * without an element whose id is showMore is left unchanged.
     */
    private static final String JS_ON_SHOW_MORE_CLICK =
            "(function() { var element = document.getElementById(\"showMore\"); if (element) { " +
                    " console.log(\"Found element id: showMore\"); " +
                    " element.addEventListener(\"click\", " +
                    "   function() { " +
                    "   Android.onClickElement('show_more', '', ''); " +
                    "  } " +
                    " ); }" +
                    "}())";
    /**
     * Pauses every audio and video element currently in the page; used by pauseEmbeddedMedia.
     */
    private static final String JS_PAUSE_EMBEDDED_MEDIA =
            "(function() { var medias = document.querySelectorAll('audio, video'); medias.forEach(function(media) { " +
                    " media.pause(); })" +
                    "}())";
    /**
     * Placed into the body so the highlighter restores the highlights stored in data-highlights
     * attributes and reports a tap on a highlight as a 'highlight' element click carrying its id.
     */
    private static final String JS_RESTORE_HIGHLIGHTS = "<script type='text/javascript'> Highlighter.init({ " +
            " onClick: function(hid) { " +
            "  Android.onClickElement('highlight', hid, ''); " +
            " } " +
            "}); </script>";
    /**
     * Static single-thread executor shared by all instances, so document processing from every
     * ContentWebView runs one job at a time, in submission order, off the UI thread.
     */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Keys used inside media event property maps for the start and end timestamps in milliseconds
     * and for the media type; trackMediaEndEvent removes them again before the event is sent.
     */
    public static final String PROPERTY_TIME_START = "Time Start";
    public static final String PROPERTY_TIME_END = "Time End";
    public static final String PROPERTY_MEDIA_TYPE = "Media Type";
    public static final String PROPERTY_MEDIA_AUDIO = "Audio";
    public static final String PROPERTY_MEDIA_VIDEO = "Video";
    protected Context mContext;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the view; UI
     * work from the executor job and from the JavaScript bridge goes through it.
     */
    protected Handler mHandler;
    /**
     * Read by the bridge when an image is tapped; when false, image taps do nothing.
     */
    private boolean mImageClickEnabled = true;
    /**
     * When false, the color override style block is not added to the head.
     */
    private boolean mStyleOverrideEnabled = true;
    /**
     * Asset that receives highlight changes; null turns highlighting off, which also disables long
     * press and skips the highlighter scripts.
     */
    private Syncable mSyncableAsset;
    /**
     * Pending media start events keyed by media URL; each value holds one entry mapping the
     * analytics event id to its property map. Access is synchronized on the map because start and
     * stop events arrive on the bridge thread while destroy runs on the UI thread.
     */
    private HashMap<String, SparseArray<HashMap<String, String>>> mMediaEvents = new HashMap<>();
    private OnClickListener mOnClickListener;
    /**
     * Raw screen coordinates of the last touch down, used to anchor the floating remove-highlight
     * menu.
     */
    private float mTouchX;
    private float mTouchY;
    /**
     * Final HTML string as loaded, written by the executor job before loadContent is posted.
     */
    protected String mContent;
    /**
     * Extra analytics properties merged into every event; they override same-named keys from the
     * other sources.
     */
    private HashMap<String, String> mProperties;
    /**
     * Color string inserted into the style override and used to tint stored MathML SVGs; read on
     * the executor thread when content is processed.
     */
    protected String mTextColorString;
    /**
     * True while MathJax is still rendering; keeps the page-load callbacks from making the view
     * visible too early.
     */
    private boolean mMathJaxPending;

    /**
     * Each constructor creates the handler before setupView, so the handler exists before any
     * content can be set.
     */
    public ContentWebView(Context context) {
        super(context);
        mHandler = new Handler();
        setupView(context);
    }

    public ContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler();
        setupView(context);
    }

    public ContentWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandler = new Handler();
        setupView(context);
    }

    /**
     * Replaces the selection menu's items with a Highlight action and a Close action. Highlight
     * asks the page script to create a highlight from the current selection; in the result
     * callback it saves the highlight through AssetHelper or shows an error toast, and it finishes
     * the action mode in both cases.
     */
    private void addCreateHighlightActionMode(@NonNull final ActionMode actionMode) {
        Debug.v();
        final Menu menu = actionMode.getMenu();
        if (menu != null) {
            // Clearing drops the default selection actions such as copy, so only the two items
            // added below remain.
            menu.clear();

            MenuItem createHighlightItem = menu.add(R.string.highlight);
            createHighlightItem.setOnMenuItemClickListener(item -> {
                // The callback runs once the script result is available, so saving and finishing
                // happen after the highlight exists in the page.
                evaluateJavascript(JS_CREATE_HIGHLIGHT, (highlightJson) -> {
                    Debug.v("highlight: %s; highlightableAsset: %s", highlightJson, mSyncableAsset);
                    final HighlightState highlightState =
                            HighlightState.fromHighlighterJson(highlightJson);
                    Debug.v("highlightState: %s", highlightState);
                    // A missing asset, an unparseable result, a nonzero script error code or empty
                    // highlight text all count as failure, and nothing is stored.
                    if (mSyncableAsset == null ||
                            highlightState == null ||
                            highlightState.getJsErrorCode() != 0 ||
                            TextUtils.isEmpty(highlightState.getHighlightText())) {
                        // Error code 100: the selection spans multiple sections
                        int errorResId = (highlightState != null &&
                                highlightState.getJsErrorCode() == 100) ?
                                R.string.cannot_highlight_multiple_sections : R.string.cannot_save_highlight;
                        Toast.makeText(mContext, errorResId, Toast.LENGTH_SHORT).show();
                    } else {
                        // Passes false here, while deleteHighlight passes true in the same call.
                        AssetHelper.updateHighlight(mContext, highlightState, mSyncableAsset, false);
                        trackAnalyticsEvent(R.string.event_highlighted_text);
                    }
                    // Ends the selection whether or not the save worked.
                    actionMode.finish();
                });
                return true;
            });

            MenuItem doneItem = menu.add(R.string.close);
            doneItem.setIcon(R.drawable.icon_close).setOnMenuItemClickListener(item -> {
                actionMode.finish();
                return true;
            });
        }
    }

    /**
     * Builds the menu shown after a tap on an existing highlight. Remove runs the page's remove
     * script for that highlight id, passes the returned JSON to deleteHighlight with its error
     * toast enabled, and then ends the action mode; Close only ends it.
     */
    private void addRemoveHighlightActionMode(@NonNull ActionMode actionMode,
                                              @NonNull final String hid) {
        Debug.v(hid);
        final Menu menu = actionMode.getMenu();
        if (menu != null) {
            menu.clear();

            MenuItem removeHighlightItem = menu.add(R.string.remove_highlight);
            removeHighlightItem.setOnMenuItemClickListener(item -> {
                String jsRunCommand = String.format(JS_REMOVE_HIGHLIGHT, hid);
                evaluateJavascript(jsRunCommand, (result) -> {
                    deleteHighlight(result, true);
                    actionMode.finish();
                });
                return true;
            });

            MenuItem doneItem = menu.add(R.string.close);
            doneItem.setIcon(R.drawable.icon_close).setOnMenuItemClickListener(item -> {
                actionMode.finish();
                return true;
            });
        }
    }

    /**
     * Builds the property map for a media play or stop event. The media name is the URL, the given
     * time key (start or end) gets the current time in milliseconds, and the media type is
     * recorded. With a nonempty attachment id it also stores the id and, when the attachment
     * loads, its name as the title. A non-numeric id or any failure while loading is caught, so
     * the map is then returned without a title.
     */
    private HashMap<String, String> createEmbeddedMediaUrlProperties(@Nullable String url,
                                                                     @Nullable String attachmentIdString,
                                                                     @NonNull String mediaType,
                                                                     @NonNull String timeEventName) {
        Debug.v("url: %s, attachmentId: %s", url, attachmentIdString);
        HashMap<String, String> urlProperties = new HashMap<>();
        urlProperties.put(mContext.getString(R.string.property_media_name), url);
        urlProperties.put(timeEventName, String.valueOf(System.currentTimeMillis()));
        urlProperties.put(PROPERTY_MEDIA_TYPE, mediaType);
        if (!TextUtils.isEmpty(attachmentIdString)) {
            urlProperties.put(mContext.getString(R.string.property_av_id), attachmentIdString);
            try {
                AttachmentAsset attachmentAsset =
                        AssetHelper.loadAttachment(mContext.getContentResolver(),
                                Integer.parseInt(attachmentIdString));
                Debug.v("attachmentAsset: %s", attachmentAsset);
                if (attachmentAsset != null) {
                    urlProperties.put(mContext.getString(R.string.property_av_title),
                            attachmentAsset.getName());
                }
            } catch (Exception e) {
                // Ignored
            }
        }
        return urlProperties;
    }

    /**
     * Parses the highlight JSON returned by the page and stores the removal through AssetHelper. A
     * null asset, unparseable JSON or empty highlight text stops the removal. The toast appears
     * only when deleteFailedMessage is true, so removals requested by the page script fail
     * silently.
     */
    private void deleteHighlight(final String highlightJson, final boolean deleteFailedMessage) {
        Debug.v("Highlight to delete: %s", highlightJson);
        final HighlightState newHighlightState =
                HighlightState.fromHighlighterJson(highlightJson);
        if (mSyncableAsset == null ||
                newHighlightState == null ||
                TextUtils.isEmpty(newHighlightState.getHighlightText())) {
            if (deleteFailedMessage) {
                Toast.makeText(mContext, mContext.getString(R.string.cannot_delete_highlight),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            AssetHelper.updateHighlight(mContext,
                    newHighlightState, mSyncableAsset, true);
            trackAnalyticsEvent(R.string.event_remove_highlighted_text);
        }
    }

    private static String escapeJsString(@NonNull String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '\\' || ch == '\'' || ch == '"' || ch < 0x20 ||
                    ch == (char) 0x2028 || ch == (char) 0x2029) {
                // Locale.US keeps the hex digits in ASCII whatever the device locale.
                sb.append(String.format(Locale.US, "\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Reached through mHandler, since WebView loading belongs on the UI thread. The MathJax flag
     * is set before loading so the page callbacks already see it.
     */
    private void loadContent(@NonNull final String content, final boolean loadMathML) {
        Debug.v();
        useMathmlFallback(loadMathML);
        // The asset base URL lets relative script paths such as highlighter/highlighter.js and
        // MathJax/MathJax.js load from the app's assets; the null mime type and encoding leave the
        // WebView defaults.
        loadDataWithBaseURL("file:///android_asset/", content, null, null, null);
    }

    /**
     * Rewrites the parsed document in place so taps reach the bridge. The body reports plain
     * clicks, images and annotations report their own clicks without bubbling to the body, and
     * media elements report play, pause and end. Returns the same document it received.
     */
    private Document setClickListeners(@NonNull Document document) {
        Debug.v("Document: %s", document);

        // Route clicks on the body to the Android interface
        Element body = document.body();
        if (body != null) {
            // Any tap not stopped by an element handler ends here and becomes a plain onClick on
            // the listener.
            body.attr("onClick", "Android.onClick()");
        }

        // Add the onClickStopPropagate() helper script to the document
        Element head = document.head();
        if (head != null) {
            head.appendChild(new DataNode(JS_ONCLICK));
        }

        // Set onclick event for all images
        Elements elements = document.getElementsByTag("img");
        for (Element element : elements) {
            // If the element doesn't have a data-hlt-ignore attribute
            if (!Boolean.parseBoolean(element.attr("data-hlt-ignore"))) {
                // Boolean.parseBoolean is true only for the text true in any letter case, so a
                // missing or other attribute value still gets the handler. The image's src becomes
                // the data passed to the bridge.
                element.attr("onClick", "onClickStopPropagate(event, 'image', this.src)");
            }
            Debug.v("element: %s", element);
        }

        // Set onclick event for all annotations
        elements = document.select("span[class=annotation]");
        for (Element element : elements) {
            // If the element doesn't have a data-hlt-ignore attribute
            if (!Boolean.parseBoolean(element.attr("data-hlt-ignore"))) {
                // The annotation's data-id is passed as data and its text as textContent; the
                // bridge parses the id as an integer.
                element.attr("onClick", "onClickStopPropagate(event, 'annotation', " +
                        "getAttribute('data-id'), this.textContent)");
            }
            Debug.v("element: %s", element);
        }

        // Set onclick event for all videos
        elements = document.getElementsByTag("video");
        // Each video gets handlers for play, pause and end; pause and end both report video_stop,
        // so the playback time is closed either way. The URL and attachment id come from the first
        // source child and stay empty when there is none.
        for (Element element : elements) {

            String url = "";
            String attachmentId = "";
            Element source = element.getElementsByTag("source").first();
            if (source != null) {
                // Escaped because the values are spliced between single quotes in the handler
                // script.
                url = escapeJsString(source.attr("src"));
                attachmentId = escapeJsString(source.attr("data-hlt-attachment-id"));
            }

            element.attr("onPlay", "Android.onClickElement('video_play', '" +
                    url + "', '" + attachmentId + "')");
            element.attr("onPause", "Android.onClickElement('video_stop', '" +
                    url + "', '" + attachmentId + "')");
            element.attr("onEnded", "Android.onClickElement('video_stop', '" +
                    url + "', '" + attachmentId + "')");
            // This click handler only stops bubbling, so tapping the player controls does not also
            // fire the body click.
            element.attr("onClick", "onClickStopPropagate(event, 'video', '')");
        }

        // Set onclick event for all audios
        elements = document.getElementsByTag("audio");
        // Same wiring as for video, with the audio event names.
        for (Element element : elements) {

            String url = "";
            String attachmentId = "";
            Element source = element.getElementsByTag("source").first();
            if (source != null) {
                url = escapeJsString(source.attr("src"));
                attachmentId = escapeJsString(source.attr("data-hlt-attachment-id"));
            }

            element.attr("onPlay", "Android.onClickElement('audio_play', '" +
                    url + "', '" + attachmentId + "')");
            element.attr("onPause", "Android.onClickElement('audio_stop', '" +
                    url + "', '" + attachmentId + "')");
            element.attr("onEnded", "Android.onClickElement('audio_stop', '" +
                    url + "', '" + attachmentId + "')");
            element.attr("onClick", "onClickStopPropagate(event, 'audio', '')");
        }

        return document;
    }

    /**
     * Initializes some settings on the WebView
     *
     * @param context
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupView(Context context) {
        Debug.v();

        setFocusable(false);

        mContext = context;

        // Skipped in the layout editor preview, where the WebView setup is not run.
        if (!isInEditMode()) {
            setWebChromeClient(new ChromeClient());
            setWebViewClient(new WebClient());
            setBackgroundColor(0x00000000); // Set transparent background
            setLayoutParams(
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT));
            // The bridge is registered under the name Android, matching the Android.onClick and
            // Android.onClickElement calls injected into the page.
            addJavascriptInterface(new WebInterface(this), "Android");
            WebSettings settings = getSettings();
            // JavaScript is needed for the bridge, the highlighter and MathJax; file access lets
            // the asset base URL serve the scripts.
            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(false);
            settings.setLoadsImagesAutomatically(true);
            settings.setAllowFileAccess(true);
            settings.setDomStorageEnabled(true);
            // Caching is off, so each load reads content and assets fresh.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setAppCacheEnabled(false);
        }
    }

    /**
     * Highlighting features are on only when a syncable asset is set and it reports itself as
     * highlightable.
     */
    private boolean supportsActionMenu() {
        return mSyncableAsset != null && mSyncableAsset.isHighlightable();
    }

    private void trackAnalyticsEvent(@StringRes int eventId) {
        trackAnalyticsEvent(eventId, null);
    }

    /**
     * Sends the cached start event of a finished playback. It takes the single entry's event id
     * and properties and removes the raw start time and media type. When both times are positive,
     * it adds the playback time in whole seconds under the listening or viewing key. Example: a
     * start of 1000 ms and an end of 6500 ms give 5500 ms, which toSeconds truncates to 5. A null
     * array means no matching start was cached, and nothing is sent.
     */
    private void trackMediaEndEvent(@Nullable SparseArray<HashMap<String, String>> eventArray,
                                    long eventTimeEnd) {
        if (eventArray != null) {

            // Each cached array holds exactly one entry, added in trackAnalyticsEvent, so index 0
            // is that event.
            HashMap<String, String> properties = eventArray.get(eventArray.keyAt(0));

            // Removing the start time keeps raw timestamps out of the sent properties; without it
            // the start is 0 and no time spent is added.
            String eventTimeStartString = properties.remove(PROPERTY_TIME_START);
            long eventTimeStart = 0;
            if (eventTimeStartString != null) {
                eventTimeStart = Long.parseLong(eventTimeStartString);
            }
            Debug.v("eventTimeStart: %s, eventTimeEnd: %s", eventTimeStart, eventTimeEnd);

            // Add time spent on video or audio play event
            if (eventTimeStart > 0 && eventTimeEnd > 0) {
                long duration = eventTimeEnd - eventTimeStart;
                long mediaPlaybackTime = TimeUnit.MILLISECONDS.toSeconds(duration);
                Debug.v("mediaPlaybackTime: %d", mediaPlaybackTime);
                String mediaType = properties.remove(PROPERTY_MEDIA_TYPE);
                Debug.v("mediaType: %s", mediaType);
                if (mediaType != null) {
                    // Only the audio and video type strings set by the bridge are handled; any
                    // other type sends the event without a time-spent property.
                    switch (mediaType) {
                        case PROPERTY_MEDIA_AUDIO:
                            properties.put(
                                    mContext.getString(
                                            R.string.property_time_spent_listening),
                                    String.valueOf(mediaPlaybackTime));
                            break;
                        case PROPERTY_MEDIA_VIDEO:
                            properties.put(
                                    mContext.getString(
                                            R.string.property_time_spent_viewing),
                                    String.valueOf(mediaPlaybackTime));
                            break;
                    }
                }
            }

            int eventId = eventArray.keyAt(0);
            Analytics.getInstance().trackEvent(eventId, eventArray.get(eventId));
        }
    }

    @Override
    public void destroy() {
        Debug.v();

        // Iterate over a copy since entries are removed while iterating
        synchronized (mMediaEvents) {
            for (String mediaKey : new ArrayList<>(mMediaEvents.keySet())) {
                // Any playback still open when the view is destroyed is closed with the current
                // time as its end, so its start event is still sent.
                trackMediaEndEvent(mMediaEvents.remove(mediaKey), System.currentTimeMillis());
            }
        }

        // Media events are flushed before the WebView itself is torn down.
        super.destroy();
    }

    /**
     * Sets whether image click is disabled or not
     *
     * @param disable true if you want to disable image click
     */
    public void disableImageClick(boolean disable) {
        Debug.v("disable: %b", disable);
        mImageClickEnabled = !disable;
    }

    /**
     * Sets whether style override is disabled or not
     *
     * @param disable true if you want to disable style override
     */
    public void disableStyleOverride(boolean disable) {
        Debug.v("disable: %b", disable);
        mStyleOverrideEnabled = !disable;
    }

    /**
     * Gets the current content of the {@link ContentWebView}
     *
     * @return content of the {@link ContentWebView}
     */
    public String getContent() {
        return mContent;
    }

    /**
     * Records where a touch began before passing the event on, so a later highlight tap can anchor
     * its floating menu there.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchX = event.getRawX();
            mTouchY = event.getRawY();
        }
        return super.onTouchEvent(event);
    }

    public void pauseEmbeddedMedia() {
        Debug.v();
        evaluateJavascript(JS_PAUSE_EMBEDDED_MEDIA, null);
    }

    /**
     * Sets the {@link ContentWebView} content
     *
     * @param highlightableAsset The {@link Syncable} asset that needs to be updated when
     *                           the user creates a new highlight or removes an existing
     *                           highlight
     * @param document           The HTML content to load into the {@link WebView}
     */
    public void setContent(@Nullable final Syncable highlightableAsset,
                           @Nullable final String document) {
        // The overloads fill missing arguments with null properties, a null highlightable id and
        // bold false, and all end in the Document version.
        setContent(highlightableAsset, document, null);
    }

    public void setContent(@Nullable final Syncable highlightableAsset,
                           @Nullable final String document,
                           @Nullable final String highlightableAttributeId) {
        setContent(highlightableAsset, null, document, highlightableAttributeId);
    }

    public void setContent(@Nullable final Syncable highlightableAsset,
                           @Nullable final String document,
                           @Nullable final String highlightableAttributeId,
                           boolean bold) {
        setContent(highlightableAsset, null, document, highlightableAttributeId, bold);
    }

    /**
     * Sets the {@link ContentWebView} content
     *
     * @param highlightableAsset The {@link Syncable} asset that needs to be updated when
     *                           the user creates a new highlight or removes an existing
     *                           highlight
     * @param properties         The {@link HashMap} property map to use when sending data
     *                           to the analytic engines
     * @param document           The HTML content to load into the {@link WebView}
     */
    public void setContent(@Nullable final Syncable highlightableAsset,
                           @Nullable final HashMap<String, String> properties,
                           @Nullable final String document) {
        setContent(highlightableAsset, properties, document, null);
    }

    public void setContent(@Nullable final Syncable highlightableAsset,
                           @Nullable final HashMap<String, String> properties,
                           @Nullable final String document,
                           @Nullable final String highlightableAttributeId) {
        setContent(highlightableAsset, properties, document, highlightableAttributeId, false);
    }

    public void setContent(@Nullable final Syncable highlightableAsset,
                           @Nullable final HashMap<String, String> properties,
                           @Nullable final String document,
                           @Nullable final String highlightableAttributeId,
                           boolean bold) {
        Debug.v(document);
        // Null markup is treated as an empty string before parsing.
        setContent(highlightableAsset, properties,
                Utils.createJsoupDocument(document == null ? "" : document),
                highlightableAttributeId, bold);
    }

    /**
     * Sets the {@link ContentWebView} content
     *
     * @param highlightableAsset The {@link Syncable} asset that needs to be updated when
     *                           the user creates a new highlight or removes an existing
     *                           highlight
     * @param properties         The {@link HashMap} property map to use when sending data
     *                           to the analytic engines
     * @param document           The {@link Document} content to load into the {@link WebView}
     */
    public void setContent(@Nullable final Syncable highlightableAsset,
                           @Nullable final HashMap<String, String> properties,
                           @NonNull final Document document,
                           @Nullable final String highlightableAttributeId,
                           final boolean bold) {
        Debug.v();

        // Hide the WebView until the content has been loaded
        setVisibility(View.INVISIBLE);

        // The fields are set on the calling thread before the job is queued, so the job and later
        // action modes use this asset and these properties.
        mSyncableAsset = highlightableAsset;
        mProperties = properties;

        // Without highlighting, a long click listener that returns true consumes the long press,
        // so no text selection or copy menu starts; with highlighting, the default long press is
        // restored for selection.
        if (!supportsActionMenu()) {
            // Disable long click and copying of text and images
            setLongClickable(false);
            setOnLongClickListener(view -> true);
            setHapticFeedbackEnabled(false);
        } else {
            setLongClickable(true);
            setOnLongClickListener(null);
            setHapticFeedbackEnabled(true);
        }

        // Document rewriting, database queries and theme loading run on the shared executor; only
        // the final load goes back to the handler thread. The document passed in is modified by
        // this job.
        sExecutorService.submit(() -> {

            // Starts as the given document; when it has no html, head or body it is replaced by
            // the default template, with the given document appended into the template's body.
            Document preProcessedDocument = document;
            Debug.v();

            // If there wasn't an html or head or body section in the document
            if (preProcessedDocument.html() == null &&
                    preProcessedDocument.head() == null &&
                    preProcessedDocument.body() == null) {
                // Create basic template to hold the document
                preProcessedDocument = Utils.createJsoupDocument(DEFAULT_HTML_TEMPLATE);
                // Insert the root node document into the new HTML base
                preProcessedDocument.body().appendChild(document);
            }

            // Load document object
            Document finalDocument = setClickListeners(preProcessedDocument);

            // Set when any math element has no usable stored SVG, which switches the page to
            // MathJax rendering.
            boolean loadMathML = false;

            // Load MathML images
            Elements mathmlElements = finalDocument.getElementsByTag("math");
            if (mathmlElements.size() > 0) {
                // Each math element is looked up by the MD5 hash of its markup in the stored
                // MathML images; a hit is tinted with the text color and replaces the element as
                // raw SVG. At the first element without a usable image the loop stops, so later
                // elements keep their MathML for MathJax while earlier ones stay replaced.
                for (Element mathmlElement : mathmlElements) {
                    String mathmlIdString = MathmlUtils.getMD5Hash(mathmlElement.toString());

                    boolean contentReplaced = false;
                    if (mathmlIdString != null) {
                        Cursor c = mContext.getContentResolver().query(
                                DatabaseContract.MathmlImages.buildMathmlImageUri(
                                        mathmlIdString),
                                null, null, null, null);
                        // The cursor is closed whether or not a row was found.
                        if (c != null) {
                            if (c.moveToFirst()) {
                                // Retrieve mathml_table result
                                String svgString = c.getString(c.getColumnIndex("content"));

                                // Apply the color to the svgString
                                String coloredSVG =
                                        MathmlUtils.getColoredImage(svgString, mTextColorString);

                                if (!TextUtils.isEmpty(coloredSVG)) {
                                    Node mathmlNode = new DataNode(coloredSVG);
                                    mathmlElement.replaceWith(mathmlNode);
                                    contentReplaced = true;
                                }
                            }
                            c.close();
                        }
                    }

                    // If no color mathml image found, use MathML2 support
                    if (!contentReplaced) {
                        // We'll load MathML2 support later
                        loadMathML = true;
                        // One missing image is enough to need MathJax, so the remaining elements
                        // are not looked up.
                        break;
                    }
                }
            }

            // Add theme CSS and scripts to the WebView document object
            Element headElement = finalDocument.head();
            // Head additions are appended in order: MathJax, highlighter, theme CSS, bold CSS,
            // then the color override. Later style blocks therefore win over the theme CSS for
            // rules of equal specificity.
            if (headElement != null) {

                // If using MathML2 support and we encountered MathML elements
                if (loadMathML) {
                    headElement.appendChild(new DataNode(JS_MATHML_SUPPORT));
                }

                // Add supporting JS
                if (mSyncableAsset != null) {
                    headElement.appendChild(new DataNode(JS_HIGHLIGHTER));
                }

                // Add the theme content CSS
                String css = App.getInstance(mContext).getThemeContentCss();
                if (css == null) {
                    css = "";
                }
                // Theme CSS goes in as the text of a style element; a null theme gives an empty
                // block.
                headElement.appendChild(new Element("style").append(css));

                if (bold) {
                    headElement.appendChild(new DataNode(CSS_BOLD_CONTENT));
                }

                // The text color is used for both body text and links; the template dims links
                // through opacity.
                if (mStyleOverrideEnabled) {
                    String styleOverrideBlock = String.format(Locale.getDefault(),
                            CSS_HTML_STYLE_OVERRIDE,
                            mTextColorString, mTextColorString);
                    headElement.appendChild(new DataNode(styleOverrideBlock));
                }
            }

            // Stored highlights are attached to the markup so the highlighter script can restore
            // them on load.
            if (mSyncableAsset != null) {
                HashMap<String, ArrayList<HighlightState>> highlights =
                        AssetHelper.loadHighlightStatesForHighlightableAsset(
                                mContext.getContentResolver(), null, mSyncableAsset);

                // Tag the body with the highlightable id and attach the stored highlights
                // to every highlightable element
                Element bodyElement = finalDocument.body();
                // When an id is given, the body itself is tagged, so highlights at body level are
                // looked up under it.
                if (highlightableAttributeId != null) {
                    bodyElement.attr("data-highlightable-id",
                            highlightableAttributeId);
                }
                // Every element carrying data-highlightable-id, the body included when tagged,
                // gets data-highlights set to the JSON of its stored highlights; elements with no
                // stored highlights are left without the attribute.
                Elements highlightableElements =
                        bodyElement.getElementsByAttribute(
                                "data-highlightable-id");
                for (Element highlightElement : highlightableElements) {
                    String highlightableId =
                            highlightElement.attr("data-highlightable-id");
                    ArrayList<HighlightState> highlightStates =
                            highlights.get(highlightableId);
                    if (highlightStates != null) {
                        highlightElement.attr("data-highlights",
                                HighlightState.toHighlighterJson(highlightStates));
                    }
                }

                // Initialize the highlighter before the first script of the body
                Elements scriptElements =
                        bodyElement.getElementsByTag("script");
                // Placing the init script before the first body script makes it run ahead of the
                // page's own scripts; with no body scripts it goes at the end of the body.
                if (scriptElements.size() != 0) {
                    scriptElements.first().before(JS_RESTORE_HIGHLIGHTS);
                } else {
                    bodyElement.append(JS_RESTORE_HIGHLIGHTS);
                }
            }

            // Keep the processed content so it can be retrieved later
            mContent = finalDocument.toString();

            // Start using the UI thread again to actually load the data into the WebView
            boolean finalLoadMathML = loadMathML;
            // Posted back to the handler thread because WebView loading belongs on the UI thread;
            // the flag is copied into a final local for the lambda.
            mHandler.post(() -> {
                Debug.v();
                loadContent(mContent, finalLoadMathML);
            });
        });
    }

    /**
     * The listener receives plain body taps with this view, and Show More taps with a new View
     * whose id is R.id.more.
     */
    public void setOnClickListener(@Nullable OnClickListener listener) {
        Debug.v();
        mOnClickListener = listener;
    }

    /**
     * Sets the text color on the {@link WebView}
     *
     * @param textColorHexString The color string of the text
     */
    public void setTextColor(String textColorHexString) {
        Debug.v(textColorHexString);
        // Takes effect only for content set after this call, because the color is read when
        // setContent processes the document.
        mTextColorString = textColorHexString;
    }

    /**
     * Sets the text size on the {@link WebView}
     *
     * @param textSize The size of the text
     */
    public void setTextSize(int textSize) {
        Debug.v(textSize);
        getSettings().setDefaultFontSize(textSize);
    }

    /**
     * Text selection can start its action mode through either overload; both let the WebView
     * create the mode and then rewrite its menu with the highlight actions.
     */
    @TargetApi(android.os.Build.VERSION_CODES.M)
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        Debug.v();
        final ActionMode mode = super.startActionMode(callback, type);
        addCreateHighlightActionMode(mode);
        return mode;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        Debug.v();
        final ActionMode mode = super.startActionMode(callback);
        addCreateHighlightActionMode(mode);
        return mode;
    }

    /**
     * Hides the view when the MathML fallback is used
     *
     * @param loadMathML true if the MathML fallback is used
     */
    public void useMathmlFallback(boolean loadMathML) {
        Debug.v(loadMathML);
        // Stored so the WebClient page callbacks leave the view hidden until
        // onMathJaxRenderCompleted clears the flag.
        mMathJaxPending = loadMathML;
        if (loadMathML) {
            // Stay hidden until MathJax reports that rendering has completed
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the full property set and routes the event by kind. Properties are merged in this
     * order: the given event properties, then asset id and type, then mProperties, so later
     * sources override same-named keys. Events with neither time key are sent at once. A start
     * event is cached by media URL, replacing any earlier start for that URL. A stop event removes
     * the matching start and sends it through trackMediaEndEvent; the stop event's own merged
     * properties are not sent.
     */
    private void trackAnalyticsEvent(@StringRes int eventId,
                                     @Nullable HashMap<String, String> eventProperties) {
        Debug.v();

        // Event properties
        HashMap<String, String> properties = new HashMap<>();
        if (eventProperties != null) {
            properties.putAll(eventProperties);
        }
        if (mSyncableAsset != null) {
            properties.put(mContext.getString(R.string.property_asset_id),
                    String.valueOf(mSyncableAsset.getId()));
            properties.put(mContext.getString(R.string.property_asset_type),
                    mSyncableAsset.getType());
        }
        if (mProperties != null) {
            properties.putAll(mProperties);
        }

        // Specific events
        boolean mediaEventStart = false;
        boolean mediaEventEnd = false;
        String mediaUrl = null;
        if (eventProperties != null) {
            mediaEventStart = eventProperties.containsKey(PROPERTY_TIME_START);
            mediaEventEnd = eventProperties.containsKey(PROPERTY_TIME_END);
            mediaUrl = eventProperties.get(
                    mContext.getString(R.string.property_media_name));
        }
        Debug.v("mediaEventStart: %b, mediaEventEnd: %b, mediaUrl: %s",
                mediaEventStart, mediaEventEnd, mediaUrl);
        // Not a media start or end event, track it right away
        if (!mediaEventStart && !mediaEventEnd) {
            Analytics.getInstance().trackEvent(eventId, properties);
        }

        // If the start media event was found
        if (mediaEventStart) {
            // Cache the media start event
            SparseArray<HashMap<String, String>> eventArray = new SparseArray<>();
            // A SparseArray keyed by event id keeps the event id alongside its properties for the
            // later send.
            eventArray.append(eventId, properties);
            synchronized (mMediaEvents) {
                // The media URL is the key that pairs this start with its stop; a null URL is
                // accepted as a HashMap key.
                mMediaEvents.put(mediaUrl, eventArray);
            }
        }

        // If the end of a media event was detected
        if (mediaEventEnd) {
            SparseArray<HashMap<String, String>> eventArray;
            synchronized (mMediaEvents) {
                eventArray = mMediaEvents.remove(mediaUrl);
            }
            // The end time is taken from the stop event's own map; without it the end time is 0
            // and no time spent is added.
            String eventTimeEndString = eventProperties.remove(PROPERTY_TIME_END);
            long eventTimeEnd = 0;
            if (eventTimeEndString != null) {
                eventTimeEnd = Long.parseLong(eventTimeEndString);
            }
            trackMediaEndEvent(eventArray, eventTimeEnd);
        }
    }

    /**
     * String values that the page scripts pass as the type argument to onClickElement; they must
     * match the literals injected in setClickListeners and in the script constants.
     */
    public static class DataType {
        public static final String SHOW_MORE = "show_more";
        public static final String ANNOTATION = "annotation";
        public static final String HIGHLIGHT = "highlight";
        public static final String VIDEO = "video";
        public static final String VIDEO_PLAY = "video_play";
        public static final String VIDEO_STOP = "video_stop";
        public static final String AUDIO = "audio";
        public static final String AUDIO_PLAY = "audio_play";
        public static final String AUDIO_STOP = "audio_stop";
        public static final String IMAGE = "image";
    }

    /**
     * Receives events from the JavaScript of the {@link WebView}.  The
     * document body is assigned an onClick() event which gets
     * intercepted via this web interface class, as do clicks on
     * images, annotations, highlights and media events.
     */
    public class WebInterface {
        /**
         * The view reported to the listener on body taps and used to post the MathJax completion;
         * it is the enclosing ContentWebView.
         */
        private WebView webView;

        /**
         * Web Interface constructor
         */
        public WebInterface(WebView webView) {
            this.webView = webView;
        }

        /**
         * Simple click event
         */
        @JavascriptInterface
        public void onClick() {
            Debug.v();
            // Bridge methods run off the UI thread, so the listener call is posted to the handler.
            if (mOnClickListener != null) {
                mHandler.post(() -> mOnClickListener.onClick(webView));
            }
        }

        /**
         * Advanced clickable click event
         *
         * @param name        type of element clicked
         * @param data        value of element clicked
         * @param textContent text of the element clicked, or the attachment id for media events
         */
        @JavascriptInterface
        public void onClickElement(final String name, final String data, final String textContent) {
            Debug.v("type: %s, data: %s, textContent: %s", name, data, textContent);
            // Dispatches on the type string from the page; types not listed fall through the
            // switch and do nothing.
            switch (name) {
                case DataType.SHOW_MORE:
                    Debug.v("Clicked Show More button");
                    if (mOnClickListener != null) {
                        // The listener gets a fresh View with id R.id.more, which lets it tell
                        // Show More apart from a body tap.
                        final View view = new View(mContext);
                        view.setId(R.id.more);
                        mHandler.post(() -> mOnClickListener.onClick(view));
                    }
                    break;
                case DataType.ANNOTATION:
                    // The data is the annotation's data-id and must be numeric, since
                    // Integer.parseInt throws otherwise. The overlay is shown only when the
                    // context is a BaseActivity.
                    AnnotationAsset asset = AssetHelper.loadAnnotation(mContext.getContentResolver(),
                            Integer.parseInt(data));
                    Debug.v("annotation: %s", asset);
                    if (asset != null &&
                            mContext instanceof BaseActivity) {
                        mHandler.post(() -> ((BaseActivity) mContext).showAnnotationOverlay(asset,
                                textContent, mSyncableAsset));
                    }
                    break;
                case DataType.HIGHLIGHT:
                    // The remove menu starts, on the UI thread, only when there is an asset, a
                    // nonempty highlight id and a BaseActivity host.
                    if (mSyncableAsset != null && !TextUtils.isEmpty(data) &&
                            Utils.getActivity(mContext) instanceof BaseActivity) {
                        mHandler.post(() -> {
                            // From M on, a floating action mode placed at the last touch point is
                            // used; earlier versions get the standard action mode.
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                ((BaseActivity) Utils.getActivity(mContext)).startActionMode(new ActionMode.Callback2() {

                                    @Override
                                    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                                        return false;
                                    }

                                    @Override
                                    public void onDestroyActionMode(ActionMode actionMode) {
                                        // no-op
                                    }

                                    @Override
                                    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                                        // Menu items for this highlight id come from
                                        // addRemoveHighlightActionMode; returning true lets the
                                        // mode start.
                                        addRemoveHighlightActionMode(actionMode, data);

                                        return true;
                                    }

                                    @Override
                                    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                                        // Returning false tells the system the menu needs no
                                        // update.
                                        return false;
                                    }

                                    @Override
                                    public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                                        super.onGetContentRect(mode, view, outRect);
                                        // A zero-size rectangle at the raw touch point anchors the
                                        // floating menu where the user tapped.
                                        outRect.set((int) mTouchX, (int) mTouchY, (int) mTouchX, (int) mTouchY);
                                    }

                                }, ActionMode.TYPE_FLOATING);
                            } else {
                                ((BaseActivity) Utils.getActivity(mContext)).startActionMode(new ActionMode.Callback() {

                                    @Override
                                    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                                        return false;
                                    }

                                    @Override
                                    public void onDestroyActionMode(ActionMode actionMode) {
                                        // no-op
                                    }

                                    @Override
                                    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                                        addRemoveHighlightActionMode(actionMode, data);

                                        return true;
                                    }

                                    @Override
                                    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                                        return false;
                                    }

                                });
                            }
                        });
                    }
                    break;
                case DataType.IMAGE:
                    Debug.v("imageClickEnabled: %b, url: %s", mImageClickEnabled, data);
                    if (mImageClickEnabled) {
                        // The image src opens full screen on the UI thread, and only when image
                        // clicks are enabled.
                        mHandler.post(() -> Utils.openImageUrlInFullscreen(mContext, data));
                    }
                    break;
                // Plain taps on media do nothing here; their handler in the page has already
                // stopped the body click.
                case DataType.VIDEO:
                    Debug.v("onVideoClick");
                    break;
                case DataType.AUDIO:
                    Debug.v("onAudioClick");
                    break;
                case DataType.VIDEO_PLAY: {
                    Debug.v("onVideoPlay url: %s", data);
                    // For media events, data is the source URL and textContent the attachment id,
                    // as injected by setClickListeners. Play events carry a start time and are
                    // cached; stop events carry an end time and send the cached start with its
                    // playback time.
                    HashMap<String, String> properties =
                            createEmbeddedMediaUrlProperties(data, textContent,
                                    PROPERTY_MEDIA_VIDEO, PROPERTY_TIME_START);
                    trackAnalyticsEvent(R.string.event_viewed_embedded_video, properties);
                }
                break;
                case DataType.VIDEO_STOP: {
                    Debug.v("onVideoStop url: %s", data);
                    HashMap<String, String> properties =
                            createEmbeddedMediaUrlProperties(data, textContent,
                                    PROPERTY_MEDIA_VIDEO, PROPERTY_TIME_END);
                    trackAnalyticsEvent(R.string.event_viewed_embedded_video, properties);
                }
                break;
                case DataType.AUDIO_PLAY: {
                    Debug.v("onAudioPlay url: %s", data);
                    HashMap<String, String> properties =
                            createEmbeddedMediaUrlProperties(data, textContent,
                                    PROPERTY_MEDIA_AUDIO, PROPERTY_TIME_START);
                    trackAnalyticsEvent(R.string.event_played_embedded_audio, properties);
                }
                break;
                case DataType.AUDIO_STOP: {
                    Debug.v("onAudioStop url: %s", data);
                    HashMap<String, String> properties =
                            createEmbeddedMediaUrlProperties(data, textContent,
                                    PROPERTY_MEDIA_AUDIO, PROPERTY_TIME_END);
                    trackAnalyticsEvent(R.string.event_played_embedded_audio, properties);
                }
                break;
            }
        }

        /**
         * Executed when MathJax has finished rendering
         */
        @JavascriptInterface
        public void onMathJaxRenderCompleted() {
            Debug.v();
            if (webView != null) {
                // Posted to the view so the flag is cleared and the view shown on the UI thread;
                // after this the page callbacks no longer keep the view hidden.
                webView.post(() -> {
                    mMathJaxPending = false;
                    webView.setVisibility(View.VISIBLE);
                });
            }
        }

        /**
         * Called from js to remove a highlight
         *
         * @param highlightJson the json describing the highlight to remove
         */
        @JavascriptInterface
        public void removeHighlight(final String highlightJson) {
            // Removal requested by the page script; it is posted to the UI thread and shows no
            // error toast.
            mHandler.post(() -> deleteHighlight(highlightJson, false));
        }
    }

    /**
     * The view renderer chrome client instance.
     */
    private class ChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        /**
         * Full-screen HTML5 video is handed to the hosting BaseActivity to show and hide; with any
         * other host the request is ignored.
         */
        @Override
        public void onHideCustomView() {
            Debug.v();
            Activity activity = Utils.getActivity(mContext);
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).hideHTML5FullscreenVideo();
            }
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            Debug.v();
            Activity activity = Utils.getActivity(mContext);
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showHTML5FullscreenVideo(view, callback);
            }
        }
    }

    /**
     * The view renderer web client instance.
     */
    private class WebClient extends WebViewClient {
        /**
         * Shows the view as soon as the new page is first drawn, unless MathJax is still pending.
         */
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            Debug.v();
            if (!mMathJaxPending) {
                view.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows the view if the commit callback has not already done so, and attaches the Show
         * More listener now that the DOM exists.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Set a listener on the "Show More" element, if present
            evaluateJavascript(JS_ON_SHOW_MORE_CLICK, null);

            if (!mMathJaxPending) {
                view.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Always returns true, so the WebView never navigates itself. A URL matching a navigation
         * item opens that item in the app, and a mailto link goes to the support email intent
         * builder. Any other URL opens in custom tabs and is tracked as a hyperlink click; without
         * an activity, mailto links also take this last branch.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Debug.v("url: %s", url);
            if (url != null) {
                Context context = view.getContext();
                Activity activity = Utils.getActivity(context);

                // Determine if the link is a deeplink
                NavigationItemAsset navigationItemAsset =
                        Utils.getNavigationItemAssetFromUri(Uri.parse(url));
                Debug.v("navigationItemAsset: %s", navigationItemAsset);
                if (activity != null &&
                        navigationItemAsset != null) {
                    FragmentFactory.startDeeplinkNavigationItem(activity,
                            navigationItemAsset);
                } else if ((activity != null) &&
                        url.startsWith("mailto:")) {
                    Utils.SupportEmailIntentBuilder intentBuilder = new Utils.SupportEmailIntentBuilder(activity);
                    intentBuilder.setUri(Uri.parse(url)).startIntent();
                } else {
                    Utils.openUrlInCustomTabs(context, url); // open hyperlinks
                    // The destination URL is the only event-specific property; asset and extra
                    // properties are merged in trackAnalyticsEvent.
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put(context.getString(R.string.property_link_destination), url);
                    trackAnalyticsEvent(R.string.event_clicked_hyperlink, properties);
                }
            }
            return true;
        }
    }
}
