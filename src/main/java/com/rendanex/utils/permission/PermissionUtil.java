/*
 * Collects the permissions to request, a usage text, a forced flag and a callback through a
 * builder, then either answers at once or opens PermissionActivity to ask the user. build copies
 * the settings into a new instance but stores the callback in a static field that the activity
 * reads and clears. A flow must therefore be built and requested before another build. request
 * checks every permission first, and if all are granted it calls the callback with true without
 * starting the activity. The static helpers map permission names to display group names and test
 * grants against the app's own package.
 */
package com.rendanex.utils.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请工具
 * 建造者模式{@link Builder}
 */
public class PermissionUtil {

    private static final String TAG = "PermissionUtil";

    private Context context;
    private List<String> permissions;
    private String usage;
    private boolean isForced;

    /**
     * One static callback for all instances: build() overwrites it, so only the most recent build
     * gets results. PermissionActivity clears it once it has answered.
     */
    static Callback callback;

    private PermissionUtil() {
    }

    /**
     * Static factory named like the class, so calls read PermissionUtil.Builder(context).add(...).
     * With the constructor private, it is the only way to get a Builder.
     */
    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    /**
     * 授权逻辑
     */
    public void request() {
        // A null context throws. An empty list only logs and returns, so the callback is not
        // called and stays stored.
        if (context == null) {
            throw new RuntimeException("Request permission failed, context is null.");
        }
        if (permissions == null || permissions.size() == 0) {
            Log.e(TAG, "Request permission failed, no permission need to be request.");
            return;
        }

        boolean isAllGranted = true;
        for (String permission : permissions) {
            // Stops at the first permission that is not yet granted, since one is enough to need
            // the activity.
            if (!isGranted(context, permission)) {
                isAllGranted = false;
                break;
            }
        }
        if (isAllGranted) {
            // Permission has been granted, no need to request permission.
            Log.d(TAG, "No need to request permissions, all permissions were granted.");
            // The answer is given synchronously here, and unlike in PermissionActivity the static
            // callback is not cleared.
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        // The extras use the activity's own keys, and the forced flag and usage text reach the
        // activity only through this intent.
        String[] permissionArray = permissions.toArray(new String[permissions.size()]);
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PermissionActivity.PERMISSIONS, permissionArray);
        intent.putExtra(PermissionActivity.USAGE, usage);
        intent.putExtra(PermissionActivity.FORCED, isForced);
        context.startActivity(intent);
    }


    public interface Callback {
        void onResult(boolean granted);
    }

    public static class Builder {
        private Context context;
        private List<String> permissions;
        private String usage;
        private boolean isForced;
        private Callback callback;

        private Builder(Context context) {
            this.context = context;
            // build hands this same list to the new instance, so adding after build also changes
            // what that instance requests.
            permissions = new ArrayList<>();
            isForced = false;
        }

        /**
         * 添加权限
         * 本类中没有对分组进行过滤。
         *
         * @param permission 权限
         * @return Builder
         */
        public Builder add(@NonNull String permission) {
            permissions.add(permission);
            return this;
        }

        public Builder setUsage(String usage) {
            this.usage = usage;
            return this;
        }

        public Builder setUsage(@StringRes int usageResId) {
            // The string is resolved right away from the builder's context.
            this.usage = context.getString(usageResId);
            return this;
        }

        /**
         * Force to open the permission
         *
         * @param isForced true:Must open | false:not necessary
         * @return Builder
         */
        public Builder setForced(boolean isForced) {
            this.isForced = isForced;
            return this;
        }

        /**
         * Need to set up a callback if you need to know the results of your authorization
         */
        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public PermissionUtil build() {
            PermissionUtil permissionUtil = new PermissionUtil();
            permissionUtil.context = context;
            permissionUtil.permissions = permissions;
            permissionUtil.usage = usage;
            permissionUtil.isForced = isForced;
            // Overwrites any callback from an earlier build, even with null. Building without
            // setCallback therefore drops a callback that is still waiting for a result.
            PermissionUtil.callback = callback;
            return permissionUtil;
        }
    }

    /**
     * 获取权限属于哪个分组
     *
     * @param context  context
     * @param permission 权限名称
     * @return 权限所属分组
     */
    public static String getGroup(Context context, String permission) {
        // Maps a permission name to a localized group label from string resources, and names not
        // listed get an empty string. Example: ACCESS_COARSE_LOCATION and ACCESS_FINE_LOCATION
        // both give the location label.
        String group;
        switch (permission) {
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                group = context.getString(R.string.hrg_permission_group_location);
                break;
            case Manifest.permission.BODY_SENSORS:
                group = context.getString(R.string.hrg_permission_group_sensors);
                break;

            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.RECEIVE_MMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.SEND_SMS:
                group = context.getString(R.string.hrg_permission_group_sms);
                break;

            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                group = context.getString(R.string.hrg_permission_group_storage);
                break;

            case Manifest.permission.CAMERA:
                group = context.getString(R.string.hrg_permission_group_camera);
                break;
            case Manifest.permission.RECORD_AUDIO:
                group = context.getString(R.string.hrg_permission_group_microphone);
                break;

            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
            case Manifest.permission.USE_SIP:
                group = context.getString(R.string.hrg_permission_group_phone);
                break;
            case Manifest.permission.GET_ACCOUNTS:
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
                group = context.getString(R.string.hrg_permission_group_contacts);
                break;

            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                group = context.getString(R.string.hrg_permission_group_calendar);
                break;
            default:
                group = "";
                break;
        }
        return group;
    }

    /**
     * 检查权限是否已经获取
     *
     * @param context    context
     * @param permission 权限固定字符串
     * @return true:已授权 false:未授权
     */
    public static boolean isGranted(Context context, String permission) {
        if (context == null) {
            Log.e(TAG, "Check permission failed, context is null.");
            return false;
        }
        if (TextUtils.isEmpty(permission)) {
            Log.e(TAG, "Check permission failed, no permission provided.");
            return false;
        }
        // Asks PackageManager about this app's own package, so the answer reflects the current
        // grant state.
        int granted = context.getPackageManager().checkPermission(permission, context.getPackageName());
        return granted == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 同时检查多个权限是否已授权
     *
     * @param permissions 权限固定字符串数组
     * @return true:全部已授权 false:任意未授权
     */
    public static boolean areGranted(Context context, String... permissions) {
        // Stops at the first missing grant. With no arguments the loop is empty and the result is
        // true, and a null or empty name counts as not granted through isGranted.
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }
}
