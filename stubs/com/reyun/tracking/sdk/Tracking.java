// Stand-in for the tracking SDK: each call is logged under the tag "Tracking" with its values;
// init makes the device id.
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class Tracking {
    private static final String TAG = "Tracking";
    private static String deviceId;

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        deviceId = UUID.randomUUID().toString();
        Log.i(TAG, "init " + appKey + " " + channelId);
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode " + debug);
    }

    public static void setRegisterWithAccountID(String accountId) {
        Log.i(TAG, "register " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        Log.i(TAG, "login " + accountId);
    }

    public static void setOrder(String orderId, String currencyType, float currencyAmount) {
        Log.i(TAG, "order " + orderId + " " + currencyType + " " + currencyAmount);
    }

    public static void setPayment(String orderId, String currencyType, String paymentType, float amount) {
        Log.i(TAG, "payment " + orderId + " " + currencyType + " " + paymentType + " " + amount);
    }

    public static void setEvent(String eventName) {
        Log.i(TAG, "event " + eventName);
    }

    public static void exitSdk() {
        Log.i(TAG, "exit");
    }

    public static void setAppDuration(long duration) {
        Log.i(TAG, "appDuration " + duration);
    }

    public static void setPageDuration(String pageName, long duration) {
        Log.i(TAG, "pageDuration " + pageName + " " + duration);
    }
}
