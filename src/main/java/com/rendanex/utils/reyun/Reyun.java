/*
 * Wraps the static Tracking calls of the tracking SDK behind a singleton whose state is all static
 * fields. Start-up takes one of two routes: setInfo stores the application and key, then requests
 * READ_PHONE_STATE and runs init once it is granted; init(Application, String) stores them and
 * runs init at once. The private init fills the custom event-name map, turns off SDK logging and
 * initializes the SDK with the key and the "__default__" channel. The track methods log and
 * forward to Tracking; trackEvent first translates the id through the map.
 */
package com.rendanex.utils.reyun;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.rendanex.utils.permission.PermissionUtil;
import com.reyun.tracking.sdk.Tracking;

import java.util.HashMap;

/*
 * @brief:  热云sdk的封装，支持用户注册、登录、订单、充值等事件的跟踪；
 *          支持自定义事件统计，包括设置自定义的事件名映射。
 * */
public class Reyun {
    private static final String TAG = "Reyun";
    private static String appKey;
    private static Application application;
    /**
     * The map is filled only by init. Before that, trackEvent sends every id unchanged. Repeated
     * init calls overwrite the same keys, so no duplicates build up.
     */
    private static HashMap<String, String> eventMap = new HashMap<String, String>();

    /**
     * Created eagerly; the instance has no fields of its own, so every caller shares the static
     * state above.
     */
    private static Reyun instance = new Reyun();
    public static Reyun getInstance() {
        return instance;
    }
    public void setInfo(Activity activity, Application application, String appKey) {
        Reyun.application = application;
        Reyun.appKey = appKey;
        // init is not called directly here. It runs only after the permission is granted, which
        // may be later, from the permission callback.
        RequestPermission(activity, Manifest.permission.READ_PHONE_STATE);
    }
    public void init(Application application, String appKey) {
        Reyun.application = application;
        Reyun.appKey = appKey;
        init();
    }
    public void trackRegister(String uid) {
        Log.d(TAG, "trackRegister, uid:" + uid);
        Tracking.setRegisterWithAccountID(uid);
    }
    public void trackLogin(String uid) {
        Log.d(TAG, "trackLogin, uid:" + uid);
        Tracking.setLoginSuccessBusiness(uid);
    }
    public void trackSetOrder(String orderNumber, String currencyType, float currencyAmount) {
        Log.d(TAG, "trackOrder:" + currencyAmount);
        Tracking.setOrder(orderNumber, currencyType, currencyAmount);
    }
    public void trackPurchase(String orderNumber,String currencyType, String paymentType, float payAmount) {
        Log.d(TAG, "trackPurchase " + payAmount);
        Tracking.setPayment(orderNumber, currencyType, paymentType, payAmount);
    }
    // 自定义事件，优先使用映射后的事件名称，没有映射时直接使用传入的名称
    public void trackEvent(String eventId) {
        Log.d(TAG, "trackEvent:" + eventId);
        // Example: "create_role" maps to "event_2" and is sent as that. An unmapped id such as
        // "2", or one mapped to an empty string, is sent as given.
        String eventName = eventMap.get(eventId);
        // 自定义事件名称映射
        if (eventName == null || eventName.equals("")) {
            Tracking.setEvent(eventId);
        } else {
            Tracking.setEvent(eventName);
        }
        Log.d(TAG, "trackEvent over");
    }
    public void trackExit() {
        Log.d(TAG, "trackExit");
        Tracking.exitSdk();
    }
    public void trackAppDuration(Long duration) {
        Log.d(TAG, "trackAppDuration:" + duration);
        Tracking.setAppDuration(duration);
    }
    public void trackPageDuration(String pageName, Long duration) {
        Log.d(TAG, "trackPageDuration:" + duration);
        Tracking.setPageDuration(pageName, duration);
    }

    private void init() {
        Log.d(TAG, "init " + appKey);
        // 自定义事件名映射
        eventMap.put("guest_login", "event_1");
        eventMap.put("create_role", "event_2");
        eventMap.put("chapter_1", "event_3");
        eventMap.put("1", "event_4");
        eventMap.put("5", "event_5");
        eventMap.put("10", "event_6");
        eventMap.put("15", "event_7");

        // 关闭日志输出
        Tracking.setDebugMode(false);
        // 初始化sdk
        Tracking.initWithKeyAndChannelId(application,
                appKey,
                "__default__");
        // 获取设备id
        Tracking.getDeviceId();
    }
    private void RequestPermission (final Activity activity, final String permission) {
        Log.d(TAG, "RequestPermission, permission:" + permission);
        // 验证权限（6.0+需要动态获取）
        if (PermissionUtil.isGranted(activity, permission)) {
            // If the permission is already granted, init runs synchronously, before setInfo
            // returns.
            init();
            return;
        }
        PermissionUtil.Builder(activity).add(permission)
                .setUsage("完整功能需要获取以下权限")
                .setForced(true)
                .setCallback(new PermissionUtil.Callback() {
                    @Override
                    public void onResult(final boolean status) {
                        Log.d(TAG, "Permission:" + permission + ", result:" + status);
                        // On denial the request starts again with the same arguments, so init runs
                        // only after the user finally grants the permission.
                        if (status) { init(); }
                        // 强制获取权限，直到允许为止
                        else { RequestPermission(activity, permission); }
                    }
                })
                .build()
                .request();
    }
}
