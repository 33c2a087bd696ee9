package com.rendanex.channels.bridge;

import static com.rendanex.TestLogs.await;
import static com.rendanex.TestLogs.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.rendanex.TestServer;
import com.rendanex.utils.tool.MD5;
import com.supersdk.presenter.SuperHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private GameServer gameServer;
    private ActivityController<Bridge> controller;
    private Bridge bridge;

    @Before
    public void setUp() throws Exception {
        gameServer = GameServer.start(RuntimeEnvironment.getApplication());
        SuperHelper.setPaid(false);
        controller = Robolectric.buildActivity(Bridge.class).setup();
        bridge = controller.get();
        // Runs whatever the launch posted to the main looper before the test body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Logs the SDK user out, so a login made in one test does not carry over into the next.
        SuperHelper.geApi().userLogout();
        gameServer.stop();
    }

    /** The message that reached the Unity stand-in for the callback method. */
    private static String unity(String method) throws Exception {
        // Waits for "CallbackObject <method> " and returns what follows it, so "CallbackObject
        // OnSdkCheckEnter 0" gives "0". It always finds the first such message, so a second
        // callback for the same method in one test must be awaited another way.
        return await("Unity", "CallbackObject " + method + " ").substring(("CallbackObject " + method + " ").length());
    }

    private void login() throws Exception {
        bridge.SdkLogin();
        // Waiting for the result ensures later calls run in the signed-in state.
        unity("OnSdkLoginResult");
    }

    @Test
    public void launchReportsToTheServerInitsAndAsksForTheMicrophone() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BridgeApplication);
        assertTrue(messages("qipa").contains("Bugly init over"));
        assertTrue(messages("Tracking").contains("init trackingkey __default__"));
        // data is itself a JSON string nested inside the outer object, hence the doubled escaping.
        assertEquals("{\"code\":0,\"data\":\"{\\\"msg\\\":\\\"Init succeeded!\\\"}\"}", unity("OnSdkInitResult"));
        // Launching is expected to request the microphone permission.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(bridge).getLastRequestedPermission().requestedPermissions[0]);
        // Requests are recorded on the server's thread, so the test waits for the first one.
        await(() -> !gameServer.requests().isEmpty());
        String report = gameServer.requests().get(0);
        assertTrue(report, report.startsWith("GET /launch?"));
        // %7C is the URL encoding of '|', so stat_info reads 1|1|-1|0. sign is expected to equal
        // MD5.encode of the string shown.
        for (String field : new String[]{"stat_type=1", "platform=1", "stat_info=1%7C1%7C-1%7C0",
                "sign=" + MD5.encode("111|1|-1|0"), "localid=" + bridge.GetLocalID(), "ticket=" + bridge.GetTicket()}) {
            assertTrue(field, report.contains(field));
        }
    }

    @Test
    public void loginIsCheckedByTheServer() throws Exception {
        bridge.SdkLogin();
        JSONObject login = new JSONObject(unity("OnSdkLoginResult"));
        assertEquals(0, login.getInt("code"));
        JSONObject data = new JSONObject(login.getString("data"));
        assertTrue(data.getString("uid").startsWith("guest"));
        assertFalse(data.getString("sid").isEmpty());
        // Request 0 is the launch report, so the auth call is at index 1.
        String auth = gameServer.requests().get(1);
        assertTrue(auth, auth.startsWith("POST /auth {\"userid\":\"" + data.getString("uid") + "\", \"sessionid\":\""
                + data.getString("sid") + "\", \"localid\":\"" + bridge.GetLocalID() + "\"}"));
        assertTrue(messages("Tracking").contains("login " + data.getString("uid")));
    }

    @Test
    public void refusedDeviceGetsToastAndLoginFailure() throws Exception {
        gameServer.stop();
        // Listens on port 18765 in place of the stopped game server and answers every request with
        // code -100.
        TestServer refusing = new TestServer(18765, 200, "{\"code\":-100}");
        try {
            bridge.SdkLogin();
            assertEquals("{\"code\":-3,\"data\":\"{\\\"msg\\\":\\\"Login failed!\\\"}\"}", unity("OnSdkLoginResult"));
            // The toast is shown through the main looper, so it is idled before the toast is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("您的设备不兼容，无法进入游戏", ShadowToast.getTextOfLatestToast());
        } finally {
            refusing.stop();
            // Restarted so tearDown has a running server to stop.
            gameServer = GameServer.start(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void failedAuthRequestGivesLoginFailure() throws Exception {
        gameServer.stop();
        // With no server listening the auth request fails, which must give the same -3 result as a
        // refusal.
        bridge.SdkLogin();
        assertEquals("{\"code\":-3,\"data\":\"{\\\"msg\\\":\\\"Login failed!\\\"}\"}", unity("OnSdkLoginResult"));
    }

    @Test
    public void checkEnterAnswersWhetherSignedIn() throws Exception {
        bridge.checkEnter("s1", "Server 1");
        // Before login the answer is "0".
        assertEquals("0", unity("OnSdkCheckEnter"));
        login();
        bridge.checkEnter("s1", "Server 1");
        // unity() would return the earlier "0" again, so the test waits for the exact "1" message
        // instead.
        await(() -> messages("Unity").contains("CallbackObject OnSdkCheckEnter 1"));
    }

    private void submit(int gameEvent, String level) {
        // gameEvent 0, 1 and 2 are expected to produce the createrole, enterserver and levelup
        // reports checked below.
        bridge.SubmitPlayerInfoEx("1", "r1", "Hero", level, "0", "10", "s1", "Server 1", "", "",
                100, 200, 300, gameEvent, "999", "50");
    }

    @Test
    public void roleReportsReachTheSdkAndTracking() throws Exception {
        // The non-Ex report, made before checkEnter, must not reach the SDK as setData.
        bridge.SubmitPlayerInfo("1", "r1", "Hero", "", "0", "10", "s1", "Server 1", "", "", 1, 2, 3, 0);
        assertTrue(messages("SuperSDK").stream().noneMatch(m -> m.startsWith("setData")));
        bridge.checkEnter("s1", "Server 1");
        submit(0, "1");
        submit(1, "1");
        submit(2, "5");
        List<String> reports = messages("SuperSDK");
        // removeIf works on the copy returned by messages, not on the log itself.
        reports.removeIf(m -> !m.startsWith("setData"));
        assertEquals(3, reports.size());
        assertTrue(reports.get(0), reports.get(0).startsWith("setData role_type=createrole service_id=s1 service_name=Server 1 role_id=r1 role_name=Hero role_level=1 power_value=999 money=50 vip=1"));
        assertTrue(reports.get(1).startsWith("setData role_type=enterserver"));
        assertTrue(reports.get(2).startsWith("setData role_type=levelup"));
        List<String> events = messages("Tracking");
        events.removeIf(m -> !m.startsWith("event"));
        // Of the three reports, only these two Tracking events are expected.
        assertEquals(java.util.Arrays.asList("event event_2", "event event_5"), events);
    }

    @Test
    public void orderIsTrackedAndPaidThroughTheSdk() throws Exception {
        // This submit sets role r1, which the pay message below is expected to carry.
        submit(1, "3");
        bridge.SdkOrderGoods("o1", 600, "p1", 2, "Gems", "");
        // An amount of 600 with count 2 is expected to reach the SDK as money=6.0 and count=1.
        await("SuperSDK", "pay game_order_sn=o1 good_id=p1 good_name=Gems count=1 money=6.0 role_id=r1");
        assertTrue(messages("Tracking").contains("order o1 CNY 6.0"));
        // While SuperHelper is unpaid, the channel logs a failed payment.
        assertTrue(messages("qipa").contains("pay defeat"));
        // Once paid, a Tracking payment event follows the order.
        SuperHelper.setPaid(true);
        bridge.SdkOrderGoods("o2", 600, "p1", 2, "Gems", "");
        assertEquals("payment o2 CNY qipa 6.0", await("Tracking", "payment"));
    }

    @Test
    public void extendMethodsOpenTheStores() throws Exception {
        bridge.callExtendMethod("openGMShop", "");
        assertEquals("1", unity("OnSdkOpenGameShop"));
        bridge.callExtendMethod("openGMSuperDiscount", "");
        assertEquals("1", unity("OnSdkOpenSuperDiscount"));
        bridge.callExtendMethod("openRecourceShop", "");
        // No Unity callback is expected for either call; the resource shop opens through GMHelper
        // only.
        bridge.callExtendMethod("PurchaseSuccess", "");
        // The store openings are posted to the main looper, so it is idled before reading
        // GMHelper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("openGMStore GMStore", "openGMStore SuperDiscount", "openGMStore ResourcesStore"),
                messages("GMHelper"));
        assertTrue(messages("Unity").stream().noneMatch(m -> m.contains("OnSdkOpenResourceShop")));
    }

    @Test
    public void logoutFromTheGameAndFromTheSdk() throws Exception {
        login();
        bridge.SdkLogout();
        assertEquals("{\"code\":0,\"data\":\"{\\\"msg\\\":\\\"Logout succeeded!\\\"}\"}", unity("OnSdkLogout"));
        bridge.checkEnter("s1", "Server 1");
        assertEquals("0", unity("OnSdkCheckEnter"));
        login();
        // Logging out from the SDK side must also reach Unity, giving two logout callbacks in
        // total.
        SuperHelper.geApi().userLogout();
        await(() -> Collections.frequency(messages("Unity"),
                "CallbackObject OnSdkLogout {\"code\":0,\"data\":\"{\\\"msg\\\":\\\"Logout succeeded!\\\"}\"}") == 2);
    }

    @Test
    public void exitCancelledKeepsTheGame() throws Exception {
        bridge.SdkExit();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // BUTTON_NEGATIVE is Cancel.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages("qipa").contains("exit cancel"));
        assertFalse(bridge.isFinishing());
        bridge.onBackPressed();
        // A back press must open a new exit dialog rather than reuse the closed one.
        assertNotEquals(dialog, ShadowAlertDialog.getLatestDialog());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exitConfirmedFinishesAndEndsTheProcess() throws Exception {
        bridge.SdkExit();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        SecurityManager old = System.getSecurityManager();
        // checkExit throws, so System.exit cannot end the test JVM and its status shows up in the
        // exception message. checkPermission allows everything else, including restoring the old
        // manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // fail throws AssertionError, which the SecurityException catch below does not catch,
            // so a missing exit fails the test.
            fail("the process should end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        assertTrue(bridge.isFinishing());
        // The Tracking log must show an app-duration event, whether the exit succeeded or not.
        assertTrue(messages("Tracking").stream().filter(m -> m.startsWith("appDuration")).count() >= 1);
    }

    @Test
    public void capabilityAndSettingQueries() {
        assertTrue(bridge.HasLogout());
        assertTrue(bridge.SdkHasExit());
        assertFalse(bridge.SdkHasPlayerCenter());
        assertFalse(bridge.SdkHasForum());
        assertFalse(bridge.SdkHasLogoutInPlayerCenter());
        assertFalse(bridge.ShouldUseDefaultUpgradingDialog());
        assertEquals(1, bridge.SdkGetChannelType());
        assertEquals(1, bridge.SdkGetSdkType());
        assertEquals(-1, bridge.GetSubChannelId());
        assertEquals(-1, bridge.GetEnv());
    }

    @Test
    public void deviceIdsSurviveANewLaunch() throws Exception {
        String localId = bridge.GetLocalID();
        // 32 lowercase hex characters, the same shape as MD5.encode's output.
        assertTrue(localId.matches("[0-9a-f]{32}"));
        String ticket = bridge.GetTicket();
        // The ticket stays the same until RefreshTicket is called.
        assertEquals(ticket, bridge.GetTicket());
        bridge.RefreshTicket();
        assertNotEquals(ticket, bridge.GetTicket());
        assertEquals(localId, new JSONObject(bridge.GetDeviceInfo()).getString("localid"));
        // With ANDROID_ID set, GetUniqueDeviceId is expected to return it unchanged.
        Settings.Secure.putString(bridge.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", bridge.GetUniqueDeviceId());
        Bridge second = Robolectric.buildActivity(Bridge.class).setup().get();
        // A second launch keeps the same local id, so the id must outlive the activity.
        assertEquals(localId, second.GetLocalID());
    }

    @Test
    public void cutoutHeightFollowsTheInsets() {
        assertEquals(0, bridge.GetCutOutHeight());
        // Safe insets are (left 0, top 0, right 88, bottom 0). FillScreenToCutOutArea takes
        // max(top, left, right) = 88.
        DisplayCutout cutout = new DisplayCutout(new Rect(0, 0, 88, 0), Collections.singletonList(new Rect(0, 0, 88, 200)));
        bridge.getWindow().getDecorView().dispatchApplyWindowInsets(
                new WindowInsets.Builder().setDisplayCutout(cutout).build());
        assertEquals(88, bridge.GetCutOutHeight());
    }

    @Test
    public void lifecycleReachesTheSdk() {
        Bundle state = new Bundle();
        // The order pause, save, stop, restart, start follows the real lifecycle; each hook must
        // reach the SDK.
        controller.pause().saveInstanceState(state).stop().restart().start();
        bridge.onRestoreInstanceState(state);
        controller.resume().newIntent(new Intent());
        // 0 is PackageManager.PERMISSION_GRANTED.
        bridge.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        bridge.onActivityResult(1, Activity.RESULT_OK, null);
        Configuration config = new Configuration(bridge.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A new orientation triggers the configuration change that the SDK must receive.
        controller.configurationChange(config);
        controller.destroy();
        List<String> calls = messages("SuperSDK");
        for (String call : new String[]{"activity_pause", "activity_save_instance_state", "activity_stop",
                "activity_restart", "activity_restore_instance_state", "activity_newIntent",
                "activity_RequestPermissionsResult", "activity_Result", "activity_configurationChanged",
                "activity_destroy"}) {
            assertTrue(call, calls.contains(call));
        }
    }
}
