/*
 * Walks PermissionUtil's request flow. A builder collects permissions, a usage text, a forced flag
 * and a callback, and request() either answers at once when all are granted or starts
 * PermissionActivity. The tests then play the user on that screen by clicking its continue and
 * cancel views and by passing the system's answer straight to onRequestPermissionsResult. A
 * permission counts as granted when it is listed in the package's requestedPermissions, which the
 * tests edit to change the outcome.
 */
package com.rendanex.utils.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Every value the callback receives, in order; tests count it to check that each request is
     * answered exactly once.
     */
    private final List<Boolean> results = new ArrayList<>();

    /** Asks for the camera (not in the manifest) and opens the screen that the request started. */
    private PermissionActivity request(boolean forced) {
        return requestScreen(forced).get();
    }

    /**
     * Builds a camera request with the usage text "拍照需要" and checks that it started
     * PermissionActivity. It then creates that screen from the same intent and returns the
     * controller, so a test can recreate the screen.
     */
    private ActivityController<PermissionActivity> requestScreen(boolean forced) {
        PermissionUtil.Builder(caller).add(Manifest.permission.CAMERA).setUsage("拍照需要")
                .setForced(forced).setCallback(results::add).build().request();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup();
    }

    private static String text(PermissionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(PermissionActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Passes the camera answer directly with request code 10000, in place of a system dialog.
     */
    private void answer(PermissionActivity activity, int result) {
        activity.onRequestPermissionsResult(10000, new String[]{Manifest.permission.CAMERA}, new int[]{result});
    }

    @Test
    public void grantedPermissionsAnswerAtOnce() {
        // RECORD_AUDIO already counts as granted, so the callback gets true before request()
        // returns and no screen starts.
        PermissionUtil.Builder(caller).add(Manifest.permission.RECORD_AUDIO).setCallback(results::add).build().request();
        assertEquals(1, results.size());
        assertTrue(results.get(0));
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void continueAsksThenGrantReportsTrue() {
        PermissionActivity activity = request(false);
        // The description is the usage text and the ask tip joined by a newline; the list shows
        // the camera group's label "相机".
        assertEquals("拍照需要\n" + context.getString(R.string.hrg_permission_tips_ask),
                text(activity, R.id.hrg_permission_tv_description));
        assertEquals("相机", text(activity, R.id.hrg_permission_tv_permissions));
        click(activity, R.id.hrg_permission_tv_continue);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Granting the camera in the package before the answer lets the screen's own check agree
        // with the result it is handed.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .requestedPermissions = new String[]{Manifest.permission.CAMERA};
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(context.getString(R.string.hrg_permission_tips_success), text(activity, R.id.hrg_permission_tv_description));
        // After success only continue is left; pressing it reports true and closes the screen.
        assertEquals(View.GONE, activity.findViewById(R.id.hrg_permission_tv_cancel).getVisibility());
        click(activity, R.id.hrg_permission_tv_continue);
        assertEquals(1, results.size());
        assertTrue(results.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void denialWithoutRationaleLeadsToSettings() {
        PermissionActivity activity = request(false);
        // Robolectric reports no rationale to show by default, so this denial switches the screen
        // to the settings tip.
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("拍照需要\n" + context.getString(R.string.hrg_permission_tips_settings),
                text(activity, R.id.hrg_permission_tv_description));
        click(activity, R.id.hrg_permission_tv_continue);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app through a package: URI.
        assertEquals("package:" + context.getPackageName(), settings.getDataString());
    }

    @Test
    public void cancelReportsFalseOrWarnsWhenForced() {
        PermissionActivity forced = request(true);
        // Cancelling a forced request shows the forced tip, reports nothing and keeps the screen
        // open.
        click(forced, R.id.hrg_permission_tv_cancel);
        assertEquals("拍照需要\n" + context.getString(R.string.hrg_permission_tips_forced),
                text(forced, R.id.hrg_permission_tv_description));
        assertTrue(results.isEmpty());
        assertFalse(forced.isFinishing());

        PermissionActivity optional = request(false);
        click(optional, R.id.hrg_permission_tv_cancel);
        assertEquals(1, results.size());
        assertFalse(results.get(0));
        assertTrue(optional.isFinishing());

        // A rotated screen still answers.
        ActivityController<PermissionActivity> rotated = requestScreen(false).recreate();
        click(rotated.get(), R.id.hrg_permission_tv_cancel);
        assertEquals(2, results.size());
    }

    @Test
    public void groupsAndGrantRules() {
        assertEquals("短信", PermissionUtil.getGroup(context, Manifest.permission.READ_SMS));
        // PermissionUtil and Permission resolve groups the same way: READ_SMS maps to "短信" and
        // WRITE_EXTERNAL_STORAGE to "存储".
        assertEquals("存储", new Permission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, State.GRANTED).getGroup());
        // INTERNET belongs to no labelled group, so its group is an empty string.
        assertEquals("", PermissionUtil.getGroup(context, Manifest.permission.INTERNET));
        // With no permissions given there is nothing to deny, so the answer is true.
        assertTrue(PermissionUtil.areGranted(context));
        assertTrue(PermissionUtil.areGranted(context, Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO));
        assertFalse(PermissionUtil.areGranted(context, Manifest.permission.INTERNET, Manifest.permission.CAMERA));
        // A null context or an empty permission name counts as not granted.
        assertFalse(PermissionUtil.isGranted(null, Manifest.permission.INTERNET));
        assertFalse(PermissionUtil.isGranted(context, ""));
    }
}
