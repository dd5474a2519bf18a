package com.qualadex.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.util.Hex;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.dialog.ImagesDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.commons.text.WordUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Utils {

    public static final String PLAY_STORE_PACKAGE_NAME = "com.android.vending";

    public static final int sqliteArgsLimit = 70;

    /**
     * Generates a SHA1 hash from a string
     *
     * @param text string to hash
     * @return SHA1 hash hex
     */
    public static String SHA1(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 encodes each char as exactly one byte, so text.length() equals the byte
            // count. A char outside that range is encoded as a replacement byte, so different
            // inputs can hash the same.
            md.update(text.getBytes(StandardCharsets.ISO_8859_1), 0, text.length());
            byte[] shaBytes = md.digest();
            // text is only replaced when hashing succeeds. On an exception, the input itself is
            // returned.
            text = convertToHex(shaBytes); // Bytes to hex string
        } catch (Exception e) {
            Debug.e(e);
        }
        Debug.v(text);
        return text;
    }

    /**
     * Concatenates varargs of strings into a single String.
     */
    public static String buildString(Object... args) {
        final StringBuilder sb = new StringBuilder();
        for (final Object string : args) {
            // Null arguments are appended as "null".
            sb.append(string);
        }
        return sb.toString();
    }

    /**
     * Check if external can be read from.
     *
     * @return True if can read
     */
    public static boolean canReadFromExternalStorage() {
        String cardState = Environment.getExternalStorageState();
        // A read-only mount still counts as readable.
        boolean canRead = (cardState.equals(Environment.MEDIA_MOUNTED_READ_ONLY) || cardState.equals(Environment.MEDIA_MOUNTED));
        Debug.v("Media mounted: %b", canRead);
        return canRead;
    }

    /**
     * Check if external can be written to.
     *
     * @return True if can write
     */
    public static boolean canWriteToExternalStorage() {
        boolean canWrite = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        Debug.v("Media mounted: %b", canWrite);
        return canWrite;
    }

    /**
     * Capitalizes a word.
     */
    public static String capitalize(String s) {
        // Null or empty input gives "". Only the first char changes.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Enforces a method to run exclusively on Worker Thread.
     */
    public static void checkOnWorkerThread() {
        // This throws on the main thread to catch blocking calls early.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Should only be called from Worker Thread.");
        }
    }

    /**
     * Converts an ARGB color component into an RGB color component.
     */
    private static int convertARGBComponentToRGB(int color, int background, float alpha) {
        return Math.round((color * alpha) + (background * (1 - alpha)));
    }

    /**
     * Converts ARGB color to RGB.
     */
    @ColorInt
    public static int convertARGBToRGB(@ColorInt int color, @ColorInt int background) {
        // This blends the translucent color over the background and gives a fully opaque color.
        // The background's own alpha is ignored. For example, 0x80FF0000 over white gives alpha
        // 128/255, red round(255) = 255, and green round(255 × 127/255) = 127, so the result is
        // 0xFFFF7F7F.
        float alpha = Color.alpha(color) / 255f;
        int r = convertARGBComponentToRGB(Color.red(color), Color.red(background), alpha);
        int g = convertARGBComponentToRGB(Color.green(color), Color.green(background), alpha);
        int b = convertARGBComponentToRGB(Color.blue(color), Color.blue(background), alpha);
        return Color.argb(255, r, g, b);
    }

    /**
     * Converts a price String to a double.
     */
    public static double convertPriceStringToDouble(@Nullable String price) {
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
        Number number = null;
        if (price != null) {
            try {
                // Currency signs and other text are removed first, and the rest is read in the
                // device locale. "$1,299.99" gives 1299.99 under a US locale. A null, empty or
                // unparseable price gives 0.
                number = numberFormat.parse(price.replaceAll("[^0-9.,-]+", ""));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        double result = number == null ? 0d : number.doubleValue();
        Debug.v("Price: %s", result);
        return result;
    }

    /**
     * Converts a string to camelcase given the delimiter.
     *
     * @param string    String to convert
     * @param delimiter Delimiter to split string
     * @return Camelcased String
     */
    public static String convertToCamelcase(@Nullable String string, char delimiter) {
        Debug.v("string: '%s', delimiter: '%s'", string, delimiter);
        String result = string;
        if (!TextUtils.isEmpty(string)) {
            // "user_first_name" with '_' becomes "User_First_Name", then "UserFirstName", then
            // "userFirstName" after the first letter is lowered. Null or empty input is returned
            // unchanged.
            result = WordUtils.capitalizeFully(string, delimiter).replaceAll(Character.toString(delimiter), "");
            if (!TextUtils.isEmpty(result)) {
                result = Character.toString(result.charAt(0)).toLowerCase() + result.substring(1);
            }
        }
        Debug.v("result: %s", result);
        return result;
    }

    /**
     * Convert byte array to hex String
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte byteData : data) {
            // A byte is promoted to a sign-extended int, and the 0x0F mask drops the extra bits.
            // For example, (byte) 0xAF is -81, and (-81 >>> 4) & 0x0F is 0xA.
            int halfByte = (byteData >>> 4) & 0x0F;
            int twoHalvesCount = 0;
            // The body runs exactly twice: first for the high nibble, then for the low one. Each
            // byte yields two lowercase hex digits, so 0xAF becomes "af" and the output is twice
            // the input length.
            do {
                buf.append((0 <= halfByte) && (halfByte <= 9) ? (char) ('0' + halfByte) : (char) ('a' + (halfByte - 10)));
                halfByte = byteData & 0x0F;
            } while (twoHalvesCount++ < 1);
        }
        return buf.toString();
    }

    /**
     * Creates a deeplink Uri from a NavigationItemAsset.
     *
     * @param navigationItemAsset NavigationItemAsset to generate deeplink Uri for
     * @return Deeplink Uri
     */
    @NonNull
    public static Uri createDeeplinkUri(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItem: %s", navigationItemAsset);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("https");
        stringBuilder.append("://");
        stringBuilder.append("app.studyhub.example");
        stringBuilder.append("/deeplinks/");
        // The path built here must keep the shape isDeeplinkUri accepts and
        // getNavigationItemAssetFromUri reads: deeplinks, product id, destination, then resource
        // id.
        stringBuilder.append(965029902);
        stringBuilder.append("/");
        stringBuilder.append(navigationItemAsset.getNavigationDestination());

        // A resource id of 0 leaves out the last segment. The parsed item then keeps its default
        // resource id.
        if (navigationItemAsset.getResourceId() != 0) {
            stringBuilder.append("/");
            stringBuilder.append(navigationItemAsset.getResourceId());
        }

        Uri result = Uri.parse(stringBuilder.toString());
        Debug.v("uri: %s", result);

        return result;
    }

    /**
     * Generate a Jsoup Document for given html page.
     *
     * @return Jsoup Document
     */
    @NonNull
    public static Document createJsoupDocument(@Nullable String pageHtml) {
        if (pageHtml == null) {
            pageHtml = "";
        }

        Document document = Jsoup.parse(pageHtml);
        Document.OutputSettings outputSettings = new Document.OutputSettings();
        // Whitespace is kept as parsed, so serialized HTML keeps its original spacing. Null input
        // is parsed as an empty page.
        outputSettings.prettyPrint(false); // don't add extra spaces

        document.outputSettings(outputSettings);

        return document;
    }

    /**
     * Create an array of asset ids from selected AnswerAsset list.
     *
     * @param answerAssets List of all AnswerAsset
     * @return Array of selected AnswerAssets asset ids
     */
    public static int[] createSelectedAnswersIds(@NonNull ArrayList<AnswerAsset> answerAssets) {
        Debug.v();

        ArrayList<Integer> selectedIds = new ArrayList<>();
        for (AnswerAsset answerAsset : answerAssets) {
            if (answerAsset.isSelected()) {
                selectedIds.add(answerAsset.getId());
            }
        }

        final int resultSize = selectedIds.size();
        final int[] result = new int[resultSize];
        for (int i = 0; i < resultSize; i++) {
            result[i] = selectedIds.get(i);
        }

        return result;
    }

    /**
     * Creates a String array of replacements for "?" in the selection query.
     *
     * @param ids Object ids to replace "?" with
     * @return selectionArgs
     */
    public static String[] createSelectionArgsQuery(final int[] ids) {
        Debug.v();

        String[] selectionArgs = null;

        // Null ids give null args, not an empty array.
        if (ids != null) {
            final int resultSize = ids.length;
            selectionArgs = new String[resultSize];
            for (int i = 0; i < resultSize; i++) {
                selectionArgs[i] = String.valueOf(ids[i]);
            }
        }

        return selectionArgs;
    }

    /**
     * Creates an SQL selection of the form "column IN (?,?,...)" with one placeholder per id.
     *
     * @param columnName Column to inspect
     * @param ids        Object ids to filter by
     * @return SQL query String
     */
    public static String createSelectionQuery(final String columnName, final int[] ids) {
        Debug.v();

        String result = null;

        if (ids != null && columnName != null) {
            StringBuilder selection = new StringBuilder();
            selection.append(columnName);
            selection.append(" IN ");

            selection.append("(");

            final int resultSize = ids.length;
            // Ids {4, 7, 9} give "col IN (?,?,?)". This pairs with createSelectionArgsQuery, which
            // lists the same ids in the same order. A null column or null ids give null.
            for (int i = 0; i < resultSize; i++) {
                if (i > 0) {
                    selection.append(",");
                }
                selection.append("?");
            }

            selection.append(")");

            result = selection.toString();
        }

        return result;
    }

    /**
     * Delete a File given a path to it
     *
     * @param filePath Path to a file
     * @return Whether or not the file was deleted
     */
    public static boolean deleteFile(String filePath) {
        boolean result = false;
        if (filePath != null) {
            // No delete is tried unless external storage is mounted for writing, even for other
            // paths. The result is then false.
            if (canWriteToExternalStorage()) {
                Debug.v("Deleting file: %s", filePath);
                File file = new File(filePath);
                result = file.delete();
            }
        }
        return result;
    }

    /**
     * Download an image from a given url.
     *
     * @param context     Context
     * @param imageUrl    url of the image to download
     * @return Whether or not file was downloaded
     */
    @VisibleForTesting
    @WorkerThread
    public static boolean downloadImage(@NonNull final Context context, @NonNull final String imageUrl) {
        // The request runs on the calling thread and blocks until it finishes.
        return new NetworkClient.Builder(context)
                .setUrl(imageUrl)
                .setType(NetworkClient.Type.Bitmap)
                .buildAndRunSynchronously().successful;
    }

    /**
     * Formats a string given varargs.
     */
    public static String format(String text, Object... args) {
        return String.format(Locale.getDefault(), text, args);
    }

    /**
     * Formats Calendar in ISO 8601 format
     * <p>
     * Example: 2016-09-09T15:28:38
     *
     * @param calendar        Calendar Object to format
     * @param isUTC           Whether to convert to UTC or not
     * @param excludeTimeZone Whether to exclude the time part or not, e.g. 2016-09-09
     * @return String representing date in ISO 8601 format
     */
    public static String formatCalendarAsISO8601(Calendar calendar, boolean isUTC, boolean excludeTimeZone) {
        // No zone offset is written, so the text does not show whether it is UTC or local time.
        // With excludeTimeZone, only the date is kept.
        String format = excludeTimeZone ? "yyyy-MM-dd" : "yyyy-MM-dd'T'HH:mm:ss";
        String calendarText = DateFormatUtils.format(calendar, format, isUTC ? TimeZone.getTimeZone("UTC") : null);
        Debug.v("Formatted date: %s", calendarText);
        return calendarText;
    }

    /**
     * Generate Category path string for preload messages if the
     * corresponding product var for inclusion of category name is true.
     *
     * @param context       Context
     * @param categoryAsset Category Asset to generate category path
     * @return Category path string
     */
    @NonNull
    public static String generateCategoryPathString(@NonNull Context context,
                                                    CategoryAsset categoryAsset) {
        String categoryString = "";
        if (categoryAsset != null) {
            // Without this product var, the result is the empty string even for a valid category.
            if (AssetHelper.loadProductVar(context, context.getString(R.string.include_category_names), false)) {
                StringBuilder categoryStringBuilder = new StringBuilder(categoryAsset.getName());
                ContentResolver contentResolver = context.getContentResolver();
                // Each pass prepends the parent's name, giving for example "Root -> Mid -> Leaf".
                // The walk stops at a parent id of 0 or at a parent that cannot be loaded, keeping
                // what was built so far.
                while (categoryAsset.getParentCategoryId() != 0) {
                    categoryAsset = AssetHelper.loadCategory(contentResolver, categoryAsset.getParentCategoryId(), false, false);
                    if (categoryAsset == null) {
                        break;
                    } else {
                        categoryStringBuilder.insert(0, categoryAsset.getName() + " -> ");
                    }
                }

                categoryString = "Category Path:<br><br>" + categoryStringBuilder.toString();
            }
        }
        return categoryString;
    }

    /**
     * Generate HexDigest HMAC256 Signature
     *
     * @param secret         Secret Key to use for HMAC256
     * @param signatureInput Input signature
     * @return Generated Signature
     */
    @Nullable
    private static String generateHexDigestHMAC256Signature(@NonNull String secret, @NonNull String signatureInput) {
        String hexDigest = null;
        try {
            Mac sha256Hmac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
            sha256Hmac.init(secretKey);
            // The result is 64 lowercase hex characters, since HMAC-SHA256 gives 32 bytes. It is
            // null if any step throws.
            hexDigest = Hex.bytesToStringLowercase(sha256Hmac.doFinal(signatureInput.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hexDigest;
    }

    /**
     * Returns Activity from given Context if applicable
     *
     * @param context Context
     * @return Activity associated with given Context
     */
    @Nullable
    public static Activity getActivity(@NonNull Context context) {
        Debug.v();
        // Wrappers are unwrapped until an Activity is found. Application and service contexts end
        // the loop and give null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Get the app version string.
     *
     * @return App version string
     */
    @NonNull
    public static String getAppVersionString() {
        return "6.22.5420";
    }

    /**
     * Format info for App and device
     *
     * @param context Context
     * @return formatted String of App and device info
     */
    public static String getAppAndDeviceInfo(@NonNull Context context) {
        int userId = UserHelper.getActiveUser(context);
        UserAsset userAsset = AssetHelper.loadUser(context, userId);
        // With no loaded user, the owned packages and email fields are left empty.
        String ownedPackagesString = userAsset == null ? "" : UserHelper.getOwnedPackagesString(context, userAsset);
        // Battery and memory are shown as "%d%%", so they must stay integers.
        return String.format(Locale.getDefault(), "<p>%s %s %s<br>%s %s<br>%s %s<br>%s %d<br>%s %d%%<br>%s %d%%<br>%s %s<br>%s %s<br>%s<br></p>",
                context.getString(R.string.app), App.getInstance(context).getProductName(), getAppVersionString(),
                context.getString(R.string.upgrades), ownedPackagesString,
                context.getString(R.string.device), getDeviceName(),
                context.getString(R.string.api), Build.VERSION.SDK_INT,
                context.getString(R.string.battery_level), getBatteryLevel(context),
                context.getString(R.string.memory_usage), getMemoryUsage(context),
                context.getString(R.string.contact_us_account), userAsset != null ? userAsset.getEmail() : "",
                context.getString(R.string.user_id), userId,
                PermissionHelper.getUserPermissionsSettings(context));
    }

    /**
     * Get app first install time in seconds.
     *
     * @return App install time
     */
    public static long getAppInstallTime(@NonNull Context context) {
        long installTime = 0;
        try {
            // This is the install time in seconds since the epoch. It is 0 if the package lookup
            // fails.
            installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime / 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installTime;
    }

    /**
     * Converts a collection of assets into an array of ids.
     */
    public static int[] getAssetIdsArray(ArrayList<? extends BaseAsset> assets) {
        Debug.v();

        int[] result;

        // Null assets give an empty array. Otherwise ids keep the list order.
        if (assets != null) {
            final int resultSize = assets.size();
            result = new int[resultSize];

            for (int i = 0; i < resultSize; i++) {
                result[i] = assets.get(i).getId();
            }
        } else {
            result = new int[0];
        }

        return result;
    }

    /**
     * Get Attachment duration in millis from the JsonElement.
     *
     * @param contentMeta JsonElement of attachment reading value
     * @return Attachment duration in millis
     */
    public static long getAttachmentDurationMillis(@Nullable JsonElement contentMeta) {
        long duration;
        try {
            // The "duration" value is a string of seconds. It is cut to whole seconds before
            // conversion, so "12.9" gives 12000 ms. A null, missing or non-numeric value gives 0.
            duration = (long) Double.parseDouble((contentMeta.getAsJsonObject().get("duration")).getAsString());
        } catch (Exception e) {
            Debug.v(e);
            duration = 0;
        }
        return TimeUnit.SECONDS.toMillis(duration);
    }

    /**
     * Get Attachment duration text from the JsonElement.
     *
     * @param contentMeta JsonElement of attachment reading value
     * @return Attachment duration text
     */
    public static String getAttachmentDurationString(@Nullable JsonElement contentMeta) {
        return getAttachmentDurationString(getAttachmentDurationMillis(contentMeta));
    }

    /**
     * Get attachment duration text from the millis.
     *
     * @param durationMillis Attachment duration in millis
     * @return Attachment duration text
     */
    public static String getAttachmentDurationString(long durationMillis) {
        // There is no hour field, so the minutes run past 59. 3725000 ms is shown as "62:05".
        return DurationFormatUtils.formatDuration(durationMillis, "mm:ss");
    }

    /**
     * Get battery level of device
     *
     * @param context Context
     * @return Battery level in percentage(0 to 100)
     */
    public static int getBatteryLevel(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Return 50% if not found instead of 0
        if (level == -1 || scale == -1) {
            return 50;
        }

        // With level 45 and scale 100, the result is 45. The fraction is truncated, not rounded.
        return (int) (((float) level / (float) scale) * 100.0f);
    }

    /**
     * Read device manufacturer and name and concatenate them in one string.
     *
     * @return Concatenated string of manufacturer and name
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            manufacturer = "";
        }
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        // This avoids repeating the maker. For maker "abc", model "abc X1" gives "Abc X1" and
        // model "X1" gives "Abc X1". The check is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Retrieve the external storage image directory
     *
     * @param context Context
     * @return External storage image directory
     */
    @Nullable
    public static File getExternalStorageImageDirectory(@NonNull Context context) {
        File file = context.getExternalFilesDir("images");
        if (file == null) {
            // Null means external storage is not available.
            return null;
        }
        // mkdirs returns false when the directory already exists, so a false here is logged only.
        Debug.v("Dir created: %b, can write: %b", file.mkdirs(), file.canWrite());
        return file;
    }

    /**
     * Get the hidden navigation item ids for tiered users.
     *
     * @param context Context
     * @return List of hidden navigation item ids
     */
    @NonNull
    public static List<Integer> getHiddenNavItemIdsTieredUsers(@NonNull Context context) {
        List<Integer> result = new ArrayList<>();
        String hiddenNavItemIdsTieredUsersJson = AssetHelper.loadProductVar(context, context.getString(R.string.hiddenNavItemIdsTieredUsers), null);
        if (hiddenNavItemIdsTieredUsersJson != null) {
            // Subscription users never have items hidden. For everyone else, a missing var or bad
            // JSON gives an empty list.
            if (!UserHelper.isSubscriptionUser(context)) {
                try {
                    result = new Gson().fromJson(hiddenNavItemIdsTieredUsersJson, new TypeToken<List<Integer>>() {
                    }.getType());
                } catch (Exception ignore) {
                }
            }
        }
        return result;
    }

    /**
     * Get an image's path or return null if it doesn't exist.
     *
     * @param context   Context
     * @param imageUrl  Image Url to look up in external storage
     * @param addSchema Whether to add "file://" scheme or not
     * @return Image path if exists, otherwise null
     */
    @Nullable
    public static String getImagePathIfExists(@NonNull Context context, @Nullable String imageUrl, boolean addSchema) {
        String path = null;
        // Nothing is looked up when external storage is not mounted. The caller then sees null,
        // just as if the file were missing.
        if (!TextUtils.isEmpty(imageUrl) && canReadFromExternalStorage()) {
            // Cached images are named by the 40-character SHA-1 hex of their url. The same url
            // always maps to the same file name in the images directory.
            String fileName = SHA1(imageUrl);
            Debug.v("Checking for image %s in external storage", fileName);
            File externalStorageDirectory = getExternalStorageImageDirectory(context);
            if (externalStorageDirectory != null) {
                File f = new File(externalStorageDirectory.getPath(), fileName);
                if (f.exists()) {
                    path = (addSchema ? "file://" : "") + f.getPath();
                }
            }
        }
        Debug.v(path);
        return path;
    }

    /**
     * Get image path if it exists, otherwise use the url as the default.
     *
     * @param context  Context
     * @param imageUrl Image Url
     * @return Image path if exists, otherwise url
     */
    @NonNull
    public static String getImagePathWithUrlAsDefault(@NonNull Context context, @NonNull String imageUrl) {
        String imagePath = getImagePathIfExists(context, imageUrl, true);
        if (imagePath == null) {
            imagePath = imageUrl;
        }
        return imagePath;
    }

    /**
     * Get an image preview Url.
     *
     * @param context         Context
     * @param attachmentAsset Attachment Asset to retrieve preview Urls
     * @param size            Image size to retrieve the preview for (0 small, 1 large)
     * @return Image preview Url
     */
    @Nullable
    public static String getImagePreviewUrl(@NonNull Context context, @NonNull AttachmentAsset attachmentAsset, int size) {
        String resultUrl = null;
        // Only 0 and 1 are handled. Any other size gives null. A custom preview url wins over the
        // content url.
        switch (size) {
            case 1: // Large
                if (!TextUtils.isEmpty(attachmentAsset.getLargeCustomPreviewUrl())) {
                    resultUrl = attachmentAsset.getLargeCustomPreviewUrl();
                } else {
                    resultUrl = attachmentAsset.getLargeContentUrl();
                }
                break;
            case 0: // Small
                if (!TextUtils.isEmpty(attachmentAsset.getSmallCustomPreviewUrl())) {
                    resultUrl = attachmentAsset.getSmallCustomPreviewUrl();
                } else {
                    resultUrl = attachmentAsset.getSmallContentUrl();
                }
                break;
        }
        if (!TextUtils.isEmpty(resultUrl)) {
            resultUrl = getImagePathWithUrlAsDefault(context, resultUrl);
        }
        Debug.v("url: %s", resultUrl);
        return resultUrl;
    }

    /**
     * Retrieves the NavigationItemAsset from an Intent
     * with fallback for using the Intent Bundle.
     *
     * @param intent The Intent for the Activity
     * @return NavigationItemAsset if deeplink extra exists,
     * otherwise null
     */
    @Nullable
    public static NavigationItemAsset getNavigationItemAssetFromIntent(@NonNull Intent intent) {
        Debug.v();

        // The Intent data Uri is tried first. The "deeplink" extra is only read when the data is
        // not a usable deeplink.
        NavigationItemAsset navigationItemAsset = getNavigationItemAssetFromUri(intent.getData());

        // Fallback to the deeplink extra if the Uri is not a deeplink.
        if (navigationItemAsset == null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("deeplink")) {
                    Uri uri = Uri.parse(bundle.getString("deeplink"));
                    navigationItemAsset = getNavigationItemAssetFromUri(uri);
                }
            }
        }

        return navigationItemAsset;
    }

    /**
     * Retrieves the NavigationItemAsset from a Deeplink Uri.
     *
     * @param data The Uri for the Activity
     * @return NavigationItemAsset if deeplink extra exists,
     * otherwise null
     */
    @Nullable
    public static NavigationItemAsset getNavigationItemAssetFromUri(@Nullable Uri data) {
        Debug.v("data: %s", data);

        NavigationItemAsset navItemFromDeepLink = null;
        if (data != null) {
            if (isDeeplinkUri(data)) {
                navItemFromDeepLink = new NavigationItemAsset();
                // The name comes from the "name" query parameter. It is null when that parameter
                // is absent.
                navItemFromDeepLink.setName(data.getQueryParameter("name"));

                List<String> pathSegments = data.getPathSegments();
                if (pathSegments != null) {
                    int size = pathSegments.size();
                    // [deeplinks, productId, navDestination, resourceId]
                    if (size > 2) {
                        navItemFromDeepLink.setNavigationDestination(pathSegments.get(2));
                        if (size > 3) {
                            // A non-numeric resource segment is ignored, and the destination is
                            // still kept.
                            try {
                                navItemFromDeepLink.setResourceId(Integer.parseInt(pathSegments.get(3)));
                            } catch (NumberFormatException ignore) {
                            }
                        }
                    }
                }

                Debug.v("Deeplink destination: %s, resource: %s", navItemFromDeepLink.getNavigationDestination(),
                        navItemFromDeepLink.getResourceId());

                // An unsupported destination discards the whole item, so callers get null, just as
                // for a non-deeplink.
                if (!NavigationDestination.isSupported(navItemFromDeepLink.getNavigationDestination())) {
                    navItemFromDeepLink = null;
                }
            }
        }

        Debug.v("navItem: %s", navItemFromDeepLink);

        return navItemFromDeepLink;
    }

    /**
     * Get the color for the navigation item.
     * <p>
     * Falls back to the primary color if no theme color resource is found.
     *
     * @param context             Context
     * @param navigationItemAsset Navigation item to get the color of
     * @return Color for the navigation item
     */
    @ColorInt
    public static int getNavigationItemColor(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        int colorId = R.color.primary;

        String themeColorKey = navigationItemAsset.getThemeColorKey();
        if (!TextUtils.isEmpty(themeColorKey)) {
            // The theme key is read as a color resource name. An unknown name gives 0, and primary
            // is kept.
            int color = getResourceColorFromString(context, themeColorKey);
            if (color != 0) {
                colorId = color;
            }
        }

        return ContextCompat.getColor(context, colorId);
    }

    /**
     * Memory Usage of system available memory size/total memory size.
     *
     * @param context Context
     * @return memory percentage usage of system
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static int getMemoryUsage(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // This is available memory as a percentage of total. 1.5 GB free of 6 GB gives 25.
        return (int) (mi.availMem * 100f / (float) mi.totalMem);
    }

    /**
     * Gets the Rate Intent for Google Play Store.
     */
    public static Intent getRateIntent(Context context) {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        return rateIntent;
    }

    /**
     * Returns Resource color ID from a string.
     *
     * @param context  Context
     * @param colorStr Color string to look up as resource
     * @return Resource color ID if found, else 0
     */
    public static int getResourceColorFromString(@NonNull Context context, @NonNull String colorStr) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(colorStr, "color", context.getPackageName());
    }

    /**
     * Returns Resource Drawable ID from a string.
     *
     * @param context         Context
     * @param drawableNameStr Drawable string to look up as resource
     * @return Resource drawable ID if found, else 0
     */
    public static int getResourceDrawableFromString(@NonNull Context context, @NonNull String drawableNameStr) {
        return context.getResources().getIdentifier(drawableNameStr, "drawable", context.getPackageName());
    }

    /**
     * Get a share url with signature for a given {@link Syncable}.
     * <p>
     * NOTE: Expiration time is equal to now() + milliseconds in 30 days
     *
     * @param syncable Syncable to generate url for
     * @param baseUrl  Base url of the share link
     * @param secret   Secret key used to sign the url
     * @return Share url with signature, or null if type not supported
     */
    @Nullable
    public static String getShareUrl(@NonNull Syncable syncable, @NonNull String baseUrl, @NonNull String secret) {
        // 2592000000 = 1000 * 60 * 60 * 24 * 30
        long expirationTime = (System.currentTimeMillis() + 2592000000L);
        String resourceType = syncable.getType();
        if (resourceType == null) {
            Debug.v("Resource not supported");
            return null;
        }

        // The exact string signed here is also the query sent, so field order, names and the
        // lowercase type must not change. The receiver can only verify the signature against the
        // same bytes, in the shape "expires=<ms>&resource_id=12&resource_type=deck".
        String signatureInput = "expires=" + expirationTime + "&resource_id=" + syncable.getId() + "&resource_type=" + resourceType.toLowerCase();

        String signature = generateHexDigestHMAC256Signature(secret, signatureInput);

        // A null signature means the HMAC could not be computed. No unsigned url is ever returned.
        if (signature == null) {
            Debug.v("Signature is null");
            return null;
        }

        return baseUrl + "?" + signatureInput + "&signature=" + signature;
    }

    /**
     * Get a status text showing the number of available items, and the total
     * number of items when only part of them is available.
     *
     * @param context      Context
     * @param singularName Singular item name string, such as Deck
     * @param pluralName   Plural item name string, such as Decks
     * @param available    Number of available items, such as decks or questions
     * @param total        Total number of items, such as decks or questions
     * @return Status text
     */
    public static Spanned getStatusText(@NonNull Context context, @NonNull String singularName, @NonNull String pluralName,
                                        int available, int total) {
        Debug.v("available: %d, total: %d", available, total);

        Spanned statusText;

        if (available == 0) {
            // 400 Questions
            int itemCount = total;
            // With nothing available, the total is shown. The plural form is picked by count, so 1
            // gives the singular.
            statusText = Html.fromHtml(buildString("<b>", itemCount, "</b> ", itemCount == 1 ? singularName : pluralName));
        } else if (total == available) {
            // 4 Decks
            statusText = Html.fromHtml(buildString("<b>", available, "</b> ", available == 1 ? singularName : pluralName));
        } else {
            // Available out of total
            statusText = Html.fromHtml(buildString("<b>", available, "</b> ", context.getString(R.string.free_of), " <b>", total, "</b> ", pluralName));
        }

        Debug.v(statusText);

        return statusText;
    }

    /**
     * @param time The time to return the relative time for, in milliseconds.
     * @return "Just now" if less than a minute ago, otherwise an abbreviated relative time span,
     * eg: "6 minutes ago"
     */
    public static String getTimeRelativeToNow(Context context, long time) {
        long timeNowMs = System.currentTimeMillis();
        String result;
        // Times under a minute ago count as "just now". So do future times, since their difference
        // is negative.
        if (timeNowMs - time < 60000L) {
            result = context.getResources().getString(R.string.just_now);
        } else {
            result = (String) DateUtils.getRelativeTimeSpanString(time, timeNowMs, DateUtils.FORMAT_ABBREV_RELATIVE);
        }

        return result;
    }

    public static boolean hasMultipleCorrectAnswers(List<AnswerAsset> answers) {
        Debug.v();

        boolean result = false;

        if (answers != null) {
            boolean containsCorrectAnswer = false;
            for (final AnswerAsset answer : answers) {
                if (answer.getCorrect()) {
                    // The loop stops at the second correct answer. A single correct answer, or
                    // none, gives false.
                    if (containsCorrectAnswer) {
                        // Contains multiple correct answers
                        result = true;
                        break;
                    } else {
                        containsCorrectAnswer = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Hide keyboard.
     *
     * @param context Context
     * @param view    View to hide the keyboard from (Optional)
     */
    public static void hideKeyboard(@NonNull Context context, @Nullable View view) {
        Debug.v();

        // Without a view, the focused view of the Activity is used. If none is focused, nothing
        // happens.
        if (view == null && context instanceof Activity) {
            view = ((Activity) context).getCurrentFocus();
        }
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Check if it is an admin login Uri.
     *
     * @param uri Deeplink Uri
     * @return Whether Uri is an admin login deeplink
     */
    public static boolean isAdminLoginDeeplinkUri(@Nullable Uri uri) {
        boolean result = false;

        if (uri != null) {
            if (isDeeplinkUri(uri)) {
                // e.g /1/login
                String lastPathSegment = uri.getLastPathSegment();
                // Only the last segment is checked, so any deeplink ending in /login qualifies.
                if ("login".equals(lastPathSegment)) {
                    Debug.v("Admin login deeplink");
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Checks if a flashcard's answer was selected correctly based on its question type.
     */
    public static boolean isAnsweredCorrectly(@NonNull Context context, @NonNull FlashcardAsset flashcard) {
        Debug.v();

        // Return false if there aren't answer
        ArrayList<AnswerAsset> answers = flashcard.getAnswers();
        // A question with no answers is always counted as wrong, whatever its type.
        if (answers.isEmpty()) {
            return false;
        }

        switch (flashcard.getQuestionType()) {
            case "Numeric Entry":
            case "Fractional Numeric Entry":
                AnswerAsset answer = answers.get(0);
                if (answer != null) {
                    AnswerNumericEntry answerNumericEntry = answer.getAnswerAsNumericEntry();
                    AnswerNumericEntry rawAnswerData = new AnswerNumericEntry();
                    // With no saved state, an empty entry is compared. Its validity check then
                    // fails, and the result is false.
                    if (flashcard.getFlashcardState() != null) {
                        rawAnswerData = flashcard.getFlashcardState().getRawAnswerDataAsNumericEntry();
                    }
                    if ("Numeric Entry".equals(flashcard.getQuestionType())) {
                        if (answerNumericEntry.hasValidNumericEntryData() &&
                                rawAnswerData.hasValidNumericEntryData()) {
                            // Numeric answers count as equal within 1e-6, so "0.5" and ".50" both
                            // match.
                            return Math.abs(Double.parseDouble(answerNumericEntry.getNumeric()) - Double.parseDouble(rawAnswerData.getNumeric())) < 1e-06;
                        }
                    } else {
                        if (answerNumericEntry.hasValidFractionalEntryData() &&
                                rawAnswerData.hasValidFractionalEntryData()) {
                            // Fractions are compared by value, not by numerator and denominator,
                            // so 1/2 matches 2/4.
                            return Math.abs((Double.parseDouble(answerNumericEntry.getNumerator()) /
                                    Double.parseDouble(answerNumericEntry.getDenominator())) -
                                    (Double.parseDouble(rawAnswerData.getNumerator()) /
                                            Double.parseDouble(rawAnswerData.getDenominator()))) < 1e-06;
                        }
                    }
                }
                return false;
            case "Ordered Response":
                int counter = 0;
                for (AnswerAsset currentAnswerAsset : answers) {
                    // The list order must equal the correct order 1, 2, 3… exactly. The first
                    // answer out of place fails the whole question.
                    if (++counter != currentAnswerAsset.getCorrectOrder()) {
                        return false;
                    }
                }
                return true;
            case "Hotspot":
                FlashcardState flashcardState = flashcard.getFlashcardState();
                if (flashcardState != null) {
                    ContentResolver contentResolver = context.getContentResolver();
                    // Hotspot questions are judged against hotspot data loaded by the flashcard
                    // id.
                    return flashcardState.getRawAnswerDataAsHotspotEntry().isAnsweredCorrectly(AssetHelper.loadHotspot(contentResolver, flashcard.getId()));
                }
                return false;
            default:
                // Every answer must match: each correct one selected, and each incorrect one left
                // unselected.
                for (AnswerAsset currentAnswerAsset : answers) {
                    // If correct but not selected
                    // OR
                    // Not correct but selected
                    if ((currentAnswerAsset.getCorrect() && !currentAnswerAsset.isSelected()) ||
                            (!currentAnswerAsset.getCorrect() && currentAnswerAsset.isSelected())) {
                        return false;
                    }
                }
                return true;
        }
    }

    /**
     * Returns whether or not there is a network connection.
     */
    private static boolean isConnected(@NonNull Context context, boolean mustUseWifi) {
        Debug.v();

        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // The first network with internet capability, and Wi-Fi when required, settles the
            // answer.
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    if (!isConnected) {
                        isConnected = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                                (!mustUseWifi || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
                    }

                    if (isConnected) {
                        break;
                    }
                }
            }
        }

        Debug.v("mustUseWifi: %b, isConnected: %b", mustUseWifi, isConnected);
        return isConnected;
    }

    /**
     * Check if given Uri is a deeplink Uri.
     * <p>
     * A valid deeplink uses the https scheme, the deeplink host and a
     * path starting with /deeplinks/ followed by a supported product id.
     *
     * @param uri Uri to examine
     * @return Whether or not it is deeplink Uri
     */
    public static boolean isDeeplinkUri(@Nullable Uri uri) {
        Debug.v("uri: %s", uri);

        boolean isDeeplink = false;

        if (uri != null) {
            String scheme = uri.getScheme();
            String authority = uri.getHost();
            String path = uri.getPath();
            String query = uri.getQuery();

            Debug.v("scheme: %s", scheme);
            Debug.v("host: %s", authority);
            Debug.v("path: %s", path);
            Debug.v("query: %s", query);

            // Scheme, host and path prefix must all match exactly. Either of the two product path
            // prefixes is accepted.
            isDeeplink = scheme != null && authority != null && path != null &&
                    scheme.equals("https") &&
                    authority.equals("app.studyhub.example") &&
                    (
                            path.startsWith("/deeplinks/com.gwhizmobile.barronsnclex/") ||
                                    path.startsWith("/deeplinks/965029902/")
                    );
        }

        Debug.v("isDeeplink: %b", isDeeplink);

        return isDeeplink;
    }

    /**
     * Returns whether or not there is a network connection.
     */
    public static boolean isNetworkAvailable(@NonNull Context context) {
        Debug.v();
        return isConnected(context, false);
    }

    /**
     * Returns whether or not there is a WIFI network connection.
     */
    public static boolean isWifiConnected(@NonNull Context context) {
        return isConnected(context, true);
    }

    /**
     * Returns the number formatted String
     */
    public static String numberFormat(int value) {
        // The output is grouped by the device locale. 1234567 is "1,234,567" under a US locale.
        return NumberFormat.getNumberInstance(Locale.getDefault()).format(value);
    }

    /**
     * Used to open an asset related to a flashcard or category.
     */
    public static void openAssetAssociation(@NonNull Context context, @NonNull AssetAssociable assetAssociation) {
        Debug.v();

        if (assetAssociation instanceof AttachmentAsset) {
            openAttachment(context, (AttachmentAsset) assetAssociation);
        } else if (assetAssociation instanceof FlashcardAsset) {
            openFlashcardAsset(context, (FlashcardAsset) assetAssociation);
        } else if (assetAssociation instanceof TopicAsset) {
            openTopicAsset(context, (TopicAsset) assetAssociation);
        }
    }

    /**
     * Opens an AttachmentAsset by first checking its type, and then launches the correct action.
     */
    public static void openAttachment(@NonNull Context context, @NonNull AttachmentAsset attachmentAsset) {
        Debug.v();

        String contentType = attachmentAsset.getContentContentType();
        if (MediaHelper.isMediaTypeImage(contentType)) {

            Activity activity = Utils.getActivity(context);
            // Images open only when a FragmentActivity hosts the context. Otherwise nothing is
            // shown.
            if (activity instanceof FragmentActivity) {

                //noinspection Convert2Diamond
                ImagesDialogFragment imagesDialogFragment = ImagesDialogFragment.newInstance(new ArrayList<AttachmentAsset>() {{
                    add(attachmentAsset);
                }});
                imagesDialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), ImagesDialogFragment.class.getSimpleName());
            }
        } else {
            MediaHelper.startMediaAttachments(context, attachmentAsset, null);
        }
    }

    /**
     * Used to open a CardAssets.
     */
    public static void openCardAsset(@NonNull Context context, @NonNull CardAsset cardAsset) {
        Debug.v("cardAsset: %s", cardAsset);

        // Only decks, attachments and topics are opened. Other asset types do nothing.
        switch (cardAsset.getAssetType()) {
            case "Deck":
                DeckAsset deckAsset = (DeckAsset) cardAsset.getAsset();
                if (deckAsset != null) {
                    openDeckAsset(context, deckAsset);
                }
                break;
            case "Attachment":
            case "Topic":
                if (cardAsset.getAsset() instanceof AssetAssociable) {
                    openAssetAssociation(context, (AssetAssociable) cardAsset.getAsset());
                }
                break;
        }
    }

    /**
     * Opens a DeckAsset by setting the NavigationItemAsset to load the deck.
     */
    public static void openDeckAsset(@NonNull Context context, @NonNull DeckAsset deckAsset) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_deck");
        navigationItemAsset.setResourceId(deckAsset.getId());
        navigationItemAsset.setName(deckAsset.getTitle());

        // This context is unwrapped to its Activity. Nothing opens when there is none.
        Activity activity = Utils.getActivity(context);
        if (activity != null) {
            FragmentFactory.setFragment(activity, navigationItemAsset);
        }
    }

    /**
     * Opens a FlashcardAsset by setting the NavigationItemAsset to load the flashcard or term.
     */
    public static void openFlashcardAsset(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset) {
        Debug.v();

        // Flipcards are launched with a different NavigationDestination than regular flashcards.
        String navigationDestination;
        // Flipcards open under the "term" destination. All other question types open as
        // "flashcard".
        if ("Flipcard".equals(flashcardAsset.getQuestionType())) {
            navigationDestination = "term";
        } else {
            navigationDestination = "flashcard";
        }

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(navigationDestination);
        navigationItemAsset.setResourceId(flashcardAsset.getId());

        Activity activity = Utils.getActivity(context);
        if (activity != null) {
            FragmentFactory.setFragment(activity, navigationItemAsset);
        }
    }

    /**
     * Opens an image in an ImageDialog.
     *
     * @param context  Context
     * @param imageUrl Image url to open in fullscreen
     */
    public static void openImageUrlInFullscreen(Context context, String imageUrl) {
        Debug.v("url: %s", imageUrl);

        if (context != null) {
            ArrayList<ImageAsset> images = new ArrayList<>();
            ImageAsset image = new ImageAsset();
            image.setUrl(imageUrl);
            image.setLoadFromStorage(false);
            images.add(image);

            Activity hostActivity = getActivity(context);
            if (hostActivity instanceof FragmentActivity) {
                FragmentActivity fragmentActivity = (FragmentActivity) hostActivity;
                ImagesDialogFragment imagesDialogFragment = ImagesDialogFragment.newInstance(images);
                imagesDialogFragment.show(fragmentActivity.getSupportFragmentManager(), ImagesDialogFragment.class.getSimpleName());
            }
        }
    }

    /**
     * Launches an internal TopicAsset using the corresponding NavigationItemAsset.
     * <p>
     * If the TopicType is a case study, sets the TopicAsset as a parcelable in the NavigationItemAsset.
     */
    public static void openTopicAsset(@NonNull Context context, @NonNull TopicAsset topicAsset) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("topic");
        navigationItemAsset.setResourceId(topicAsset.getId());
        // Only case studies carry the whole topic along. Others are found by id alone.
        if ("Case Study".equals(topicAsset.getTopicType())) {
            navigationItemAsset.setExtraParcelable(topicAsset);
        }

        Activity activity = Utils.getActivity(context);
        if (activity != null) {
            FragmentFactory.setFragment(activity, navigationItemAsset);
        }
    }

    /**
     * Opens a url in Custom Tabs.
     *
     * @param context Context
     * @param url     Url to open in custom tabs
     */
    public static void openUrlInCustomTabs(Context context, String url) {
        Debug.v("url: %s", url);

        if (context != null && !TextUtils.isEmpty(url)) {
            try {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(context, R.color.primary));

                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(context, Uri.parse(url));
            } catch (Exception e) {
                Debug.e(e);
            }
        }
    }

    /**
     * Parse an ISO8601 formatted string into a Calendar object.
     * <p>
     * Supported ISO8601 formats:
     * <p>
     * yyyy-MM-dd'T'HH:mm:ss
     * yyyy-MM-dd
     * <p>
     * If it fails to parse date, logs it and returns null.
     *
     * @param iso8601 ISO8601 formatted string
     * @return Calendar Object constructed from ISO8601 string
     */
    @Nullable
    public static Calendar parseISO8601StringAsCalendar(@NonNull String iso8601) {
        Calendar result = null;
        try {
            // The full date-time pattern is tried first, then date-only. Input matching neither is
            // logged and gives null.
            Date date = org.apache.commons.lang3.time.DateUtils.parseDate(iso8601, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
            result = org.apache.commons.lang3.time.DateUtils.toCalendar(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Randomizes flashcards without limiting the number of returned objects.
     */
    public static ArrayList<FlashcardAsset> randomizeFlashcards(@NonNull Context context, @NonNull ArrayList<FlashcardAsset> flashcards) {
        return randomizeFlashcards(context, flashcards, 0);
    }

    /**
     * Restores the state of selected answers in a flashcard asset.
     */
    public static void restoreAnswerSelectionFromState(@NonNull FlashcardAsset flashcard) {
        Debug.v();

        FlashcardState flashcardState = flashcard.getFlashcardState();

        if (flashcardState != null && flashcard.getQuestionType() != null) {
            switch (flashcard.getQuestionType()) {
                case "Multiple Choice":
                case "Blank Text Completion":
                case "Single Correct SATA":
                    // Selections are only ever set, never cleared. Answers not found in the saved
                    // ids keep their current state. Other question types are left untouched.
                    for (AnswerAsset answerAsset : flashcard.getAnswers()) {
                        for (int answerId : flashcardState.getAnswerIds()) {
                            if (answerAsset.getId() == answerId) {
                                answerAsset.setSelected(true);
                                break;
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Compresses and Writes a Bitmap to disk at the given fileName string.
     */
    public static boolean saveImage(@NonNull Bitmap bmp, @NonNull String filePath) {
        FileOutputStream out = null;
        boolean result = true;

        try {
            out = new FileOutputStream(filePath);
            boolean hasAlpha = bmp.hasAlpha();
            Debug.v("Bitmap has alpha: %b", hasAlpha);
            if (hasAlpha) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                // Bitmaps with alpha are saved as lossless PNG to keep transparency. Opaque ones
                // are saved as JPEG at quality 90.
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }

            Debug.v("Image Saved to %s", filePath);

        } catch (FileNotFoundException e) {
            result = false;
            e.printStackTrace();
            Debug.e("Image Could not save Image " + filePath);
        } finally {
            // The stream is closed in every case, including after a failed compress.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Takes a screenshot of the device.
     */
    public static boolean saveScreenshot(@NonNull Activity activity, @NonNull String filePath) {
        Debug.v();

        boolean result = false;

        View v = activity.getWindow().getDecorView().getRootView();
        if (v != null) {
            v.setDrawingCacheEnabled(true);
            // The drawing cache belongs to the view and is released when caching is turned off.
            // The bitmap must therefore be written before the next step.
            Bitmap bitmap = v.getDrawingCache();
            if (bitmap != null) {
                result = saveImage(bitmap, filePath);
            }
            v.setDrawingCacheEnabled(false);
        }

        return result;
    }

    /**
     * Set the resource drawable on the ImageView given the String of the drawable.
     *
     * @param context     Context
     * @param imageView   ImageView
     * @param drawableStr Drawable string to look up as resource
     * @return True if drawable is set
     */
    public static boolean setResourceDrawableFromString(@NonNull Context context, @NonNull ImageView imageView, @NonNull String drawableStr) {
        int drawableId = getResourceDrawableFromString(context, drawableStr);
        Debug.v("ResourceId: %s", drawableId);
        if (drawableId != 0) {
            imageView.setImageResource(drawableId);
            return true;
        }

        return false;
    }

    /**
     * Show keyboard.
     *
     * @param context Context
     * @param view    View to show the keyboard from.
     */
    public static void showKeyboard(@NonNull Context context, @NonNull View view) {
        Debug.v();

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Split a list into multiple lists given an integer chunkSize
     *
     * @param list      List to split
     * @param chunkSize Integer specifying size of split
     * @param <T>       Type of object in the list
     * @return List of split lists
     */
    public static <T> ArrayList<List<T>> split(List<T> list, final int chunkSize) {
        ArrayList<List<T>> partitions = new ArrayList<>();
        // chunkSize must be positive, or the loop never ends. Five items with size 2 give [2, 2,
        // 1]. Each part is a subList view of the input, so changing the input's size later
        // invalidates them.
        for (int i = 0; i < list.size(); i += chunkSize) {
            partitions.add(list.subList(i, Math.min(list.size(), i + chunkSize)));
        }
        return partitions;
    }

    /**
     * Attempts to parse an json object String of an Array of int into an int array.
     * <p>
     * Returns empty int array if the parsed result is null.
     * <p>
     * String should be of format: [21,30,25,26,23] with a brackets and comma delimiter.
     */
    public static int[] stringToIntArray(String str) {
        int[] result = new Gson().fromJson(str, int[].class);
        // Gson gives null for null or empty input, and that becomes an empty array. Malformed JSON
        // throws.
        return result == null ? new int[0] : result;
    }

    /**
     * Trims extra whitespaces from a Spanned text and returns the result.
     */
    public static CharSequence trimSpanned(Spanned text) {
        Debug.v(text);

        int start = 0;
        int end = text.length();

        // Empty text is returned as the same object.
        if (end == 0) {
            // 0 length. Return original text as is.
            return text;
        }

        // The text has at least one char here. If it is all whitespace, a plain empty String is
        // returned, not a Spanned.
        while (Character.isWhitespace(text.charAt(start))) {
            start++;
            if (start == end) { // all characters in text are white space
                return ""; // return trimmed result as empty string text
            }
        }

        // This cannot pass start, because the char at start is not whitespace. "  ab \n" becomes
        // "ab", and subSequence keeps the spans.
        while (Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }

        // The spans in the kept range survive.
        return text.subSequence(start, end);
    }

    /**
     * Verify if the image is already stored in external storage
     * and download it if not.
     *
     * @param context  Context
     * @param imageUrl Image Url to download if device is missing it
     */
    public static void verifyImageDownloaded(@NonNull Context context, @Nullable String imageUrl) {
        Debug.v(imageUrl);

        verifyImageDownloaded(context, imageUrl, true);
    }

    /**
     * See {@link #verifyImageDownloaded(Context, String)}.
     * Allows for disabling downloading and simply checking for existence.
     *
     * @param context  Context
     * @param imageUrl Image Url to download if device is missing it
     * @param download Whether or not to download the file if it is missing
     * @return boolean Whether file exists or was downloaded successfully
     */
    public static boolean verifyImageDownloaded(@NonNull Context context, @Nullable String imageUrl, boolean download) {
        Debug.v(imageUrl);

        boolean exists = false;
        if (!TextUtils.isEmpty(imageUrl)) {
            // Only existence in the local cache is checked first. The network is used only on a
            // miss.
            exists = getImagePathIfExists(context, imageUrl, false) != null;

            Debug.v("Image verification (exists: %b, url:%s)", exists, imageUrl);

            // downloadImage runs its request synchronously. With download true, this must
            // therefore run off the main thread.
            if (!exists && download) {
                exists = downloadImage(context, imageUrl);
            }
        }

        return exists;
    }

    /**
     * Randomizes flashcards and returns them grouped by case ids,
     * or by grouping ids if case ids are disabled.
     * <p>
     * If the group id is zero, the flashcard is added back into list in a random order.
     */
    public static ArrayList<FlashcardAsset> randomizeFlashcards(@NonNull Context context, @NonNull ArrayList<FlashcardAsset> flashcards, int limit) {
        Debug.v("limit: %d", limit);

        // This product var decides whether grouping ids or case ids define the groups. The
        // comparator below reads the same flag, so keys and sort order always agree.
        boolean disableCaseIds = AssetHelper.loadProductVar(context, context.getString(R.string.flashcards_disable_case_ids), false);
        Debug.v("disableCaseIds: %b", disableCaseIds);

        ArrayList<FlashcardAsset> randomized = new ArrayList<>();
        if (flashcards != null) {

            ArrayList<FlashcardAsset> mutableFlashcards = new ArrayList<>(flashcards);

            SparseArray<ArrayList<FlashcardAsset>> casesFlashcards = new SparseArray<>();
            // Cards are drawn one at a time at random, so the order in which groups are first
            // seen, and the order inside each ungrouped bucket, is already shuffled. index runs
            // from the list size down to 1, and it is both the draw bound and the source of the
            // unique negative keys below.
            int index = mutableFlashcards.size();
            while (index > 0) {
                FlashcardAsset flashcard = mutableFlashcards.remove(new Random().nextInt(index));

                // the key value used to identify the group
                // if we have disableCaseIds set, we are going to
                // use groupingId to determine question groups instead of caseIds
                int key = disableCaseIds ? flashcard.getGroupingId() : flashcard.getCaseId();
                ArrayList<FlashcardAsset> group;
                if (key == 0) {
                    group = null;

                    // Map each non-case flashcard to an own key
                    key = -index; // assign into a negative key bucket to keep separated
                } else {
                    group = casesFlashcards.get(key);
                }

                group = group == null ? new ArrayList<FlashcardAsset>() : group;
                group.add(flashcard);
                casesFlashcards.put(key, group);

                index--;
            }

            // Buckets are now picked in random order. A whole group is always emitted in one
            // block, so cards of one case stay together. For example, A(case 5, order 2), B(case
            // 5, order 1) and C(no case) give either B, A, C or C, B, A.
            index = casesFlashcards.size();
            while (index > 0) {
                // The bound is read before the decrement, and the chosen key is removed at the end
                // of the pass. The bound therefore always equals the number of buckets left.
                int key = casesFlashcards.keyAt(new Random().nextInt(index--));
                List<FlashcardAsset> casesFlashcardsGroup = casesFlashcards.get(key);

                // Only real groups are sorted. Negative keys hold a single card.
                if (key > 0) {
                    Collections.sort(casesFlashcardsGroup, new Comparator<FlashcardAsset>() {
                        // Every card in a bucket shares the same key, so the first comparison is
                        // always 0 here. The order field decides: case order, or association order
                        // when grouping ids are used.
                        @Override
                        public int compare(FlashcardAsset lhs, FlashcardAsset rhs) {
                            long lKey = disableCaseIds ? lhs.getGroupingId() : lhs.getCaseId();
                            long rKey = disableCaseIds ? rhs.getGroupingId() : rhs.getCaseId();

                            int result = Long.compare(rKey, lKey);
                            if (result == 0) {
                                // Same caseId. Compare by Case Order.
                                long lCaseOrder = disableCaseIds ? lhs.getAssetAssociationOrder() : lhs.getCaseOrder();
                                long rCaseOrder = disableCaseIds ? rhs.getAssetAssociationOrder() : rhs.getCaseOrder();
                                result = Long.compare(lCaseOrder, rCaseOrder);
                            }

                            return result;
                        }
                    });
                }

                randomized.addAll(casesFlashcardsGroup);
                casesFlashcards.remove(key);
            }

            // Show all Cards if limit not set
            if (limit > 0) {
                int resultSize = randomized.size();
                if (resultSize > limit) {
                    randomized = new ArrayList<>(randomized.subList(0, limit));
                }
            }
        }

        return randomized;
    }

    /**
     * Helper class that builds and sends a support email intent.
     */
    public static class SupportEmailIntentBuilder {

        Activity mActivity;
        Intent mSupportEmailIntent;

        /**
         * Creates a new SupportEmailIntentBuilder.
         *
         * @param activity Activity
         */
        public SupportEmailIntentBuilder(@NonNull Activity activity) {
            mActivity = activity;
            // The intent must exist before the calls below, because they all put extras on it.
            mSupportEmailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:" + App.getInstance(activity).getProductEmail()));
            setSubject(activity.getString(R.string.app_feedback, App.getInstance(mActivity).getProductName()));
            setBody(activity.getString(R.string.email_intro, Utils.getAppAndDeviceInfo(activity)));
            // The screenshot is taken while the builder is being made, so it shows the screen as
            // it was before the chooser opens.
            attachScreenshot();
        }

        /**
         * Take a screenshot and attach it to the intent.
         */
        private void attachScreenshot() {
            boolean hasScreenshot = false;
            File cacheDir = mActivity.getCacheDir();
            if (cacheDir != null) {
                // A single cache file is overwritten on each capture.
                hasScreenshot = Utils.saveScreenshot(mActivity, cacheDir.getPath() + "/screenshot");
            }
            // The stream extra is set to null when no screenshot could be saved. The mail is then
            // sent without an attachment.
            mSupportEmailIntent.putExtra(Intent.EXTRA_STREAM, hasScreenshot ? Uri.parse("content://com.gwhizmobile.barrons_nclexrn.cache"
                    + File.separator + "/screenshot") : null);
        }

        /**
         * Sets a body text HTML string.
         *
         * @param html HTML string
         * @return this
         */
        public SupportEmailIntentBuilder setBody(@NonNull String html) {
            mSupportEmailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
            return this;
        }

        /**
         * Sets the subject.
         *
         * @param subject Subject
         * @return this
         */
        public SupportEmailIntentBuilder setSubject(@NonNull String subject) {
            mSupportEmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            return this;
        }

        /**
         * Sets the data Uri of the email intent.
         *
         * @param uri Uri
         * @return this
         */
        public SupportEmailIntentBuilder setUri(@NonNull Uri uri) {
            // This replaces the mailto Uri built in the constructor.
            mSupportEmailIntent.setData(uri);
            return this;
        }

        /**
         * Starts the Email Intent.
         */
        public void startIntent() {
            mActivity.startActivity(Intent.createChooser(mSupportEmailIntent, null));
        }
    }
}
