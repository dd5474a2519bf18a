/*
 * Keeps this device's identifier in preferences, turns it into versioned API paths, and reports
 * how the system currently allows this app's notifications. The id is always read through
 * getDeviceId, which first moves any copy found in the default shared preferences into
 * getPreferences(), so every path builder and hasDeviceId sees the moved value. Each path method
 * returns null until a non-empty id is stored.
 */
package app.carnival.device;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DeviceStore extends BaseStore {

    public Map<String, Handler<?>> handlers = new HashMap<>();
    /**
     * Read once when the store is constructed; later changes to Config's loggingDisabled flag do
     * not reach this field.
     */
    @NonNull public Boolean logEnabled = !Config.getInstance().loggingDisabled;

    public String pushToken;
    public String appKey;

    public @Nullable String messagePath(String messageId) {
        if (!hasDeviceId()) {
            return null;
        }
        return String.format("/v%s/devices/%s/messages/%s.json", "7", getDeviceId(), messageId);
    }

    public void saveDeviceId(String deviceId) {
        // The key carries Config's keySuffix, so stores with different suffixes keep separate ids;
        // apply() writes asynchronously.
        getPreferences().edit().putString("CARNIVAL_KEY_DEVICE_ID" + Config.getInstance().keySuffix, deviceId).apply();
    }

    @SuppressWarnings("deprecation") public @Nullable String getDeviceId() {
        // A non-empty id in the default shared preferences is copied to getPreferences() and then
        // removed there, so later calls find nothing here and read only the new location.
        String oldDeviceId = PreferenceManager.getDefaultSharedPreferences(BaseStore.getContext()).getString("CARNIVAL_KEY_DEVICE_ID" + Config.getInstance().keySuffix, null);
        if (!TextUtils.isEmpty(oldDeviceId)) {
            saveDeviceId(oldDeviceId);
            PreferenceManager.getDefaultSharedPreferences(BaseStore.getContext()).edit().remove("CARNIVAL_KEY_DEVICE_ID" + Config.getInstance().keySuffix).apply();
        }
        return getPreferences().getString("CARNIVAL_KEY_DEVICE_ID" + Config.getInstance().keySuffix, null);
    }

    /**
     * Returns 0 when notifications are blocked, 1 when they are enabled (or no context is available)
     * and 2 when they are enabled but every channel has at most minimal importance.
     */
    public int getNotificationStatus() {
        Context context = BaseStore.getContext();
        if (context == null) {
            return 1;
        }
        int enabledStatus = 1;
        // Channel checks exist only from Android O; on older versions the status stays 1 unless
        // notifications are off app-wide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            List<NotificationChannel> notificationChannels = notificationManager != null ? notificationManager.getNotificationChannels() : null;
            // An empty or missing channel list leaves the status at 1.
            if (notificationChannels != null && notificationChannels.size() > 0) {
                boolean allChannelsMinImportance = true;
                boolean allChannelsNone = true;
                for (NotificationChannel notificationChannel : notificationChannels) {
                    // Importance 0 is NONE and 1 is MIN; two channels at 1 leave allChannelsNone
                    // false and allChannelsMinImportance true, giving 2.
                    if (notificationChannel.getImportance() > 0)
                        allChannelsNone = false;
                    if (notificationChannel.getImportance() > 1)
                        allChannelsMinImportance = false;
                }
                if (allChannelsNone)
                    return 0;
                if (allChannelsMinImportance)
                    enabledStatus = 2;
            }
        }
        // The app-wide switch overrides the channel result: even a status of 2 becomes 0 when
        // notifications are disabled.
        return NotificationManagerCompat.from(context).areNotificationsEnabled() ? enabledStatus : 0;
    }

    public String getToken() {
        // Unlike the device id, this key has no keySuffix.
        return getPreferences().getString("CARNIVAL_KEY_TOKEN", null);
    }

    public boolean hasDeviceId() {
        return !TextUtils.isEmpty(getDeviceId());
    }

    /**
     * Returns path for device
     * @return path for device
     */
    public @Nullable String getDevicePath() {
        boolean hasDeviceId = hasDeviceId();
        if (!hasDeviceId) {
            return null;
        }
        // For id "abc" this yields "/v7/devices/abc.json"; hasDeviceId and getDeviceId each read
        // preferences, so the id is looked up twice.
        return String.format("/v%s/devices/%s.json", "7", getDeviceId());
    }

    public @Nullable String getVarsPath() {
        if (!hasDeviceId()) {
            return null;
        }
        return String.format("/v%s/devices/%s/vars", "7", getDeviceId());
    }

    @SuppressLint("StaticFieldLeak") @Nullable public static DeviceStore instance;
}
