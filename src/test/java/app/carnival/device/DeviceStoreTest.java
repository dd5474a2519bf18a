/*
 * Robolectric tests of DeviceStore covering three things: saving a device id and the API paths
 * built from it, moving an id kept in default shared preferences under a suffixed key, and mapping
 * notification channel importance to a status number. setUp gives BaseStore the application
 * context and sets the key suffix to "_app" before each test builds its store.
 */
package app.carnival.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceStoreTest {

    private Application mContext;
    private DeviceStore mStore;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        BaseStore.setContext(mContext);
        // The suffix ends the old preference key, as "CARNIVAL_KEY_DEVICE_ID_app" in the second
        // test shows.
        Config.getInstance().keySuffix = "_app";
        mStore = new DeviceStore();
    }

    @Test
    public void savesDeviceIdAndBuildsItsApiPaths() {
        // There is no device path until an id is saved.
        assertNull(mStore.getDevicePath());
        mStore.saveDeviceId("d42");
        assertEquals("d42", mStore.getDeviceId());
        assertEquals("/v7/devices/d42.json", mStore.getDevicePath());
        assertEquals("/v7/devices/d42/messages/m1.json", mStore.messagePath("m1"));
        assertEquals("/v7/devices/d42/vars", mStore.getVarsPath());
    }

    @Test
    public void movesAnOldDeviceIdIntoItsOwnStore() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("CARNIVAL_KEY_DEVICE_ID_app", "old").apply();
        // The first read returns the old value and removes the old key.
        assertEquals("old", mStore.getDeviceId());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mContext).contains("CARNIVAL_KEY_DEVICE_ID_app"));
        // A second read still returns the id after the old key is gone, so the id was kept
        // elsewhere.
        assertEquals("old", mStore.getDeviceId());
        // the default, empty key suffix
        Config.getInstance().keySuffix = "";
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("CARNIVAL_KEY_DEVICE_ID", "older").apply();
        // With an empty suffix the bare key is read and moved in the same way.
        assertEquals("older", mStore.getDeviceId());
        assertEquals("older", mStore.getDeviceId());
    }

    @Test
    public void notificationStatusFollowsTheChannels() {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no channels the status is 1.
        assertEquals(1, mStore.getNotificationStatus());
        manager.createNotificationChannel(new NotificationChannel("quiet", "Quiet", NotificationManager.IMPORTANCE_MIN));
        // A minimum-importance channel gives 2.
        assertEquals(2, mStore.getNotificationStatus());
        // Deleted so that only the blocked channel remains, which gives 0.
        manager.deleteNotificationChannel("quiet");
        manager.createNotificationChannel(new NotificationChannel("off", "Off", NotificationManager.IMPORTANCE_NONE));
        assertEquals(0, mStore.getNotificationStatus());
    }
}
