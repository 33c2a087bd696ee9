/*
 * Starts the UserAvatar activity to take a photo or pick one. Both public entries share start,
 * which places the caller's callback in UserAvatar's static slot and then launches the activity
 * with the chosen option as an extra.
 */
package com.rendanex.utils.photo;

import android.content.Context;
import android.content.Intent;

/**
 * 用户头像工具：拍照或从相册选择，裁切后保存，结果通过{@link Callback}返回。
 */
public class AvatarUtil {

    public static void takePhoto(Context context, Callback callback) {
        start(context, UserAvatar.ACTION_TAKE_PHOTO, callback);
    }

    public static void selectPhoto(Context context, Callback callback) {
        start(context, UserAvatar.ACTION_SELECT_PHOTO, callback);
    }

    private static void start(Context context, String option, Callback callback) {
        // Set before startActivity so the callback is already in place when UserAvatar runs.
        UserAvatar.setCallback(callback);
        Intent intent = new Intent(context, UserAvatar.class);
        // UserAvatar reads this extra to tell taking a photo from selecting one.
        intent.putExtra(UserAvatar.KEY_USER_OPTION, option);
        context.startActivity(intent);
    }
}
