/*
 * Provides default implementations of ChannelInterface that a concrete channel builds on. The
 * optional features (forum, floating window, user center, upgrade) are reported absent, and their
 * show methods do nothing. The application and activity hooks are empty, apart from finish, which
 * closes the activity. Methods that Platform calls but this class does not implement (init, login,
 * pay, logout, exit and the rest) must be supplied by a concrete subclass.
 */
package com.rendanex.channels.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.rendanex.channels.core.interfaces.ChannelCallback;
import com.rendanex.channels.core.interfaces.ChannelInterface;

/**
 * Base of every channel: a channel offers no forum, floating window, user center or upgrade unless
 * it says so, and the lifecycle hooks do nothing unless it overrides them.
 */
public abstract class Channel implements ChannelInterface {

	/**
	 * Returning false tells callers that showForum has nothing to show.
	 */
	@Override
	public boolean existForum(Activity activity) {
		return false;
	}

	@Override
	public void showForum(Activity activity) {
	}

	/**
	 * Reported absent by default; showFloatingWindow below ignores isShow.
	 */
	@Override
	public boolean existFloatingWindow(Activity activity) {
		return false;
	}

	@Override
	public void showFloatingWindow(Activity activity, boolean isShow) {
	}

	/**
	 * Reported absent, matching the empty showUserCenter.
	 */
	@Override
	public boolean existUserCenter(Activity activity) {
		return false;
	}

	@Override
	public void showUserCenter(Activity activity) {
	}

	/**
	 * No upgrade support unless a channel overrides this.
	 */
	@Override
	public boolean existUpgrade(Activity activity) {
		return false;
	}

	/**
	 * Returns null, not an empty string, and never uses the callback, so a caller must treat null
	 * as having no answer.
	 */
	@Override
	public String callExtendMethodReturnString(Activity activity, String method, String params, ChannelCallback callback) {
		return null;
	}

	@Override
	public void onAppConfigurationChanged(Application application, Configuration configuration) {
	}

	@Override
	public void onAppCreate(Application application) {
	}

	@Override
	public void onAppLowMemory(Application application) {
	}

	@Override
	public void onAppTerminate(Application application) {
	}

	@Override
	public void onAppTrimMemory(Application application, int level) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
	}

	@Override
	public void onAttachedToWindow(Activity activity) {
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onRestart(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onStart(Activity activity) {
	}

	@Override
	public void onStop(Activity activity) {
	}

	/**
	 * The only hook with a default action: it closes the activity straight away. A channel that
	 * wants a confirmation first must override it.
	 */
	@Override
	public void finish(Activity activity) {
		activity.finish();
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
	}

	/**
	 * false means the channel did not consume the touch event.
	 */
	@Override
	public boolean dispatchTouchEvent(Activity activity, MotionEvent ev) {
		return false;
	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
	}
}
