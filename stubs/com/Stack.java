// Stand-in for com.Stack: thin wrappers that make the Android calls they name.
package com;

import android.content.ContentResolver;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class Stack {
    public static String secureGetString(ContentResolver resolver, String name) {
        return Settings.Secure.getString(resolver, name);
    }

    public static String systemGetString(ContentResolver resolver, String name) {
        return Settings.System.getString(resolver, name);
    }

    public static String getDeviceId(TelephonyManager tm) {
        return tm.getDeviceId();
    }
}
