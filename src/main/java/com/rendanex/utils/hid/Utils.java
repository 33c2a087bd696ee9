/*
 * Static helpers for DeviceInfo and DeviceUtil. They provide a manifest permission check, a
 * blank-string test, and reads and writes of a single string value in system settings or in a file
 * on external storage. The file helpers hold one trimmed line and report failures only by printing
 * the stack trace, with reads returning "-1".
 */
package com.rendanex.utils.hid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class Utils {

	public static boolean isAllowPermission( Context context, String permission ) {
		if ( context == null )
			return false;

		// Checks the grant for this package through PackageManager; a null context counts as not
		// granted.
		int check = context.getPackageManager().checkPermission( permission, context.getPackageName() );
		return check == PackageManager.PERMISSION_GRANTED ;
	}

	public static boolean isEmpty(String value) {
		// Whitespace-only strings count as empty; for example, "  " returns true.
		return value == null || value.equals("") || value.trim().equals("");
	}

	public static void writeToSystem( Context context, String key, String value ) {
		Settings.System.putString( context.getContentResolver(), key, value );
	}

	public static String readFromSystem( Context context, String key ) {
		return Settings.System.getString( context.getContentResolver(), key );
	}

	public static boolean canWriteSystem(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite( context );
	}

	public static void writeToStorage( String file, String value ) {
		File f = new File( file );
		// Creates missing parent directories first so the file can be opened. An existing file is
		// overwritten.
		File dir = new File( f.getParent() );
		if ( !dir.exists() )
			dir.mkdirs();

		try ( FileOutputStream output = new FileOutputStream( f ) ) {
			output.write( value.getBytes() );
		} catch
		(Exception e) {
			e.printStackTrace();
		}
	}

	public static String readFromStorage( String file ) {
		String value = "-1";
		File f = new File( file );
		try ( BufferedReader input = new BufferedReader( new FileReader( f ) ) ) {
			// Only the first line is kept, trimmed. An empty file gives null here, and a missing
			// file throws FileNotFoundException, an IOException; both leave "-1".
			String line = input.readLine();
			if ( line != null )
				value = line.trim();
		} catch ( IOException e ) {
			e.printStackTrace();
		}
		if ( value == null ) {
			value = "-1";
		}
		return value;
	}

	public static boolean isExternalStorageAvailable() {
		// Non-removable primary storage counts as available even when it is not reported as
		// mounted.
		return Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED )
				|| ( !Environment.isExternalStorageRemovable() );
	}
}
