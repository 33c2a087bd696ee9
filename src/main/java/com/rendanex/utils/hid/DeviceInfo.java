/*
 * Reads device identifiers and hardware descriptors from system services, Build fields and secure
 * settings, one getter per value. Each getter returns the string "-1" in place of an empty or
 * missing value, and never returns null, so DeviceUtil can concatenate or serialize the results
 * directly. The IMEI and MAC getters first check their manifest permission and log, rather than
 * query, when it is not granted.
 */
package com.rendanex.utils.hid;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class DeviceInfo {
	private static final String TAG = "DeviceInfo";
	/**
	 * May be null. getIMEI returns "-1" for a null context, and getMacAddress does too because its
	 * permission check fails. getAndroidId dereferences the context without a check.
	 */
	private Context mContext;

	public DeviceInfo( Context context ) {
		mContext = context;
	}

	public String getIMEI() {

		String imeiStr = "-1";

		if ( mContext == null )
			return imeiStr;

		String permission = "android.permission.READ_PHONE_STATE";
		// The grant is checked through PackageManager before the service is touched, so a missing
		// grant produces a log line and "-1".
		if ( !Utils.isAllowPermission( mContext, permission ) ) {
			Log.e( TAG , "Get IMEI Failed. No " + permission + " Permission." );
			return imeiStr;
		}

		TelephonyManager tm = (TelephonyManager) mContext.getSystemService( Context.TELEPHONY_SERVICE );
		String str = tm.getDeviceId();
		if ( !Utils.isEmpty( str ) )
			imeiStr = str;

		return imeiStr;
	}

	public String getSerial() {
		String serialStr = "-1";
		try {
			// Build.SERIAL is read by reflection, so any lookup or access failure is caught here
			// and leaves "-1".
			String str = Build.class.getField( "SERIAL" ).get( null ).toString();
			if ( !Utils.isEmpty( str ) )
				serialStr = str;
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		return serialStr;
	}

	public String getBrand() {
		String brandStr = "-1";
		String str = Build.BRAND;
		if ( !Utils.isEmpty( str ) )
			brandStr = str;

		return brandStr;
	}

	public String getModel() {
		String modelStr = "-1";
		String str = Build.MODEL;
		if ( !Utils.isEmpty( str ) )
			modelStr = str;

		return modelStr;
	}

	public String getAndroidId() {
		String androidIdStr = "-1";
		String str = Settings.Secure.getString( mContext.getContentResolver(), Settings.Secure.ANDROID_ID );
		if ( !Utils.isEmpty( str ) )
			androidIdStr = str;

		return androidIdStr;
	}

	public String getMacAddress() {

		String macAddressStr = "-1";

		String permission = "android.permission.ACCESS_WIFI_STATE";
		if ( !Utils.isAllowPermission( mContext, permission ) ) {
			Log.e( TAG , "Get MacAddress Failed. No " + permission + " Permission." );
			return macAddressStr;
		}

		WifiManager wifi = (WifiManager) mContext.getSystemService( Context.WIFI_SERVICE );
		WifiInfo info = wifi.getConnectionInfo();
			String str = info.getMacAddress();
			// Insert colons into a bare 12-digit hex address; a null address gives "-1"
			if (str != null && str.length() == 12 && str.indexOf(':') == -1) {
				// Example: "AABBCCDDEEFF" gets colons inserted at indices 2, 5, 8, 11 and 14. Each
				// step is 3 to skip the colon just added, so the result is "AABB..." turned into
				// "AA:BB:CC:DD:EE:FF", length 17, before lowercasing.
				StringBuilder sb = new StringBuilder(str);
				for (int i = 2; i < sb.length(); i+=3) {
					sb.insert(i, ':');
				}
				str = sb.toString();
			}
			if ( !Utils.isEmpty( str ) )
				macAddressStr = str;

		// Lowercasing gives one casing whatever the platform returns; "-1" is unchanged.
		return macAddressStr.toLowerCase();
	}

	public String getOSVersion() {
		String versionStr = "-1";
		String str = Build.VERSION.RELEASE;
		if ( !Utils.isEmpty( str ) )
			versionStr = str;

		return versionStr;
	}

	public String getTrackingDeviceId() {
		String trackingId  = "-1";
		String str = "-1";
		String className = "com.reyun.tracking.sdk.Tracking";
		String methodName = "getDeviceId";
		try {
			// The tracking SDK is looked up by name at runtime, so this method works whether or
			// not that library is bundled. Each missing piece only logs and keeps "-1".
			Class<?> clazz = Class.forName( className );
			Method method = clazz.getDeclaredMethod( methodName );
			// Invoked as a static method with no arguments. A null result makes toString throw
			// NullPointerException, which is caught below and keeps "-1".
			str = method.invoke( null ).toString();

		} catch ( ClassNotFoundException e ) {
			Log.d( TAG, "Class not found:" + className );
		} catch ( NoSuchMethodException ex ) {
			Log.d( TAG, "Method not found:" + methodName );
		} catch ( NullPointerException exc ) {
			Log.d( TAG, "No adjust device id" );
		} catch ( Exception exce ) {
			exce.printStackTrace();
		}
		if( !TextUtils.isEmpty( str ) )
			trackingId  = str;

		Log.d( TAG, "getTrackingDeviceId:" + trackingId );
		return trackingId ;
	}
}
