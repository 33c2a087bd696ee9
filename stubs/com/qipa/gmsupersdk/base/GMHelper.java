// Stand-in for the channel SDK's store UI: opening a store is logged, and where a listener is
// given the player presses top-up at once.
package com.qipa.gmsupersdk.base;

import android.app.Activity;
import android.util.Log;

import com.qipa.gmsupersdk.constant.FunctionType;

public class GMHelper {
    private static final String TAG = "GMHelper";
    private static GMHelper instance;

    public static void init(Activity activity) {
        instance = new GMHelper();
    }

    public static GMHelper geApi() {
        return instance;
    }

    public void openGMStore(FunctionType type, Activity activity, IGmTopupListen listen) {
        Log.i(TAG, "openGMStore " + type);
        if (listen != null) {
            listen.onTopupClick();
        }
    }
}
