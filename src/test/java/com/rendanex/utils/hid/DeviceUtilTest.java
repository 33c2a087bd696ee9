/*
 * Checks DeviceUtil's device identity against Robolectric's fake device. The local id is an MD5
 * over DeviceInfo fields, and the backup id survives through shared preferences and a storage
 * file. The ticket stays fixed until it is refreshed, and the device-info JSON flattens into a
 * pipe-separated line. The last test sends the launch report to a local TestServer and reads the
 * signed query back from the recorded request line.
 */
package com.rendanex.utils.hid;

import static com.rendanex.TestLogs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.rendanex.TestServer;
import com.rendanex.utils.tool.MD5;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Empties the preferences file named here, so the next DeviceUtil has to recover its id from
     * the storage file or make a new one.
     */
    private void clearPreferences() {
        context.getSharedPreferences("sp_hrg_device_hid", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void localIdIsTheMd5OfTheDeviceFields() {
        // Pins MD5.encode to the standard MD5 of "abc" in lowercase hex before the local id is
        // compared with its output.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.encode("abc"));
        DeviceInfo info = new DeviceInfo(context);
        // The fields are joined with no separator, in the order IMEI, Android id, MAC, brand,
        // model, serial; the local id must be the MD5 of exactly that string.
        String fields = info.getIMEI() + info.getAndroidId() + info.getMacAddress() + info.getBrand()
                + info.getModel() + info.getSerial();
        assertEquals(MD5.encode(fields), new DeviceUtil(context).getLocalID());
    }

    @Test
    public void idsSurviveThroughPreferencesAndTheStorageFile() {
        String backupId = new DeviceUtil(context).getBackupId();
        // The pattern accepts a 17-digit number whose first digit is not zero.
        assertTrue(backupId, backupId.matches("[1-9]\\d{3}\\d{13}"));
        assertEquals(backupId, new DeviceUtil(context).getBackupId());
        clearPreferences();
        // Preferences are empty here, yet the same id comes back, so it must have been read from
        // the storage file.
        assertEquals(backupId, new DeviceUtil(context).getBackupId());
        clearPreferences();
        // Without the storage permission the file is not read, and a new id is made.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .requestedPermissions = new String[]{Manifest.permission.INTERNET};
        assertNotEquals(backupId, new DeviceUtil(context).getBackupId());
        // Each read of the storage file closes it.
        String file = new File(context.getCacheDir(), "id").getPath();
        Utils.writeToStorage(file, backupId);
        // Counts this process's open file descriptors before the loop; 100 reads that each leaked
        // one would raise the count by at least 100, while the margin of 50 leaves room for
        // unrelated descriptors.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            assertEquals(backupId, Utils.readFromStorage(file));
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
    }

    @Test
    public void ticketStaysUntilRefreshed() {
        DeviceUtil util = new DeviceUtil(context);
        String ticket = util.getTicket();
        assertTrue(ticket.matches("[0-9a-f]{32}"));
        assertEquals(ticket, util.getTicket());
        util.refreshTicket();
        assertNotEquals(ticket, util.getTicket());
    }

    @Test
    public void deviceInfoCarriesTheFields() throws Exception {
        DeviceUtil util = new DeviceUtil(context);
        JSONObject info = new JSONObject(util.getDeviceInfo());
        assertEquals(util.getLocalID(), info.getString("localid"));
        assertEquals(Build.BRAND, info.getString("brand"));
        // Robolectric's device gives no IMEI, so the field holds "-1".
        assertEquals("-1", info.getString("imei"));
        // The flat line is the backup id, five "-1" fields, then MAC, Android id, brand, model and
        // serial, all joined with "|".
        assertEquals(util.getBackupId() + "|-1|-1|-1|-1|-1|" + info.getString("macaddress") + "|"
                + info.getString("androidid") + "|" + Build.BRAND + "|" + Build.MODEL + "|" + info.getString("serial"),
                util.jsonToString(util.getDeviceInfo()));
        // Input that is not JSON yields an empty string rather than an exception.
        assertEquals("", util.jsonToString("not json"));
        // Wi-Fi off: no MAC address
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // A null MAC in the connection info stands for Wi-Fi being off, and the device info must
        // then carry "-1".
        shadowOf(wifi).setMacAddress(null);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("-1", new JSONObject(new DeviceUtil(context).getDeviceInfo()).getString("macaddress"));
    }

    @Test
    public void launchReportSendsTheSignedQuery() throws Exception {
        final TestServer server = new TestServer(0, 200, "ok");
        try {
            DeviceUtil util = new DeviceUtil(context);
            util.launchReport("7", server.url("/launch"));
            // launchReport returns before the request arrives, so the test polls until the server
            // has recorded one.
            await(() -> !server.requests.isEmpty());
            // A recorded line begins with the method and then the path with its query, separated
            // by a space; the second token is parsed as a URI.
            Uri report = Uri.parse(server.requests.get(0).split(" ")[1]);
            assertEquals("/launch", report.getPath());
            assertEquals("1", report.getQueryParameter("stat_type"));
            assertEquals("7", report.getQueryParameter("platform"));
            assertEquals("1|1|-1|0", report.getQueryParameter("stat_info"));
            // The sign matches a fixed value although the time field differs on every run, so the
            // time cannot be among the signed inputs.
            assertEquals("0e26d6b16ffeccbdc605e09ae3d2cc98", report.getQueryParameter("sign"));
            for (String unknown : new String[]{"uid", "pid", "svrid", "hid"}) {
                assertEquals("-1", report.getQueryParameter(unknown));
            }
            assertEquals(util.getLocalID(), report.getQueryParameter("localid"));
            assertEquals(util.getTicket(), report.getQueryParameter("ticket"));
            assertTrue(report.getQueryParameter("time").matches("\\d{14}"));
            assertEquals(util.jsonToString(util.getDeviceInfo()), report.getQueryParameter("device_info"));
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            server.stop();
        }
    }
}
