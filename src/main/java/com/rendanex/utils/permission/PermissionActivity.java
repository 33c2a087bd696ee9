/*
 * Shows a dialog-style screen that explains why permissions are needed and lists their groups,
 * marking the groups that are fully granted. It then takes the user through requesting the
 * permissions or opening the app's settings page. onCreate reads the intent extras into
 * permissionMap and marks the entries that are already granted. update then chooses the text and
 * the actions behind Cancel and Continue from the current states. System permission results and
 * each onResume refresh the states and run update again. dispatchResult reports the outcome once
 * through the static PermissionUtil.callback and then clears it, and onDestroy covers a screen
 * closed without a button.
 */
package com.rendanex.utils.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请权限的弹窗，在申请权限之前增加提示，使用如下：
 * PermissionUtil.Builder(context)
 * .add(CAMERA)
 * .setUsage(R.string.permission_usage)
 * .build()
 * .request()
 *
 * 申请权限的时候可以设置是否强制授权。
 */
public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    // Intent参数
    public static final String USAGE = "usage";
    public static final String PERMISSIONS = "permissions";
    /**
     * Key of the boolean extra. When it is true, an outside tap cannot close the screen and Cancel
     * leads to killing the process.
     */
    public static final String FORCED = "forced";
    /**
     * Prefix shown before a group name only when every requested permission in that group is
     * granted.
     */
    private static final String GRANTED_MARK = "\u221A ";
    // Request code
    private static final int RC_PERMISSION = 10000;
    // User pressed on "Cancel" button
    private int CANCEL_ACTION_KILL_PROCESS = 0;
    /**
     * update stores these codes in cancelAction and continueAction from the permission states, and
     * onClick carries them out.
     */
    private int CANCEL_ACTION_DISMISS = 1;
    private int CANCEL_ACTION_EXIT_TIPS = 2;
    // User pressed on "Continue" button
    private int CONTINUE_ACTION_REQUEST = 3;
    private int CONTINUE_ACTION_SETTINGS = 4;
    private int CONTINUE_ACTION_SUCCESS = 5;

    private TextView tvDescription;
    private TextView tvPermission;

    private Map<String, Permission> permissionMap;
    private TextView tvCancel;
    private TextView tvContinue;
    private String usage;
    private boolean isForced;

    /**
     * -1 matches no action code, so a button does nothing until update assigns one. cancelAction
     * stays -1 if the first update already finds everything granted, and in that case Cancel is
     * hidden.
     */
    private int cancelAction = -1;
    private int continueAction = -1;

    /**
     * The order matters: initView must follow setContentView for findViewById, checkState needs
     * the map built by initData, and update needs both the views and the checked states.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrg_permission_activity);
        // Init intent data
        initData();
        // Init views
        initView();
        // Check current permission state
        checkState();
        // Update views
        update();
    }

    /**
     * 启动时解析一些变量
     */
    private void initData() {
        usage = getIntent().getStringExtra(USAGE);
        isForced = getIntent().getBooleanExtra(FORCED, false);
        // A non-forced screen closes on an outside tap, and onDestroy then reports the result. The
        // back key is ignored in both modes because onBackPressed is empty.
        setFinishOnTouchOutside(!isForced);
        // Build need to request permissions
        permissionMap = new HashMap<>();
        // A missing extra leaves the map empty. update then takes the all-granted branch, and
        // Continue reports true.
        String[] permissionList = getIntent().getStringArrayExtra(PERMISSIONS);
        if (permissionList != null) {
            // Every entry starts as ASK_OR_DENY and checkState upgrades it. A name repeated in the
            // array becomes a single map entry.
            for (String permission : permissionList) {
                // Initial undetermined
                permissionMap.put(permission, new Permission(this, permission, State.ASK_OR_DENY));
            }
        }
    }

    /**
     * View 初始化
     */
    private void initView() {
        tvDescription = findViewById(R.id.hrg_permission_tv_description);
        tvPermission = findViewById(R.id.hrg_permission_tv_permissions);
        tvCancel = findViewById(R.id.hrg_permission_tv_cancel);
        tvContinue = findViewById(R.id.hrg_permission_tv_continue);
        tvCancel.setOnClickListener(this);
        tvContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hrg_permission_tv_cancel) {
            // Cancel button
            cancelAction();
        } else if (v.getId() == R.id.hrg_permission_tv_continue) {
            // Continue button
            continueAction();
        }
    }

    /**
     * Carries out what update chose for Continue: ask the system for every key in the map (granted
     * ones included), open this app's details page in system settings, or report success.
     * Returning from settings triggers onResume, which rechecks the states.
     */
    private void continueAction() {
        if (continueAction == CONTINUE_ACTION_REQUEST) {
            // Request permissions
            ActivityCompat.requestPermissions(this, permissionMap.keySet().toArray(new String[0]), RC_PERMISSION);
        } else if (continueAction == CONTINUE_ACTION_SETTINGS) {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } else if (continueAction == CONTINUE_ACTION_SUCCESS) {
            // Success(auto)
            dispatchResult();
        }
    }

    /**
     * In forced mode, exiting takes two taps. The first shows the forced tips and switches the
     * action to kill-process, and the second kills the process. Any update in between, such as the
     * one in onResume, resets the action to EXIT_TIPS.
     */
    private void cancelAction() {
        if (cancelAction == CANCEL_ACTION_DISMISS) {
            // Dismiss
            dispatchResult();
        } else if (cancelAction == CANCEL_ACTION_KILL_PROCESS) {
            // Exit application
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (cancelAction == CANCEL_ACTION_EXIT_TIPS) {
            // Need to exit and show exit tips
            tvDescription.setText(getDescription(R.string.hrg_permission_tips_forced));
            cancelAction = CANCEL_ACTION_KILL_PROCESS;
        }
    }

    /**
     * Update view and context
     */
    private void update() {
        // Picks one of three outcomes. Any ASK_OR_DENY entry means ask again; otherwise any
        // DENY_NEVER_ASK entry means send the user to settings; otherwise every entry is treated
        // as granted. The loop can stop at the first ASK_OR_DENY because that case wins whatever
        // the rest hold.
        if (permissionMap == null) {
            return;
        }

        boolean needAsk = false;
        boolean needSetting = false;
        for (Permission permission : permissionMap.values()) {
            if (permission.getState() == State.ASK_OR_DENY) {
                needAsk = true;
                break;
            }
            if (permission.getState() == State.DENY_NEVER_ASK) {
                needSetting = true;
            }
        }

        int tipsResId = R.string.hrg_permission_tips_success;
        if (needAsk) {
            tipsResId = R.string.hrg_permission_tips_ask;
            cancelAction = isForced ? CANCEL_ACTION_EXIT_TIPS : CANCEL_ACTION_DISMISS;
            continueAction = CONTINUE_ACTION_REQUEST;
        } else if (needSetting) {
            tipsResId = R.string.hrg_permission_tips_settings;
            cancelAction = isForced ? CANCEL_ACTION_EXIT_TIPS : CANCEL_ACTION_DISMISS;
            continueAction = CONTINUE_ACTION_SETTINGS;
        } else {
            // All permissions were granted
            tvCancel.setVisibility(View.GONE);
            tvPermission.setVisibility(View.GONE);
            continueAction = CONTINUE_ACTION_SUCCESS;
        }
        tvDescription.setText(getDescription(tipsResId));
        tvPermission.setText(genPermissionStr());
    }

    /**
     * Every text except the success one is prefixed with the caller's usage string on its own
     * line.
     */
    private String getDescription(int descriptionId) {
        if (descriptionId == R.string.hrg_permission_tips_success) {
            return getString(descriptionId);
        }
        return usage + "\n" + getString(descriptionId);
    }

    /**
     * Generate permission string, removing Duplicate permission groups
     */
    private String genPermissionStr() {
        // Builds one line per group and keeps the mark only if every permission in that group is
        // granted, because a group holding an empty value is never overwritten. Example: two
        // permissions share a group, one granted and one denied. In either iteration order the
        // group ends without the mark.
        Map<String, String> permissionMarkMap = new HashMap<>();
        for (Permission permission : permissionMap.values()) {
            String key = permission.getGroup();
            String value = permission.getState() == State.GRANTED ? GRANTED_MARK : "";
            if (permissionMarkMap.containsKey(key) && !GRANTED_MARK.equals(permissionMarkMap.get(key))) {
                // 如果同组中已有未授予的权限，那么不覆盖
                continue;
            }
            permissionMarkMap.put(key, value);
        }
        StringBuilder builder = new StringBuilder();
        // Lines follow HashMap order, not request order, and trim removes the newline before the
        // first line.
        for (Map.Entry<String, String> entry : permissionMarkMap.entrySet()) {
            builder.append("\n").append(entry.getValue()).append(entry.getKey());
        }
        return builder.toString().trim();
    }

    /**
     * Dispatch permission result
     */
    private void dispatchResult() {
        // success is true only when every entry is GRANTED, so an empty map reports true. The
        // screen finishes even when there is no callback.
        if (PermissionUtil.callback != null) {
            boolean success = true;
            for (Permission permission : permissionMap.values()) {
                if (permission.getState() != State.GRANTED) {
                    success = false;
                    break;
                }
            }
            PermissionUtil.callback.onResult(success);
            // Answered once; clearing it also avoids a leak
            PermissionUtil.callback = null;
        }
        finish();
    }

    /**
     * Check current permission control state
     */
    private void checkState() {
        // Only upgrades entries to GRANTED and never downgrades them, so a permission revoked
        // while this screen is open keeps its GRANTED state.
        if (permissionMap == null) {
            return;
        }
        for (Map.Entry<String, Permission> entry : permissionMap.entrySet()) {
            // Check permission
            if (PermissionUtil.isGranted(this, entry.getKey())) {
                entry.getValue().setState(State.GRANTED);
            }
        }
    }

    /**
     * Runs after onCreate as well as on each return, for example from the settings page, so the
     * states are rechecked every time the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (permissionMap == null) {
            return;
        }
        // Check permission
        checkState();
        // Refresh view
        update();
    }

    @Override
    protected void onDestroy() {
        // A configuration change keeps the callback for the recreated screen; a screen closed
        // unanswered, as by a tap outside, reports its result here.
        if (isFinishing() && PermissionUtil.callback != null) {
            // Only reached while no button has answered yet, because dispatchResult clears the
            // callback after answering.
            dispatchResult();
        }
        super.onDestroy();
    }

    /**
     * Do Nothing
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * A denied permission stays ASK_OR_DENY while the system would still show a rationale, so
     * Continue asks again. Once it would not, the entry becomes DENY_NEVER_ASK and update points
     * the user to settings. Results for other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_PERMISSION) {
            if (permissionMap == null) {
                return;
            }
            // Refresh data
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionMap.get(permissions[i]).setState(State.GRANTED);
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permissions[i])) {
                        permissionMap.get(permissions[i]).setState(State.DENY_NEVER_ASK);
                    }
                }
            }
            update();
        }
    }
}
