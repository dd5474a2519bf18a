package com.qualadex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.MediaType;

/**
 * Helper methods for checking media types and opening attachments.
 */
public class MediaHelper {
    /**
     * The "*" subtypes act as wildcards in isCategoriesSupportedMediaType: any audio or video
     * subtype matches.
     */
    private static final MediaType MEDIA_TYPE_AUDIO = MediaType.parse("audio/*");
    private static final MediaType MEDIA_TYPE_VIDEO = MediaType.parse("video/*");
    private static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
    private static final MediaType MEDIA_TYPE_HUMANKIT = MediaType.parse("application/humankit");

    /**
     * Images are not in this list, so they are never category-supported. The list order sets the
     * order of the OR terms in the SQL selection.
     */
    private static ArrayList<MediaType> sCategorySupportedMediaTypes = new ArrayList<>();

    static {
        sCategorySupportedMediaTypes.add(MEDIA_TYPE_AUDIO);
        sCategorySupportedMediaTypes.add(MEDIA_TYPE_VIDEO);
        sCategorySupportedMediaTypes.add(MEDIA_TYPE_HUMANKIT);
    }

    /**
     * Helper method to retrieve the SQLite selection for the attachments supported by the categories.
     */
    public static String getCategoriesSupportedAttachmentsQuerySelection() {

        // A "*" subtype matches any subtype of its top-level type. With the three entries this builds
        // "(content_content_type LIKE 'audio/%' OR content_content_type LIKE 'video/%' OR
        // content_content_type LIKE 'application/humankit%')".
        StringBuilder selectSQL = new StringBuilder();
        selectSQL.append("(");
        for (int i = 0; i < sCategorySupportedMediaTypes.size(); i++) {
            MediaType mediaType = sCategorySupportedMediaTypes.get(i);
            selectSQL.append((i == 0) ? "" : " OR ");
            selectSQL.append("content_content_type");
            selectSQL.append(" LIKE '");
            selectSQL.append(mediaType.type());
            selectSQL.append("/");
            if (!"*".equals(mediaType.subtype())) {
                selectSQL.append(mediaType.subtype());
            }
            selectSQL.append("%'");
        }
        selectSQL.append(")");

        return selectSQL.toString();
    }

    /**
     * Helper method that will parse a contentType to a MediaType if possible.
     *
     * @param contentType the content type.
     * @return the MediaType or null if the contentType is null or couldn't be parsed.
     */
    @Nullable
    public static MediaType getMediaTypeFromContentType(@Nullable String contentType) {
        Debug.v(contentType);

        MediaType mediaType = null;
        if (contentType != null) {
            // MediaType.parse returns null for a string it cannot parse, so callers must handle
            // null for malformed as well as missing types.
            mediaType = MediaType.parse(contentType);
        }

        return mediaType;
    }

    /**
     * Check if the media type is audio or video.
     *
     * @param attachmentAsset the AttachmentAsset.
     * @return true if the media type is audio or video.
     */
    public static boolean isAttachmentMediaTypeAudioVideo(@Nullable AttachmentAsset attachmentAsset) {
        boolean isAttachmentMediaTypeAudioVideo = false;

        // If there is no AttachmentAsset or url return.
        if (attachmentAsset == null || attachmentAsset.getUrl() == null) {
            return false;
        }

        isAttachmentMediaTypeAudioVideo = isAttachmentMediaTypeAudioVideo(attachmentAsset.getContentContentType());

        return isAttachmentMediaTypeAudioVideo;
    }

    /**
     * Check if the media type is supported by the categories.
     *
     * @param contentType the content type.
     * @return true if the media type is supported.
     */
    public static boolean isCategoriesSupportedMediaType(@Nullable String contentType) {
        boolean isCategoriesSupportedMediaType = false;

        MediaType mediaType = getMediaTypeFromContentType(contentType);

        // If we found a MediaType, check if it's one we support, if so enable viewing of the attachment.
        if (mediaType != null) {
            Iterator<MediaType> iterator = sCategorySupportedMediaTypes.iterator();
            while (iterator.hasNext()) {
                MediaType supportedMediaType = iterator.next();
                if (supportedMediaType.type().equals(mediaType.type()) &&
                        (supportedMediaType.subtype().equals("*") || supportedMediaType.subtype().equals(mediaType.subtype()))) {
                    isCategoriesSupportedMediaType = true;
                    break;
                }
            }
        }

        Debug.v("isCategoriesSupportedMediaType: (type: %s, isCategoriesSupportedMediaType: %b)", contentType, isCategoriesSupportedMediaType);
        return isCategoriesSupportedMediaType;
    }

    /**
     * Check if the media type is an audio type.
     *
     * @param contentType the content type.
     * @return true if the media type is an audio type.
     */
    public static boolean isMediaTypeAudio(@Nullable String contentType) {
        boolean isMediaTypeAudio = false;

        if (MEDIA_TYPE_AUDIO != null) {
            MediaType mediaType = getMediaTypeFromContentType(contentType);
            if (mediaType != null) {
                // Only the top-level type is compared, so "audio/mpeg" and "audio/x-wav" both
                // count. Parameters such as a charset are ignored.
                isMediaTypeAudio = MEDIA_TYPE_AUDIO.type().equals(mediaType.type());
            }
        }

        Debug.v("isMediaTypeAudio: (type: %s, isAudio: %b)", contentType, isMediaTypeAudio);
        return isMediaTypeAudio;
    }

    /**
     * Check if the media type is of type humankit.
     *
     * @param contentType the content type.
     * @return true if the media type is of type humankit.
     */
    public static boolean isMediaTypeHumankit(@Nullable String contentType) {
        boolean isMediaTypeHumankit = false;

        if (MEDIA_TYPE_HUMANKIT != null) {
            MediaType mediaType = getMediaTypeFromContentType(contentType);
            if (mediaType != null) {
                // Check the type and subtype is strictly humankit:
                // Ex: application/humankit
                isMediaTypeHumankit = MEDIA_TYPE_HUMANKIT.type().equals(mediaType.type()) &&
                        MEDIA_TYPE_HUMANKIT.subtype().equals(mediaType.subtype());
            }
        }

        Debug.v("isMediaTypeHumankit: (type: %s, isHumankit: %b)", contentType, isMediaTypeHumankit);
        return isMediaTypeHumankit;
    }

    /**
     * Check if the media type is an image type.
     *
     * @param contentType the content type.
     * @return true if the media type is an image type.
     */
    public static boolean isMediaTypeImage(@Nullable String contentType) {
        boolean isMediaTypeImage = false;

        if (MEDIA_TYPE_IMAGE != null) {
            MediaType mediaType = getMediaTypeFromContentType(contentType);
            if (mediaType != null) {
                isMediaTypeImage = MEDIA_TYPE_IMAGE.type().equals(mediaType.type());
            }
        }

        Debug.v("isMediaTypeImage: (type: %s, isImage: %b)", contentType, isMediaTypeImage);
        return isMediaTypeImage;
    }

    /**
     * Check if the media type is a video type.
     *
     * @param contentType the content type.
     * @return true if the media type is a video type.
     */
    public static boolean isMediaTypeVideo(@Nullable String contentType) {
        boolean isMediaTypeVideo = false;

        if (MEDIA_TYPE_VIDEO != null) {
            MediaType mediaType = getMediaTypeFromContentType(contentType);
            if (mediaType != null) {
                isMediaTypeVideo = MEDIA_TYPE_VIDEO.type().equals(mediaType.type());
            }
        }

        Debug.v("isMediaTypeVideo: (type: %s, isVideo: %b)", contentType, isMediaTypeVideo);
        return isMediaTypeVideo;
    }

    /**
     * Open the specified AttachmentAsset: audio and video in the player, humankit in its viewer and
     * anything else in an external activity. The tap on the attachment is tracked.
     *
     * @param context          the context.
     * @param attachmentAsset  the AttachmentAsset to play.
     * @param attachmentAssets a list of attachments.
     */
    public static void startMediaAttachments(@NonNull Context context, @NonNull AttachmentAsset attachmentAsset,
                                             @Nullable ArrayList<AttachmentAsset> attachmentAssets) {
        Debug.v();

        // Set the source of the selected AttachmentAsset
        if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset)) {
            // An ArrayList used to hold the current selected AttachmentAsset and if there are any siblings.
            ArrayList<AttachmentAsset> mediaAttachments = new ArrayList<>();

            if (attachmentAssets == null) {
                // Only the selected attachment is played.
                mediaAttachments.add(attachmentAsset);
            } else {
                // Get the audio and video attachments from the list.
                Iterator<AttachmentAsset> iterator = attachmentAssets.iterator();
                while (iterator.hasNext()) {
                    AttachmentAsset itemMediaAttachment = iterator.next();
                    if (MediaHelper.isAttachmentMediaTypeAudioVideo(itemMediaAttachment)) {
                        // Continue adding the the attachment.
                        mediaAttachments.add(itemMediaAttachment);

                        // Copy the source properties of the selected attachment.
                        itemMediaAttachment.getSourceProperties().putAll(attachmentAsset.getSourceProperties());
                    }
                }
            }

            // indexOf uses equals. If the selected asset is not in the given list, the player gets
            // index -1.
            int indexOfAttachment = mediaAttachments.indexOf(attachmentAsset);
            MediaHelper.startPlayerActivity(context, mediaAttachments, indexOfAttachment);
        } else if (MediaHelper.isMediaTypeHumankit(attachmentAsset.getContentContentType())) {
            startHumankitActivity(context, attachmentAsset);
        } else if (attachmentAsset.getContentContentType() != null) {
            String url = attachmentAsset.getUrl();

            if (MediaHelper.isMediaTypeImage(attachmentAsset.getContentContentType())) {
                // Use the preview url for images.
                url = Utils.getImagePreviewUrl(context, attachmentAsset, 1);
            }

            // Ensure there is a valid url.
            if (url != null) {
                startIntentForUriAndMimeType(context, Uri.parse(url), attachmentAsset.getContentContentType());
            }
        }

        // The tap is tracked on every call, even when nothing could be opened.
        HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_attachment_id), String.valueOf(attachmentAsset.getId()));
        properties.put(context.getString(R.string.property_attachment_type), attachmentAsset.getContentContentType());
        Analytics.getInstance().trackEvent(R.string.event_tapped_on_attachment, properties);
    }

    /**
     * Open the player fragment with the specified MediaAttachments.
     *
     * @param context              the Context.
     * @param mediaAttachments     the AttachmentAssets to play.
     * @param indexOfCurrentAttach the index of the current AttachmentAsset to play.
     */
    private static void startPlayerActivity(@NonNull Context context, @NonNull ArrayList<AttachmentAsset> mediaAttachments, int indexOfCurrentAttach) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_player");
        // Save the index of the selected attachment, so we can start there.
        navigationItemAsset.getExtraBundle().putInt("index", indexOfCurrentAttach);
        FragmentFactory.setFragment((Activity) context, navigationItemAsset, mediaAttachments);
    }

    private static void startHumankitActivity(@NonNull Context context, @NonNull AttachmentAsset attachmentAsset) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_humankit");
        // Add the AttachmentAsset that is associated with the launched activity so we can facilitate analytics.
        navigationItemAsset.setExtraParcelable(attachmentAsset);
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }

    /**
     * Helper method that creates an intent for the specified uri and mimeType and launches the
     * intent to start an external activity.
     *
     * @param context  the context.
     * @param uri      the uri.
     * @param mimeType the mimeType.
     */
    private static void startIntentForUriAndMimeType(@NonNull final Context context, @NonNull final Uri uri,
                                                     @NonNull final String mimeType) {
        Debug.v("Creating a %s intent for %s", mimeType, uri);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);

        // Verify it resolves.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            // If the file cannot be opened, display an alert to contact support.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.unable_to_open_file)
                    .setPositiveButton(R.string.contact_us, (dialog, which) ->
                            new Utils.SupportEmailIntentBuilder((Activity) context)
                                    .setBody(context.getString(R.string.file_error_x_x, uri, mimeType))
                                    .startIntent())
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
            builder.show();
        }
    }

    /**
     * Check if the content type is audio or video.
     *
     * @param contentType the content type.
     * @return true if the content type is audio or video.
     */
    public static boolean isAttachmentMediaTypeAudioVideo(@Nullable String contentType) {
        // This string overload skips the URL check that the AttachmentAsset overload adds.
        return isMediaTypeAudio(contentType) || isMediaTypeVideo(contentType);
    }
}
