// Stand-in for the channel SDK (sign-in, billing, exit dialog). Login signs in a guest, logout
// signs out, canEnter answers whether someone is signed in, pay answers unpaid unless a test has
// called setPaid, and EndGame asks the player to confirm or cancel. Lifecycle calls are only
// logged.
package com.supersdk.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.supersdk.common.bean.GameInfor;
import com.supersdk.common.bean.SupersdkPay;
import com.supersdk.common.listen.CanEnterListen;
import com.supersdk.common.listen.GameInforListen;
import com.supersdk.common.listen.LoginListen;
import com.supersdk.common.listen.LogoutGameListen;
import com.supersdk.common.listen.LogoutListen;
import com.supersdk.common.listen.PayListen;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class SuperHelper {
    private static final String TAG = "SuperSDK";
    private static final SuperHelper instance = new SuperHelper();
    private static boolean paid = false;

    private Activity activity;
    private LogoutListen logoutListen;
    private String userId;

    public static SuperHelper geApi() {
        return instance;
    }

    /** For tests only: whether the next payments go through. */
    public static void setPaid(boolean paid) {
        SuperHelper.paid = paid;
    }

    public void activity_creat(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        Log.i(TAG, "activity_creat");
    }

    public void register_logoutListen(LogoutListen listen) {
        logoutListen = listen;
    }

    public void login(LoginListen listen) {
        userId = "guest" + System.currentTimeMillis();
        try {
            JSONObject json = new JSONObject();
            json.put("super_user_id", userId);
            json.put("token", UUID.randomUUID().toString());
            Log.i(TAG, "login " + userId);
            listen.login_success(json.toString());
        } catch (JSONException e) {
            listen.defeat(e.getMessage());
        }
    }

    public void logout(LogoutListen listen) {
        Log.i(TAG, "logout " + userId);
        userId = null;
        listen.logout_success("");
    }

    /** The player signs out from the SDK's own screen. */
    public void userLogout() {
        logout(logoutListen);
    }

    public void canEnter(GameInfor gameInfor, CanEnterListen listen) {
        Log.i(TAG, "canEnter " + gameInfor + " signed in=" + (userId != null));
        listen.canEnterListen(userId != null);
    }

    public void setData(GameInfor gameInfor, GameInforListen listen) {
        Log.i(TAG, "setData " + gameInfor);
        listen.game_info_success("");
    }

    public void pay(SupersdkPay pay, PayListen listen) {
        Log.i(TAG, "pay " + pay + " paid=" + paid);
        if (paid) {
            listen.pay_success("");
        } else {
            listen.pay_defeat("unpaid");
        }
    }

    public void EndGame(final LogoutGameListen listen) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listen.confirm();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listen.cancel();
                    }
                })
                .show();
    }

    public void activity_save_instance_state(Bundle outState) {
        Log.i(TAG, "activity_save_instance_state");
    }

    public void activity_restore_instance_state(Bundle savedInstanceState) {
        Log.i(TAG, "activity_restore_instance_state");
    }

    public void activity_start() {
        Log.i(TAG, "activity_start");
    }

    public void activity_pause() {
        Log.i(TAG, "activity_pause");
    }

    public void activity_restart() {
        Log.i(TAG, "activity_restart");
    }

    public void activity_resume() {
        Log.i(TAG, "activity_resume");
    }

    public void activity_stop() {
        Log.i(TAG, "activity_stop");
    }

    public void activity_destroy() {
        Log.i(TAG, "activity_destroy");
    }

    public void activity_RequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "activity_RequestPermissionsResult");
    }

    public void activity_Result(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "activity_Result");
    }

    public void activity_newIntent(Intent intent) {
        Log.i(TAG, "activity_newIntent");
    }

    public void activity_configurationChanged(Configuration newConfig) {
        Log.i(TAG, "activity_configurationChanged");
    }
}
