/*
 * Routes every SDK-facing call to the single channel chosen for this build. Callers reach it
 * through getInstance; each method forwards its arguments unchanged to that channel and returns
 * its answer. Results of asynchronous calls come back through the ChannelCallback the caller
 * passed, not from these methods. No state is kept here beyond the channel itself, so the order of
 * calls is whatever the channel requires.
 */
package com.rendanex.channels.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.rendanex.channels.core.bean.OrderInfo;
import com.rendanex.channels.core.bean.RoleInfo;
import com.rendanex.channels.core.interfaces.ChannelCallback;
import com.rendanex.channels.core.interfaces.ChannelInterface;
import com.rendanex.channels.qipa.Qipa;

/**
 * Holds the one channel of this build and hands every call on to it.
 */
public class Platform {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares one channel object.
	 */
	private static Platform instance = new Platform();

	/**
	 * The channel is fixed to Qipa and built together with the singleton. Changing channel means
	 * changing this line.
	 */
	private ChannelInterface channel = new Qipa();

	public static Platform getInstance() {
		return instance;
	}

	/**
	 * The callback goes through unchanged; the channel reports init results on it.
	 */
	public void init(Activity activity, ChannelCallback callback) {
		channel.init(activity, callback);
	}

	public void login(Activity activity, ChannelCallback callback) {
		channel.login(activity, callback);
	}

	/**
	 * Synchronous: the boolean comes straight from the channel on every call, with nothing cached
	 * here.
	 */
	public boolean checkEnter(String serverId, String serverName) {
		return channel.checkEnter(serverId, serverName);
	}

	/**
	 * payInfo is passed by reference, so the channel sees the same OrderInfo object the caller
	 * filled in.
	 */
	public void pay(Activity activity, OrderInfo payInfo, ChannelCallback callback) {
		channel.pay(activity, payInfo, callback);
	}

	/**
	 * The exist* queries are asked anew on each call. The Channel base answers false for forum,
	 * floating window, user center and upgrade unless a channel overrides them.
	 */
	public boolean existLogout(Activity activity) {
		return channel.existLogout(activity);
	}

	/**
	 * Like login and pay, this returns nothing; the outcome reaches the caller only through the
	 * callback.
	 */
	public void logout(Activity activity, ChannelCallback callback) {
		channel.logout(activity, callback);
	}

	public boolean existForum(Activity activity) {
		return channel.existForum(activity);
	}

	public void showForum(Activity activity) {
		channel.showForum(activity);
	}

	public boolean existFloatingWindow(Activity activity) {
		return channel.existFloatingWindow(activity);
	}

	public void showFloatingWindow(Activity activity, boolean isShow) {
		channel.showFloatingWindow(activity, isShow);
	}

	public boolean existUserCenter(Activity activity) {
		return channel.existUserCenter(activity);
	}

	public void showUserCenter(Activity activity) {
		channel.showUserCenter(activity);
	}

	/**
	 * Lets callers decide whether to call exit or handle quitting themselves.
	 */
	public boolean existExit(Activity activity) {
		return channel.existExit(activity);
	}

	public void exit(Activity activity, ChannelCallback callback) {
		channel.exit(activity, callback);
	}

	/**
	 * type is passed through unchanged; its meaning is decided by the channel.
	 */
	public void updateRoleInfo(Activity activity, int type, RoleInfo roleInfo) {
		channel.updateRoleInfo(activity, type, roleInfo);
	}

	/**
	 * Generic hook for channel-specific features named by method. Any result comes back through
	 * the callback.
	 */
	public void callExtendMethod(Activity activity, String method, String params, ChannelCallback callback) {
		channel.callExtendMethod(activity, method, params, callback);
	}

	/**
	 * Application-level hooks take the Application rather than an Activity, so they can be called
	 * before any activity exists.
	 */
	public void onAppConfigurationChanged(Application application, Configuration configuration) {
		channel.onAppConfigurationChanged(application, configuration);
	}

	public void onAppCreate(Application application) {
		channel.onAppCreate(application);
	}

	public void onAppLowMemory(Application application) {
		channel.onAppLowMemory(application);
	}

	public void onAppTerminate(Application application) {
		channel.onAppTerminate(application);
	}

	public void onAppTrimMemory(Application application, int level) {
		channel.onAppTrimMemory(application, level);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
		channel.onActivityResult(activity, requestCode, resultCode, intent);
	}

	/**
	 * Forwarded unconditionally; the channel decides what a back press does.
	 */
	public void onBackPressed(Activity activity) {
		channel.onBackPressed(activity);
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		channel.onCreate(activity, savedInstanceState);
	}

	public void onNewIntent(Activity activity, Intent intent) {
		channel.onNewIntent(activity, intent);
	}

	public void onPause(Activity activity) {
		channel.onPause(activity);
	}

	public void onRestart(Activity activity) {
		channel.onRestart(activity);
	}

	public void onResume(Activity activity) {
		channel.onResume(activity);
	}

	/**
	 * Both state hooks pass the caller's Bundle, so the channel writes to and reads from the same
	 * object the activity keeps.
	 */
	public void onSaveInstanceState(Activity activity, Bundle outState) {
		channel.onSaveInstanceState(activity, outState);
	}

	public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
		channel.onRestoreInstanceState(activity, savedInstanceState);
	}

	public void onStart(Activity activity) {
		channel.onStart(activity);
	}

	public void onStop(Activity activity) {
		channel.onStop(activity);
	}

	public void onDestroy(Activity activity) {
		channel.onDestroy(activity);
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		channel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}

	/**
	 * The return value says whether the channel consumed the event; the Channel base returns
	 * false.
	 */
	public boolean dispatchTouchEvent(Activity activity, MotionEvent ev) {
		return channel.dispatchTouchEvent(activity, ev);
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		channel.onConfigurationChanged(activity, newConfig);
	}
}
