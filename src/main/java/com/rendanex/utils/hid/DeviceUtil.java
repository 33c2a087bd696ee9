/*
 * Builds and persists device identifiers and sends a launch report. getLocalID and getBackupId
 * both go through getId. getId looks an id up in memory, then SharedPreferences, then system
 * settings, then a hidden file on external storage, and creates a new id only when every usable
 * store misses. saveId writes the value back to each store that the same SDK and permission
 * conditions allow, so a value found in one store is copied to the others. getDeviceInfo gathers
 * these ids and the DeviceInfo readings into JSON, and launchReport flattens that JSON into
 * pipe-separated text alongside a per-instance ticket for an HTTP GET.
 */
package com.rendanex.utils.hid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.rendanex.utils.http.Http;
import com.rendanex.utils.http.HttpCallback;
import com.rendanex.utils.tool.MD5;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {

	private static final String SP_DEVICE_ID = "sp_hrg_device_hid";
	private static final String SP_BACKUP_ID = "backupid";
	private static final String SP_LOCAL_ID = "localid";

	private static final String SETTINGS_BACKUP_ID = "setting_hrg_device_backupid";
	private static final String SETTINGS_LOCAL_ID = "setting_hrg_device_localid";

	private static final String STORAGE_PATH = ".hrgame";
	private static final String STORAGE_LOCAL_ID = ".localid";
	private static final String STORAGE_BACKUP_ID = ".backupid";

	private static final String TYPE_LOCAL_ID = "localid";
	private static final String TYPE_BACKUP_ID = "backupid";
	
	private static final String TAG = "DeviceUtil";

	/**
	 * Shared by all instances; supplies the randomness for tickets and backup ids.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private Context mContext;
	private DeviceInfo info;
	private String mBackupId;
	private String mLocalId;
	/**
	 * "-1" is the not-yet-known marker for every id field, and getTicket and getId test for
	 * exactly that value.
	 */
	private String mTicket;
	private String mDeviceInfoStr;

	public DeviceUtil( Context context ) {
		mContext = context;
		info = new DeviceInfo( mContext );
		mTicket = "-1";
		mLocalId = "-1";
		mBackupId = "-1";
		mDeviceInfoStr = "-1";
	}

	/**
	 * Calling this can create and persist localid and backupid through getId. hid, afid and adid
	 * are always "-1".
	 */
	public String getDeviceInfo() {

		JSONObject json = new JSONObject();
		try {
			json.put( "hid", "-1" );
			json.put( "localid", getLocalID() );
			json.put( "backupid", getBackupId() );
			json.put( "imei", info.getIMEI() );
			json.put( "macaddress", info.getMacAddress() );
			json.put( "androidid", info.getAndroidId() );
			json.put( "brand", info.getBrand() );
			json.put( "model", info.getModel() );
			json.put( "serial", info.getSerial() );
			json.put( "afid", "-1" );
			json.put( "adid", "-1" );
			json.put( "rydid", info.getTrackingDeviceId() );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}

		mDeviceInfoStr = json.toString();
		if ( mDeviceInfoStr == null || mDeviceInfoStr.length() == 0 )
			mDeviceInfoStr = "-1";

		return mDeviceInfoStr;
	}

	public String getTicket() {

		Log.i( TAG, "get ticket" );
		// A ticket is created once per instance and reused until refreshTicket replaces it.
		if ( mTicket.equals( "-1" ) )
			mTicket = createTicket();

		return mTicket;
	}

	public void refreshTicket() {
		Log.i( TAG, "refresh ticket" );
		mTicket =  createTicket();
	}

	private String createTicket() {
		Log.i( TAG, "create ticket" );
		long random = RANDOM.nextLong();
		long random2 = RANDOM.nextLong();
		// Joins the current millisecond time and two random longs as decimal text, then hashes the
		// result, so the time alone does not determine the ticket.
		return MD5.encode( "" + System.currentTimeMillis() + random + random2 );
	}

	public String getLocalID() {
		return getId( TYPE_LOCAL_ID, SP_LOCAL_ID, SETTINGS_LOCAL_ID, STORAGE_LOCAL_ID );
	}

	private String createLocalId() {
		Log.i( TAG, "create localid" );
		// Each of the six readings is "-1" when unavailable, so this string is never empty. Its
		// input depends only on device readings, so recreating it on the same device with
		// unchanged readings gives the same input.
		String original = String.format( "%s%s%s%s%s%s",
							info.getIMEI(),
							info.getAndroidId(),
							info.getMacAddress(),
							info.getBrand(),
							info.getModel(),
							info.getSerial() );
		Log.i( TAG, "localid original str:" + original );
		return MD5.encode( original );
	}

	public String getBackupId() {
		return getId( TYPE_BACKUP_ID, SP_BACKUP_ID, SETTINGS_BACKUP_ID, STORAGE_BACKUP_ID );
	}

	private String createBackupId() {
		Log.i( TAG, "create backupid" );
		// nextInt(9000) yields 0 to 8999, so the prefix is always four digits, 1000 to 9999. The
		// millisecond clock is appended; for example, 4821 followed by the current time in ms.
		int random = RANDOM.nextInt( 9000 ) + 1000;
		return "" + random + System.currentTimeMillis();
	}
	
	public void launchReport( String platform, String url ) {

		Log.i( TAG, "launch report" );
		String state = "1|1|-1|0";
		// The sign is the hash of "11" followed by the state, that is, of "111|1|-1|0".
		String md5state = MD5.encode( String.format( "%s%s", "11", state ) );
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = formatter.format(new Date());
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put( "stat_type", "1" );
		params.put( "platform", platform );
		params.put( "stat_info", state );
		params.put( "uid", "-1" );
		params.put( "pid", "-1" );
		params.put( "svrid", "-1" );
		params.put( "sign", md5state );
		params.put( "hid", "-1" );
		params.put( "localid", getLocalID() );
		params.put( "ticket", getTicket() );
		params.put( "time", time );
		// device_info is sent in the pipe-joined form, not as JSON. backupid may be created for
		// the first time inside getDeviceInfo here.
		params.put( "device_info", this.jsonToString( getDeviceInfo() ) );
		// Both callbacks only log, so a failed report is neither retried nor passed back to the
		// caller.
		Http.get( url, params, new HttpCallback() {
			@Override
			public void onFailure( String msg ) {
				Log.i( TAG, String.format( "launch report fail, msg = %s", msg ) );
			}

			@Override
			public void onSuccess( String msg ) {
				Log.i( TAG, String.format( "launch report success, response = %s", msg ) );
			}
		} );
	}

	/**
	 * Expects the JSON from getDeviceInfo. The output is backupid, four literal "-1" fields, then
	 * imei, macaddress, androidid, brand, model and serial, for example
	 * "4821...|-1|-1|-1|-1|-1|aa:bb:..." A parse failure or a missing key returns the empty
	 * string.
	 */
	public String jsonToString( String str ) {
		JSONObject json = null;
		String value = "";
		try {
			json = new JSONObject( str );
			value = String.format( "%s|-1|-1|-1|-1|%s|%s|%s|%s|%s|%s",
					json.get( "backupid" ),
					json.get( "imei" ),
					json.get( "macaddress" ),
					json.get( "androidid" ),
					json.get( "brand" ),
					json.get( "model" ),
					json.get( "serial" ) );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		return value;
	}

	private String getIdFromMemory( String type ) {
		// type is compared by reference, so callers must pass the TYPE_ constants themselves, as
		// getLocalID and getBackupId do. Any other type reads "-1", which getId treats as not
		// cached.
		if ( type == TYPE_LOCAL_ID )
			return mLocalId;

		if ( type == TYPE_BACKUP_ID )
			return mBackupId;

		return "-1";
	}

	private void writeIdToMemory( String type, String value ) {
		// Uses the same reference comparison. An unknown type is not cached in memory, though
		// saveId still writes it to the other stores.
		if ( type == TYPE_LOCAL_ID )
			mLocalId = value;
		else if ( type == TYPE_BACKUP_ID )
			mBackupId = value;
	}

	private String createId( String type ) {

		// Unlike the memory helpers, this compares by value; an unknown type yields "-1".
		if ( TYPE_LOCAL_ID.equals( type ) ) {
			return createLocalId();
		} else if ( TYPE_BACKUP_ID.equals( type ) ) {
			return createBackupId();
		}

		return "-1";
	}

	public String getId( String type, String keySharedPreferences, String keySystem, String keyStorage ) {

		Log.i( TAG, "get id:" + type );
		String id = getIdFromMemory( type );
		if ( id != null && !id.equals( "-1" ) )
			return id;
		
		// A hit here is re-saved, so memory and the slower stores are filled in from
		// SharedPreferences.
		id = mContext.getSharedPreferences( SP_DEVICE_ID, Context.MODE_PRIVATE ).getString( keySharedPreferences, "-1" );
		if ( id != null && !id.equals( "-1" ) ) {
			saveId( type, keySharedPreferences, keySystem, keyStorage, id );
			return id;
		}
		
		// System settings are skipped when both the target SDK and the device are at M or above.
		// saveId skips writing them under the same condition, and the empty branch falls through
		// to external storage.
		if ( mContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {// 系统版本

		} else {
			id = Utils.readFromSystem( mContext, keySystem );
			if ( id != null && !id.equals( "-1" ) ) {
				saveId( type, keySharedPreferences, keySystem, keyStorage, id );
				return id;
			}
		}

		if ( Utils.isExternalStorageAvailable() ) {
			String file = String.format( "%s/%s/%s", Environment.getExternalStorageDirectory().getAbsolutePath(), STORAGE_PATH, keyStorage );
			// Apps targeting below M read the file without a permission check. Apps targeting M or
			// above read it only with WRITE_EXTERNAL_STORAGE granted; otherwise they create a new
			// id without looking at the file.
			if ( mContext.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M ) {// 系统版本
				id = Utils.readFromStorage( file );
				if ( id != null && !id.equals( "-1" ) ) {
					saveId( type, keySharedPreferences, keySystem, keyStorage, id );
					return id;
				}
				// No store held a value, so a fresh id is created and written back to every store
				// allowed.
				id = createId( type );
				saveId( type, keySharedPreferences, keySystem, keyStorage, id );
			} else {
				String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
				if ( Utils.isAllowPermission( mContext, permission ) ) {
					id = Utils.readFromStorage( file );
					if ( id != null && !id.equals( "-1" ) ) {
						saveId( type, keySharedPreferences, keySystem, keyStorage, id );
						return id;
					}
					id = createId( type );
					saveId( type, keySharedPreferences, keySystem, keyStorage, id );
				} else {
					id = createId( type );
					saveId( type, keySharedPreferences, keySystem, keyStorage, id );
				}
			}
		} else {
			id = createId( type );
			saveId( type, keySharedPreferences, keySystem, keyStorage, id );
		}

		// Reached only after an id was created; every lookup hit returned earlier.
		return id;
	}
	
	/**
	 * Writes in the same order and under the same SDK and permission conditions that getId reads
	 * with, so a later lookup finds the value in the first store it checks.
	 */
	private void saveId( String type, String keySharedPreferences, String keySystem, String keyStorage, String value ) {
		Log.i( TAG, "save id:" + type );

		writeIdToMemory( type, value );
			
		SharedPreferences.Editor edit = mContext.getSharedPreferences( SP_DEVICE_ID, Context.MODE_PRIVATE ).edit();
		edit.putString( keySharedPreferences, value );
		// commit writes synchronously, so the value is stored before settings and files are
		// touched.
		edit.commit();
		Log.i( TAG, "save sp success:" + type );

		if (mContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M &&
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Nothing is written to system settings on this path; the log only records the skip.
			Log.i( TAG, "save setting failed:" + type );
		} else {
			Utils.writeToSystem( mContext, keySystem, value );
			Log.i( TAG, "save setting success:" + type );
		}

		if ( Utils.isExternalStorageAvailable() ) {
			// The same path getId reads: the external storage root, then .hrgame, then keyStorage.
			String file = String.format( "%s/%s/%s", Environment.getExternalStorageDirectory().getAbsolutePath(), STORAGE_PATH, keyStorage );
			if ( mContext.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M ) {
				Utils.writeToStorage( file, value );
				Log.i( TAG, "save storage success1:" + type );
			} else {
				String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
				if ( Utils.isAllowPermission( mContext, permission ) ) {
					Utils.writeToStorage( file, value );
					Log.i( TAG, "save storage success2:" + type );
				} else {
					Log.i( TAG, "save storage fail:" + type + ", no permission granted" );
				}
			}
		} else {
			Log.i( TAG, "save storage failed:" + type );
		}
			
	}
}
