/*
 * Checks the Reyun singleton through the lines it logs under the "Tracking" tag. init logs its key
 * with "__default__", and trackEvent logs each event name after mapping it. setInfo first requests
 * the phone-state permission through PermissionActivity and runs init only after the grant and a
 * press on continue. Each test uses its own key, so its init line can be told apart.
 */
package com.rendanex.utils.reyun;

import static com.rendanex.TestLogs.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rendanex.utils.permission.PermissionActivity;
import com.rendanex.utils.permission.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReyunTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void initMapsEventNames() {
        Reyun.getInstance().init(context, "key1");
        assertTrue(messages("Tracking").contains("init key1 __default__"));
        // Names are mapped before logging: "create_role" becomes "event_2" and "10" becomes
        // "event_6", while "boss" has no mapping and is logged unchanged.
        Reyun.getInstance().trackEvent("create_role");
        Reyun.getInstance().trackEvent("10");
        Reyun.getInstance().trackEvent("boss");
        assertTrue(messages("Tracking").containsAll(java.util.Arrays.asList("event event_2", "event event_6", "event boss")));
    }

    @Test
    public void setInfoStartsTrackingOncePhoneStateIsGranted() {
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // With no requested permissions, phone state counts as not granted, so setInfo must start
        // the permission screen instead of running init.
        info.requestedPermissions = new String[0];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Reyun.getInstance().setInfo(activity, context, "key2");
        assertFalse(messages("Tracking").contains("init key2 __default__"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        // Phone state is granted before the answer, so the screen's own check agrees with it.
        info.requestedPermissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        screen.onRequestPermissionsResult(10000, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        screen.findViewById(R.id.hrg_permission_tv_continue).performClick();
        // A count of exactly one shows that init ran after the grant and did not run a second
        // time.
        assertEquals(1, java.util.Collections.frequency(messages("Tracking"), "init key2 __default__"));
    }
}
