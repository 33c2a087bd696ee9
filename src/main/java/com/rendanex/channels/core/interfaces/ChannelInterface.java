/*
 * Declares what a distribution channel must implement so the game can reach login, payment,
 * logout, exit, forum, floating window, user center and role reporting through one type, while the
 * host forwards Application and Activity lifecycle events to it. Results mostly come back
 * asynchronously through the ChannelCallback passed in. Optional features come in pairs: a boolean
 * existX query next to the action it describes. The three ROLE_ constants are the type codes
 * passed to updateRoleInfo.
 */
package com.rendanex.channels.core.interfaces;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.rendanex.channels.core.bean.OrderInfo;
import com.rendanex.channels.core.bean.RoleInfo;

public interface ChannelInterface {
	public static final int ROLE_CREATE = 0;
	public static final int ROLE_ENTER_GAME = 1;
	public static final int ROLE_LEVEL_UP = 2;

	public void init(Activity activity, ChannelCallback callback);

	public void login(Activity activity, ChannelCallback callback);

	/**
	 * The answer must be returned synchronously, so an implementation backed by an asynchronous
	 * check has to decide what to return before that answer arrives.
	 */
	public boolean checkEnter(String serverId, String serverName);

	public void pay(Activity activity, OrderInfo payInfo, ChannelCallback callback);

	public boolean existLogout(Activity activity);

	public void logout(Activity activity, ChannelCallback callback);

	public boolean existForum(Activity activity);

	public void showForum(Activity activity);

	public boolean existFloatingWindow(Activity activity);

	public void showFloatingWindow(Activity activity, boolean isShow);

	public boolean existUserCenter(Activity activity);

	public void showUserCenter(Activity activity);

	public boolean existExit(Activity activity);

	public void exit(Activity activity, ChannelCallback callback);

	public boolean existUpgrade(Activity activity);

	public boolean existUpdateRoleInfo(Activity activity);

	public void updateRoleInfo(Activity activity, int type, RoleInfo roleInfo);

	/**
	 * Entry point for channel features not covered above, selected by the method string; with no
	 * return value, any result has to arrive through a callback.
	 */
	public void callExtendMethod(Activity activity, String method, String params, ChannelCallback callback);

	/**
	 * 同上<br>
	 * 返回执行结果<br>
	 **/
	public String callExtendMethodReturnString(Activity activity, String method, String params, ChannelCallback callback);

	public void onAppConfigurationChanged(Application application, Configuration configuration);

	public void onAppCreate(Application application);

	public void onAppLowMemory(Application application);

	public void onAppTerminate(Application application);

	public void onAppTrimMemory(Application application, int level);

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

	public void onAttachedToWindow(Activity activity);

	public void onBackPressed(Activity activity);

	public void onCreate(Activity activity, Bundle savedInstanceState);

	public void onNewIntent(Activity activity, Intent intent);

	public void onPause(Activity activity);

	public void onRestart(Activity activity);

	public void onResume(Activity activity);

	public void onSaveInstanceState(Activity activity, Bundle outState);

	public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);

	public void onStart(Activity activity);

	public void onStop(Activity activity);

	public void onDestroy(Activity activity);

	public void finish(Activity activity);

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

	/**
	 * Mirrors Activity.dispatchTouchEvent, so the boolean can report whether the implementation
	 * consumed the event.
	 */
	public boolean dispatchTouchEvent(Activity activity, MotionEvent ev);

	public void onConfigurationChanged(Activity activity, Configuration newConfig);
}
