/*
 * Robolectric tests of WebViewActivity and FileUtils. setUp builds the activity with PAGE as its
 * URL extra and finds its WebView, and each test then drives the page's file chooser, the back and
 * close buttons, or compressFile directly. choose() fires the WebView's file-chooser callback with
 * answers::add as the value callback, so every answer the activity gives is appended to answers
 * and a test reads answers.get(n) for its n-th chooser. photo() writes JPEG files for the activity
 * to read. MediaProvider is registered under the authority "media" and answers the activity's
 * lookup of a picked content URI with the file path held in its static field.
 */
package com.rendanex.utils.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String PAGE = "http://127.0.0.1/upload.html";
    /**
     * One entry per chooser answer, in call order: a one-element array for a chosen file, an empty
     * array for a cancel or failure, or null, as the album test's second pick shows.
     */
    private final List<Uri[]> answers = new ArrayList<>();
    private WebViewActivity activity;
    private WebView webView;

    /** The device's media store: the picked image's path. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so a test can change the answer after Robolectric has created the provider; the
         * second album pick sets it to null while the same provider is in place.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Whatever the URI, projection or selection, the cursor has the one DATA column and
            // exactly one row holding path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Set before buildActivity, so the mounted state is already in place when the activity is
        // created and for every chooser call that follows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent().putExtra(WebViewActivity.KEY_URL, PAGE);
        // setup() runs create, start and resume, so PAGE has been requested and the WebView's
        // clients are installed before any test starts.
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.hrg_wv_webview_content);
    }

    private static File photo(File file, int width, int height) throws Exception {
        int[] pixels = new int[width * height];
        // The fixed seed 7 makes every run write the same pixels, and noise compresses poorly, so
        // the 3000x2000 source stays large.
        java.util.Random random = new java.util.Random(7);
        for (int i = 0; i < pixels.length; i++) {
            // The OR sets the alpha byte to fully opaque, and nextInt(0x1000000) fills the 24
            // colour bits.
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // The camera output path's folder may not exist yet, so it is created before the stream
        // opens.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    /** The page's file input: shows the chooser and picks the item, or cancels with -1 or the back key with -2. */
    private Intent choose(int item) {
        // The FileChooserParams argument is null, and the method reference is passed as the
        // ValueCallback<Uri[]> that receives the answer.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 is the camera (choose(0) returns a capture intent with EXTRA_OUTPUT), and item 1
        // is the album (choose(1) returns ACTION_PICK).
        assertEquals("拍照", dialog.getListView().getAdapter().getItem(0));
        assertEquals("相册", dialog.getListView().getAdapter().getItem(1));
        if (item < 0) {
            if (item == -1) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            } else {
                dialog.onBackPressed();
            }
            // Runs the main looper's pending work so the cancel or dismiss handling has answered
            // before the test reads answers.
            shadowOf(Looper.getMainLooper()).idle();
            return null;
        }
        shadowOf(dialog).clickOnItem(item);
        // The intent the activity started for a result; tests hand it back through receiveResult
        // to simulate the other app's reply.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void pageLoadsAndCancelAnswersEmpty() {
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        choose(-1);
        // Both the Cancel button and the back key answer with an empty array, not null.
        assertArrayEquals(new Uri[0], answers.get(0));
        choose(-2);
        assertArrayEquals(new Uri[0], answers.get(1));
    }

    @Test
    public void albumAnswersTheCompressedImage() throws Exception {
        MediaProvider.path = photo(new File(activity.getCacheDir(), "picked.jpg"), 400, 300).getPath();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Intent pick = choose(1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The answer is a compressed copy at IMAGE_CACHE_DIR/compress.jpg, not the 400x300 picked
        // file itself.
        File compressed = new File(ImageChooser.IMAGE_CACHE_DIR, "compress.jpg");
        assertArrayEquals(new Uri[]{Uri.fromFile(compressed)}, answers.get(0));
        assertTrue(compressed.length() > 0);

        // With a null path the provider's row holds null, and the activity then answers null
        // (answers.get(1) below).
        MediaProvider.path = null;
        shadowOf(activity).receiveResult(choose(1), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        // Two entries show the callback was still called for the failed pick rather than left
        // pending.
        assertEquals(2, answers.size());
        assertEquals(null, answers.get(1));
    }

    @Test
    public void cameraAnswersThePhotoOrNothing() throws Exception {
        Intent capture = choose(0);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the photo where a camera app would, then replies with no data intent, as a camera
        // does when it is given EXTRA_OUTPUT.
        photo(new File(output.getPath()), 64, 48);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, answers.get(0));

        // No file is written at this capture's output path, so the answer is empty and a toast
        // asks the user to choose again.
        shadowOf(activity).receiveResult(choose(0), Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[0], answers.get(1));
        assertEquals("未获取到照片，请重新选择", ShadowToast.getTextOfLatestToast());

        // A capture that can't be rewritten (here a folder) answers nothing chosen.
        capture = choose(0);
        // A folder at the output path makes the file unreadable as an image, which again answers
        // an empty array.
        new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).mkdirs();
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[0], answers.get(2));
    }

    @Test
    public void backFollowsTheHistoryAndCloseFinishes() {
        ImageView back = activity.findViewById(R.id.hrg_wv_img_back);
        // With no history the back icon is the gray drawable, and a click does not call goBack.
        assertEquals(R.drawable.hrg_webview_back_gray, shadowOf(back.getDrawable()).getCreatedFromResId());
        back.performClick();
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).pushEntryToHistory(PAGE);
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1/next.html");
        // The two history entries make going back possible, and doUpdateVisitedHistory is the hook
        // that makes the activity re-check and switch to the active icon.
        shadowOf(webView).getWebViewClient().doUpdateVisitedHistory(webView, "http://127.0.0.1/next.html", false);
        assertEquals(R.drawable.hrg_webview_back, shadowOf(back.getDrawable()).getCreatedFromResId());
        back.performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        activity.findViewById(R.id.hrg_wv_img_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void compressFileWritesASmallerJpeg() throws Exception {
        File source = photo(new File(activity.getCacheDir(), "big.jpg"), 3000, 2000);
        File dest = FileUtils.compressFile(source.getPath(), new File(activity.getCacheDir(), "small.jpg").getPath());
        assertTrue(dest.length() + " < " + source.length(), dest.length() < source.length());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(dest.getPath(), bounds);
        // The 3000x2000 source comes out 750 wide, a quarter of its width, so by aspect ratio it
        // should be 500 high.
        assertEquals(750, bounds.outWidth);
        byte[] head = new byte[2];
        new java.io.FileInputStream(dest).read(head);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the output is a JPEG whatever its
        // extension.
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xd8}, head);
        FileUtils.deleteFile(dest.getPath());
        assertTrue(!dest.exists());
    }
}
