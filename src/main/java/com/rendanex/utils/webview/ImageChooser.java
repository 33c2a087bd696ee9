/*
 * Answers a WebView file-chooser request with one image through whichever of the two ValueCallback
 * types has been set. show opens a dialog offering camera or album. Each choice starts an activity
 * on the host Activity, which must pass its results to onActivityResult. A camera photo is saved
 * under temp/ on external storage, downsampled to the screen size, re-encoded in place and
 * returned as a file Uri. An album pick is resolved to a file path through the MediaStore DATA
 * column and compressed by FileUtils into cache/image/compress.jpg. The cancel button and the back
 * key both answer with empty values.
 */
package com.rendanex.utils.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class ImageChooser {
    /**
     * Computed once, when the class loads, from the external storage root; the trailing slash lets
     * the other paths be built by plain concatenation.
     */
    public static final String SD_PATH = Environment.getExternalStorageDirectory() + "/";
    public static final String IMAGE_CACHE_DIR = SD_PATH + "cache/image/";

    private Activity activity;
    /**
     * Only one of the two callbacks is normally set, depending on the WebView API in use. The
     * mUploadMessage field is cleared after most answers, while mFilePathCallback is cleared only
     * in the REQ_FILE_UPLOAD branch.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    private String mCameraPhotoPath; // camera photo path (file:)
    private String imagePaths;
    private Uri cameraUri;
    private String compressPath = "";

    /**
     * These codes are shared with the host Activity's onActivityResult, so they must not collide
     * with the host's own request codes.
     */
    private static final int REQ_CAMERA = 1000;
    private static final int REQ_CHOOSE = 2000;
    private static final int REQ_FILE_UPLOAD = 3000; // select file for upload

    public ImageChooser(Activity a) {
        activity = a;
    }

    public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        mFilePathCallback = filePathCallback;
    }
    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        mUploadMessage = uploadMessage;
    }

    public void show() {
        // Without external storage, the method returns without showing the dialog or answering
        // either callback.
        if (!FileUtils.existSDCard())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
        String[] items = new String[]{activity.getResources().getString(R.string.hrg_webview_chooser_camera),
            activity.getResources().getString(R.string.hrg_webview_chooser_album)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which follows the order of items: 0 is the camera and 1 is the album.
                switch (which) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        chosePic();
                        break;
                }
                // compressPath is rebuilt only after the chosen activity has started.
                // afterChosePic later writes the compressed album image to this
                // cache/image/compress.jpg path.
                compressPath = IMAGE_CACHE_DIR;
                new File(compressPath).mkdirs();
                compressPath = compressPath + "compress.jpg";
            }

        });
        builder.setNegativeButton(R.string.hrg_webview_chooser_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (mUploadMessage != null) {
                    // set CANCELED when user cancel selection
                    mUploadMessage.onReceiveValue(Uri.EMPTY);
                }
                if(mFilePathCallback != null) {
                    // The cancel button answers Uri.EMPTY to the single-Uri callback and an empty
                    // array to the array callback.
                    mFilePathCallback.onReceiveValue(new Uri[]{});
                }
                mUploadMessage = null;
            }
        });
        // The back key cancels the dialog, and the same empty answers are given through
        // cancelCallback.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelCallback();
            }
        });
        AlertDialog dialog = builder.create();
        // Outside taps do not dismiss, so the dialog closes through an item, cancel or back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The current-millis name gives each capture a new file under temp/. mkdirs creates that
        // folder, and cameraUri is a file: Uri pointing at it.
        imagePaths = SD_PATH + "temp/" + System.currentTimeMillis() + ".jpg";
        File vFile = new File(imagePaths);
        vFile.getParentFile().mkdirs();
        cameraUri = Uri.fromFile(vFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        activity.startActivityForResult(intent, REQ_CAMERA);
    }

    private void chosePic() {
        FileUtils.deleteFile(compressPath);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQ_CHOOSE);
    }
    private void cancelCallback() {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(Uri.EMPTY);
        }
        if(mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(new Uri[]{});
        }
        mUploadMessage = null;
    }

    /**
     * The first decode uses inJustDecodeBounds, so it only fills opts.outWidth and outHeight. The
     * screen width becomes the minimum side, and screen width times height becomes the pixel
     * limit; the second decode then uses the computed inSampleSize.
     */
    private Bitmap compressBitmap(String path, Context context) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, opts);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        int maxNumOfPixels = width * height;

        opts.inSampleSize = computeSampleSize(opts, width, maxNumOfPixels);

        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }
    /**
     * Rounds the initial size up: values up to 8 go to the next power of two (3 becomes 4, 5
     * becomes 8), larger values go to the next multiple of 8 (9 becomes 16, 17 becomes 24).
     */
    private int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize)
                roundedSize <<= 1;
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }
    private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // Example on a 1080x1920 screen: a 4000x3000 photo gives lowerBound ceil(sqrt(12,000,000 /
        // 2,073,600)) = ceil(2.405) = 3. upperBound is min(floor(4000/1080), floor(3000/1080)) =
        // min(3, 2) = 2. Since 2 < 3, the method returns 3, which computeSampleSize rounds to 4. A
        // value of -1 disables either bound.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        if (upperBound < lowerBound)
            return lowerBound;

        if ((maxNumOfPixels == -1) && (minSideLength == -1)){
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    private Uri afterChosePic(Intent data) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // loadInBackground is called directly, so the query runs synchronously on the calling
        // thread.
        CursorLoader loader = new CursorLoader(activity, data.getData(), filePathColumn, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null)
            return null;
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The result of moveToFirst is not checked. On an empty cursor, getString throws, and
            // the catch makes the method return null. It also returns null for a null cursor or a
            // null path (after a toast); the cursor is closed in every case.
            cursor.moveToFirst();
            String imagePath = cursor.getString(columnIndex);
            if (imagePath != null) {
                return Uri.fromFile(FileUtils.compressFile(imagePath, compressPath));
            } else {
                Toast.makeText(activity, R.string.hrg_webview_chooser_get_image_fail, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return null;
    }

    protected boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CAMERA) {
            // resultCode is not read here; the existence of the photo file decides the outcome. If
            // compressBitmap returns null, b.compress throws, and the catch answers with empty
            // values through cancelCallback.
            File file = new File(imagePaths);
            if (file.exists()) {
                Bitmap b = compressBitmap(file.getAbsolutePath(), activity);
                // The downsampled bitmap overwrites the original file at quality 100 before
                // cameraUri is handed to the callbacks.
                try (FileOutputStream fos = new FileOutputStream(file.getAbsolutePath())) {
                    b.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(cameraUri);
                    }
                    if(mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(new Uri[]{cameraUri});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelCallback();
                }
            } else {
                Toast.makeText(activity, R.string.hrg_webview_chooser_reselect, Toast.LENGTH_LONG).show();
                cancelCallback();
            }
        } else if (requestCode == REQ_CHOOSE) {
            if (data != null) {
                if (mUploadMessage != null) {
                    // afterChosePic is called once per set callback, so when both are set the
                    // query and compression run twice.
                    mUploadMessage.onReceiveValue(afterChosePic(data));
                }
                if(mFilePathCallback != null) {
                    // An image that could not be resolved is answered with null, as nothing chosen.
                    Uri uri = afterChosePic(data);
                    mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
                }
                mUploadMessage = null;
            } else {
                cancelCallback();
            }
        } else if (requestCode == REQ_FILE_UPLOAD) {
            if (mFilePathCallback == null) {
                // Returning false tells the caller the result was not consumed.
                return false;
            }

            Uri[] results = null;
            // 从选择器返回
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    // 从相机返回
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{ Uri.parse(mCameraPhotoPath) };
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{ Uri.parse(dataString) };
                    }
                }
            }

            mFilePathCallback.onReceiveValue(results);
            // Cleared so the callback is answered at most once for this request.
            mFilePathCallback = null;
        }
        // Every other request code, including unknown ones, returns true.
        return true;
    }
}
