/*
 * Static helpers that read the application's manifest meta-data by key. Each getter fetches the
 * Bundle again through getMetaData, which never returns null.
 */
package com.rendanex.utils.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from the manifest. A missing key gives 0, false or null.
 */
public class ManifestUtil {

	private static Bundle getMetaData(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// An app without meta-data has a null bundle; an empty Bundle makes the getters return
			// their defaults instead of throwing.
			return metaData == null ? new Bundle() : metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return new Bundle();
		}
	}

	public static int getIntData(Context context, String key) {
		// Bundle.getInt gives 0 when the key is missing or holds a different type.
		return getMetaData(context).getInt(key);
	}

	public static boolean getBoolData(Context context, String key) {
		return getMetaData(context).getBoolean(key);
	}

	public static String getStringData(Context context, String key) {
		// null for a missing key, so callers must check the result.
		return getMetaData(context).getString(key);
	}
}
