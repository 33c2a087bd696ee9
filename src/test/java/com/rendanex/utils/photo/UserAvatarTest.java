/*
 * Drives UserAvatar, the screen AvatarUtil starts to take or pick a photo, crop it and save the
 * result. Each test calls AvatarUtil from a plain game activity and builds the started UserAvatar
 * from its intent. The test then answers the screen's activity requests through Robolectric's
 * shadow, playing the camera, picker and crop apps. Each callback outcome becomes one line in
 * results, so a single string compare checks both the order and the text of all outcomes.
 */
package com.rendanex.utils.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserAvatarTest {
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> results = new ArrayList<>();
    /**
     * Each outcome is prefixed with its kind, so success and failure lines stay distinct in
     * results.
     */
    private final Callback callback = new Callback() {
        @Override
        public void onSuccess(String filePath) {
            results.add("success " + filePath);
        }

        @Override
        public void onFailure(String err) {
            results.add("failure " + err);
        }
    };

    @Before
    public void forgetProviderRoots() throws Exception {
        // FileProvider keeps its roots for the process; Robolectric gives each test new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The UserAvatar screen that the game's last call started. */
    private UserAvatar started() {
        // Uses the intent the game last started, so the screen receives whatever option AvatarUtil
        // put into it.
        return Robolectric.buildActivity(UserAvatar.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private static void crop(UserAvatar avatar, ShadowActivity.IntentForResult cropRequest) {
        assertEquals("com.android.camera.action.CROP", cropRequest.intent.getAction());
        // The crop answer returns a 300×300 bitmap in the "data" extra, which UserAvatar writes
        // out as the avatar file.
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        shadowOf(avatar).receiveResult(cropRequest.intent, Activity.RESULT_OK, cropped);
    }

    @Test
    public void takenPhotoIsCroppedAndSaved() {
        AvatarUtil.takePhoto(game, callback);
        UserAvatar avatar = started();
        ShadowActivity.IntentForResult capture = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write into the app's own ".hrgprovider" authority, as take.png
        // under the files root.
        assertEquals("content://" + game.getPackageName() + ".hrgprovider/files/take.png", output.toString());
        // The capture result carries no intent, because the photo is already at the output URI;
        // the screen then asks to crop that URI.
        shadowOf(avatar).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult cropRequest = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(output, cropRequest.intent.getData());
        crop(avatar, cropRequest);
        // The cropped bitmap lands as image.png in the app's external files folder, and success
        // reports that path.
        File image = new File(game.getExternalFilesDir(null), "image.png");
        assertTrue(image.length() > 0);
        assertEquals("[success " + image.getPath() + "]", results.toString());
        assertTrue(avatar.isFinishing());
    }

    @Test
    public void selectedPhotoIsCropped() {
        AvatarUtil.selectPhoto(game, callback);
        UserAvatar avatar = started();
        ShadowActivity.IntentForResult pick = shadowOf(avatar).getNextStartedActivityForResult();
        // Picking uses the document picker; the picked URI returns as the result's data and is
        // passed to crop unchanged.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(avatar).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult cropRequest = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(picked, cropRequest.intent.getData());
        crop(avatar, cropRequest);
        assertTrue(results.get(0).startsWith("success "));
    }

    @Test
    public void cancelUnknownOptionAndBackFail() {
        AvatarUtil.selectPhoto(game, callback);
        UserAvatar avatar = started();
        // A cancelled pick finishes the screen and produces the first failure line in the list
        // expected below.
        shadowOf(avatar).receiveResult(shadowOf(avatar).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(avatar.isFinishing());

        // This screen is started without AvatarUtil, so the callback is registered on UserAvatar
        // directly.
        UserAvatar.setCallback(callback);
        // "Draw" matches no option, which produces the "No match option." failure.
        Robolectric.buildActivity(UserAvatar.class, new Intent(game, UserAvatar.class).putExtra(UserAvatar.KEY_USER_OPTION, "Draw")).setup();

        AvatarUtil.takePhoto(game, callback);
        // Pressing back on a new take-photo screen reports "User cancel.".
        started().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("[failure Process on activity failed, code:1001, failure No match option., failure User cancel.]",
                results.toString());
    }
}
