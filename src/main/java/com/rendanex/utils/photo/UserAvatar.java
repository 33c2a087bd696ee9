/*
 * An invisible Activity that produces a square avatar image: onCreate reads the KEY_USER_OPTION
 * extra and starts either the camera or an image picker. Each result arrives in onActivityResult,
 * which passes the image Uri to the system crop activity. The crop result is written by savePhoto
 * as image.png in getExternalFilesDir(null). The caller must set the static mCallback through
 * setCallback before starting the activity, because it receives the saved path through onSuccess
 * or an error text through onFailure. The activity finishes after success or any reported failure.
 */
package com.rendanex.utils.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.rendanex.utils.provider.HrgCommonProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/*
 * @brief:  处理用户头像的选择及裁切的activity，一般不单独使用。
 * */
public class UserAvatar extends Activity {
    /**
     * The launching intent must carry one of the two action strings under KEY_USER_OPTION; an
     * absent or unknown value goes straight to finishWithError.
     */
    static final String ACTION_TAKE_PHOTO = "TakePhoto";
    static final String ACTION_SELECT_PHOTO = "SelectPhoto";
    static final String KEY_USER_OPTION = "userOp";

    private static final String TAG = "UserAvatar";
    /**
     * Each step of the flow has its own request code, so onActivityResult can tell which step
     * returned; any other code takes the final branch and is not treated as a failure.
     */
    private static final int RC_TAKE_PHOTO = 1000; // take photo
    private static final int RC_SELECT_PHOTO = 1001; // select photo from gallery/photo
    private static final int RC_CROP_PHOTO = 1002; // crop photo
    private static final String MEDIA_TYPE = "image/*";

    /**
     * Each of these names resolves to a file in getExternalFilesDir(null) and is overwritten on
     * every run: the camera writes take.png, the crop activity writes zoom.png, and savePhoto
     * writes image.png.
     */
    private static final String TAKE_PHOTO_IMAGE_NAME = "take.png";
    private static final String ZOOM_IMAGE_NAME = "zoom.png";
    private static final String AVATAR_IMAGE_NAME = "image.png";

    /**
     * The field is static, so it is shared by every instance and stays set after finish(); while
     * it is null, success and failure are both dropped without notice.
     */
    static Callback mCallback;
    static void setCallback(Callback cb) {
        mCallback = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getStringExtra(KEY_USER_OPTION);
        if (ACTION_TAKE_PHOTO.equals(action)) {
            takePhoto();
        } else if (ACTION_SELECT_PHOTO.equals(action)) {
            selectPhoto();
        } else {
            finishWithError("No match option.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        // isFail starts true, so a handled branch only counts as success when it clears the flag.
        // For example, a cancelled camera result (RESULT_CANCELED) leaves the flag true and ends
        // in finishWithError.
        boolean isFail = true;
        if (requestCode == RC_TAKE_PHOTO) {
            if (resultCode != Activity.RESULT_CANCELED) {
                // The image Uri is rebuilt from the same take.png file that takePhoto passed as
                // EXTRA_OUTPUT, not read from data. Any result other than RESULT_CANCELED counts.
                zoomPhoto(HrgCommonProvider.getUri(UserAvatar.this, new File(getExternalFilesDir(null), TAKE_PHOTO_IMAGE_NAME)));
                isFail = false;
            }
        } else if (requestCode == RC_SELECT_PHOTO) {
            if (resultCode != Activity.RESULT_CANCELED && data != null && data.getData() != null) {
                Log.d(TAG, "activity result uri = " + data.getData().toString());
                zoomPhoto(data.getData());
                isFail = false;
            }
        } else if (requestCode == RC_CROP_PHOTO) {
            // In the crop branch, resultCode is not checked: success depends only on data being
            // non-null and savePhoto not throwing.
            if (data != null) {
                Bundle extras = data.getExtras();
                Bitmap bmp = null;
                if (extras != null) {
                    // prefer the bitmap returned by the crop activity, fall back to the output file
                    bmp = extras.getParcelable("data");
                }
                try {
                    // The path must match the cropImguri file built in zoomPhoto. If decodeFile
                    // returns null, photo.compress in savePhoto throws a NullPointerException,
                    // which the catch turns into a failure.
                    File cropImgfile = new File(getExternalFilesDir(null) + "/" + ZOOM_IMAGE_NAME);
                    if (bmp == null) {
                        bmp = BitmapFactory.decodeFile(cropImgfile.getAbsolutePath());
                    }
                    savePhoto(bmp);
                    isFail = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Unknown request codes neither report an error nor finish the activity.
            isFail = false;
        }
        if (isFail) {
            finishWithError("Process on activity failed, code:" + requestCode);
        }
        // Success paths finish inside savePhoto or move on to the next started activity; only the
        // failure path finishes here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * 拍照
     * */
    private void takePhoto() {
        Log.d(TAG, "takePhoto");
        // 使用Provider获取文件的Uri
        Uri uri = HrgCommonProvider.getUri(UserAvatar.this, new File(getExternalFilesDir(null), TAKE_PHOTO_IMAGE_NAME));
        // The capture app writes the full-size photo into the provider Uri given as EXTRA_OUTPUT.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // grant uri permission on android 7.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // 授权应用读写 Uri
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Grants read/write on the output Uri to every package that can handle the capture intent,
        // whichever camera app the user picks. If the list is empty, no grant is made and
        // startActivityForResult throws, which the catch below handles.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        try {
            startActivityForResult(intent, RC_TAKE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.hrg_photo_camera_not_available, Toast.LENGTH_SHORT).show();
            finishWithError("Take photo failed, no activity to handle intent.");
        }
    }

    /*
     * 选择相册
     * */
    private void selectPhoto() {
        Log.d(TAG, "selectPhoto");
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
        }
        intent.setType(MEDIA_TYPE);
        try {
            startActivityForResult(intent, RC_SELECT_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.hrg_photo_album_not_available, Toast.LENGTH_SHORT).show();
            finishWithError("Select photo failed, no activity to handle intent.");
        }
    }

    /*
     * 裁剪图像
     * */
    private void zoomPhoto(Uri uri) {
        Log.d(TAG, "zoomPhoto");
        // Asks the crop activity for a 1:1 area scaled to 300x300 pixels. return-data is false, so
        // the result is expected in the EXTRA_OUTPUT file, although the crop branch still checks
        // the "data" extra first.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, MEDIA_TYPE);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // Android7.0以上权限处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // These flags cover the input Uri set as intent data; the output Uri in the extra is
            // granted separately below to each package that can handle the crop action.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        Uri cropImguri = HrgCommonProvider.getUri(this, new File(getExternalFilesDir(null), ZOOM_IMAGE_NAME));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImguri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        // 授权应用读写 Uri
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, cropImguri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        try {
            startActivityForResult(intent, RC_CROP_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.hrg_photo_crop_not_available, Toast.LENGTH_SHORT).show();
            finishWithError("Zoom photo failed, no activity to handle intent.");
        }
    }

    /*
     * 保存到 SD 卡
     * */
    private void savePhoto(Bitmap photo) throws Exception {
        // Exceptions from opening or writing the file propagate to the catch in onActivityResult,
        // which reports failure. The bitmap is stored as JPEG data at quality 100 under the name
        // image.png.
        Log.d(TAG, "savePhoto");
        // 使用应用专属的外部存储目录
        File dir = getExternalFilesDir(null);
        // 目录不存在则创建
        if (!dir.exists()) {
            dir.mkdir();
        }
        String fullPath = dir.getPath() + "/" + AVATAR_IMAGE_NAME;
        FileOutputStream fos = new FileOutputStream(fullPath);
        try {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } finally {
            fos.close();
        }
        // The callback gets the path only after the stream is flushed and closed, so the file is
        // complete when it is read.
        onSucc(fullPath);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown, keyCode:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first back event reports "User cancel.", so held-key repeats do not report
            // it again. The default handling then finishes the activity, which is why onFail is
            // used here rather than finishWithError.
            if (event.getRepeatCount() == 0) {
                onFail("User cancel.");
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports the error first and then finishes, so the callback runs while the activity is still
     * alive.
     */
    private void finishWithError(String err) {
        onFail(err);
        finish();
    }
    private void onFail(String err) {
        if (null != mCallback) {
            mCallback.onFailure(err);
        }
    }
    private void onSucc(String filePath) {
        if (null != mCallback) {
            mCallback.onSuccess(filePath);
        }
    }
}
