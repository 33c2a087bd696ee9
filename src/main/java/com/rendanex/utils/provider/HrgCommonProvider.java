/*
 * FileProvider subclass that turns app files into uris other apps can open.
 */
package com.rendanex.utils.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Shares the app's files with other apps; the manifest declares it under the authority
 * "<package>.hrgprovider" with the paths in res/xml/hrg_provider_paths.xml.
 */
public class HrgCommonProvider extends FileProvider {

    /**
     * A content uri from this provider on Android 7+, a file uri below.
     */
    public static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority string must match the one declared in the manifest, and the file must
            // lie under one of the paths configured there, or getUriForFile throws.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".hrgprovider", file);
        }
        return Uri.fromFile(file);
    }
}
