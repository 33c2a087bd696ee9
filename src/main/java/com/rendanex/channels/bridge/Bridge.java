/*
 * Connects a Unity game to a channel SDK reached through Platform.getInstance(). As the game's
 * activity, it passes every lifecycle and input callback to Platform and exposes public methods
 * for init, login, pay, logout, exit and device queries. Most of these post their Platform call to
 * the main looper. Platform answers through the shared callback field, which wraps each result as
 * {"code":…,"data":…} JSON and sends it to the Unity object named by GAME_OBJECT_NAME. onCreate
 * must run first, since it reads the manifest settings and creates the static deviceUtil that the
 * device getters use.
 */
package com.rendanex.channels.bridge;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.rendanex.channels.core.Platform;
import com.rendanex.channels.core.bean.OrderInfo;
import com.rendanex.channels.core.bean.RoleInfo;
import com.rendanex.channels.core.interfaces.ChannelCallback;
import com.rendanex.utils.hid.DeviceUtil;
import com.rendanex.utils.tool.ManifestUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class Bridge extends UnityPlayerActivity {

	/**
	 * Unity handler name for the check-enter answer, sent from onResult either as the literal "0"
	 * or as the "result" field of a checkEnter JSON.
	 */
	private static final String CALLBACK_CHECKENTER = "OnSdkCheckEnter";

	private static final String GAME_OBJECT_NAME = "CallbackObject";
	private static final String CALLBACK_INIT = "OnSdkInitResult";
	private static final String CALLBACK_LOGIN = "OnSdkLoginResult";
	private static final String CALLBACK_LOGOUT = "OnSdkLogout";
	private static final String CALLBACK_EXIT = "OnSdkExit";
	private static final String CALLBACK_OPENSHOP = "OnSdkOpenGameShop";
	private static final String CALLBACK_OPENRESOURCESHOP = "OnSdkOpenResourceShop";
	private static final String CALLBACK_SUPERDISCOUNT = "OnSdkOpenSuperDiscount";

	private static final String TAG = "Bridge";
	/**
	 * Result code 0 is the only success value in every callback below; any other code is passed
	 * through unchanged as the "code" field sent to Unity.
	 */
	private static final int MSG_SUCCESS = 0;//正确消息

	private static final String CHANNEL_ID = "com.rendanex.channels.bridge.channelid";//渠道号
	private static final String USE_GAME_UPDATE = "com.rendanex.channels.bridge.usegameupdate";//游戏更新开关
	private static final String INIT_WHEN_LAUNCH = "com.rendanex.channels.bridge.initwhenlaunch";//初始化
	private static final String LAUNCH_REPORT_URL = "com.rendanex.channels.bridge.launchreporturl";//游戏上报
	private static final String PUSH_TOKEN_REPORT_TYPE = "com.rendanex.channels.bridge.pushtokenreporttype";//游戏上报推送开关
	private static final String PUSH_TOKEN_REPORT_URL = "com.rendanex.channels.bridge.pushtokenreporturl";//游戏上报推送地址
	private static final String XG_PUSH_KEY = "com.rendanex.channels.bridge.xgkey";//游戏上报推送key

	/**
	 * Static and set only in onCreate, so GetLocalID, GetTicket, RefreshTicket and GetDeviceInfo
	 * need onCreate to have run before they are called.
	 */
	private static DeviceUtil deviceUtil;//设备序列号工具

	private int channelId;//渠道号
	private boolean useGameUpdate;//游戏更新标识
	private boolean initWhenLaunch;//初始化标识
	private String launchReportUrl;//启动上报地址
	private int pushTokenReportType;//游戏发布上报推送标识
	private String pushTokenReportUrl;//游戏发布上报推给标识路径
	private String xgKey;

	private int cutoutHeight=0;

	private RoleInfo roleInfo;//角色属性

	/**
	 * Fills the settings fields through ManifestUtil using the key constants above. Nothing here
	 * checks for a missing key, so whatever ManifestUtil returns in that case is stored as is.
	 */
	private void initParams(Context context) {
		this.channelId = ManifestUtil.getIntData(context, CHANNEL_ID);
		this.useGameUpdate = ManifestUtil.getBoolData(context, USE_GAME_UPDATE);
		this.initWhenLaunch = ManifestUtil.getBoolData(context, INIT_WHEN_LAUNCH);
		this.launchReportUrl = ManifestUtil.getStringData(context, LAUNCH_REPORT_URL);
		this.pushTokenReportUrl = ManifestUtil.getStringData(context, PUSH_TOKEN_REPORT_URL);
		this.pushTokenReportType = ManifestUtil.getIntData(context, PUSH_TOKEN_REPORT_TYPE);
		this.xgKey=ManifestUtil.getStringData(context, XG_PUSH_KEY);

		Log.d(TAG,String.format("channelId:%d\nuseGameUpdate:%b\n" +
				"initWhenLaunch:%b\nlaunchReportUrl:%s\nxgKey:%s\npushTokenReportUrl:%s",
				channelId, useGameUpdate,initWhenLaunch, launchReportUrl,xgKey, pushTokenReportUrl));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so these two calls come
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		// The settings must be loaded before the steps below, which read channelId,
		// launchReportUrl and initWhenLaunch.
		initParams(this);

		// Platform receives onCreate before the launch report and the optional SdkInit, so it is
		// set up before init is posted.
		Platform.getInstance().onCreate(this, savedInstanceState);

		deviceUtil = new DeviceUtil(this);
		// channelId is sent as its decimal string, e.g. 1203 becomes "1203".
		deviceUtil.launchReport(String.valueOf(channelId), this.launchReportUrl);

		//launch init
		if (this.initWhenLaunch) {
			SdkInit();
		}
		// Request code 0; the user's answer comes back through onRequestPermissionsResult, which
		// forwards it to Platform.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);

		// Also called in onResume, so the window layout is applied again each time the activity
		// returns to the foreground.
		FillScreenToCutOutArea.fillScreen(this);
		Log.d(TAG, "getCutoutAreaWidth:"+cutoutHeight);
	}

	@Override
	public void onPause() {
		super.onPause();
		Platform.getInstance().onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Platform.getInstance().onResume(this);
		FillScreenToCutOutArea.fillScreen(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Platform.getInstance().onStop(this);
	}

	@Override
	public void onDestroy() {
		// Platform is torn down before super.onDestroy, while the activity is still alive.
		Platform.getInstance().onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		Platform.getInstance().onStart(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Platform.getInstance().onRestart(this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Platform.getInstance().onNewIntent(this, intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Platform.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Platform.getInstance().onSaveInstanceState(this, outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Platform.getInstance().onRestoreInstanceState(this, savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Platform.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the activity does not finish on back by itself;
		// Platform alone decides what back does.
		Platform.getInstance().onBackPressed(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Platform.getInstance().onConfigurationChanged(this, newConfig);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When the platform consumes the touch, the event is not passed to the Unity view and
		// true is returned.
		if (Platform.getInstance().dispatchTouchEvent(this, event)) return true;
		return super.dispatchTouchEvent(event);
	}


	/*公共接口 start*/

	/**
	 * 设备序列号
	 */
	public String GetLocalID(){
		Log.d(TAG, "GetLocalID.");
		return deviceUtil.getLocalID();
	}
	/**
	 * ticket序列号
	 */
	public String GetTicket(){
		Log.d(TAG, "GetTicket.");
		return deviceUtil.getTicket();
	}
	/**
	 * 刷新ticket
	 */
	public void RefreshTicket(){
		Log.d(TAG, "RefreshTicket.");
		deviceUtil.refreshTicket();
	}

	/**
	 * 获取设备信息
	 */
	public String GetDeviceInfo(){
		Log.d(TAG, "GetDeviceInfo.");
		return deviceUtil.getDeviceInfo();
	}
	/**
	 * 设备刘海屏的高度
	 */
	public int GetCutOutHeight(){
		// Returns FillScreenToCutOutArea's measured value, not the cutoutHeight field.
		Log.d(TAG, "GetCutOutHeight."+FillScreenToCutOutArea.getCutoutAreaWidth());
		return FillScreenToCutOutArea.getCutoutAreaWidth();
	}

	/*公共接口 end*/

	public String GetUniqueDeviceId(){
		// Reads the Android ID from secure settings; the value depends on the device and the app's
		// signing key.
		String uniqueDeviceId=Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
		Log.d(TAG, "GetUniqueDeviceId:"+uniqueDeviceId);
		return uniqueDeviceId;
	}

	/**
	 * Reads the environment value through reflection from a static getEnv method, so the class
	 * does not have to be present at compile time.
	 */
	public int GetEnv() {

		// -1 is returned when the class or method is missing, when the call throws, or when the
		// result cannot be unboxed as an int.
		int env = -1;
		try {
			Class clazz = Class.forName("com.rendanex.sdk.HRGGameSDK");
			Method method= clazz.getDeclaredMethod("getEnv");
			// invoke(null) calls getEnv as a static method; the returned Integer is unboxed by the
			// cast, and a null result throws the NullPointerException caught below.
			env = (int)method.invoke(null);
		}catch (ClassNotFoundException e){
			Log.d(TAG, "Class not found:" + "com.rendanex.sdk.HRGGameSDK");
			return -1;
		}catch (NoSuchMethodException e){
			Log.d(TAG, "Method not found:" + "getEnv");
			return -1;
		}catch (NullPointerException e){
			Log.d(TAG, "NullPointerException");
			return -1;
		}catch (Exception e){
			e.printStackTrace();
			return -1;
		}
		Log.d(TAG, "GetEnv:"+env);
		return env;
	}

	public void SdkInit() {
		Log.d(TAG,"SdkInit.");
		// The Platform call is posted to the main looper, so it runs on the UI thread whichever
		// thread calls SdkInit.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Platform.getInstance().init(Bridge.this,callback);
			}
		});
	}

    public void checkEnter(String serverId,String serverName){
        Log.d(TAG,"checkEnter.");
        Platform.getInstance().checkEnter(serverId,serverName);
    }

    public void SdkEnterGame(String userId,String userName,String nickName){
		Log.d(TAG,"SdkEnterGame");
	}

    public void SubmitPlayerInfo(String id, String playerId, String playerName,
								 String playerLevel, String vipLevel, String roleMoney,
								 String serverId, String serverName, String guildId,
								 String guildName,
								 int playerCreateTime,
								 int playerLevelUpTime,
                                 int playerloginTime, int gameEvent
								){
		Log.d(TAG, "SubmitPlayerInfo - playerId: "+playerId);
		Log.d(TAG, "SubmitPlayerInfo - playerName: "+playerName);
		Log.d(TAG, "SubmitPlayerInfo - serverId: "+serverId);
		Log.d(TAG, "SubmitPlayerInfo - playerCreateTime: "+playerCreateTime);
		Log.d(TAG, "SubmitPlayerInfo - playerLevelUpTime: "+playerLevelUpTime);
		Log.d(TAG, "SubmitPlayerInfo - playerloginTime: "+playerloginTime);
		Log.d(TAG, "SubmitPlayerInfo - gameEvent: "+gameEvent);

		// An empty or null level is stored as "0".
		if(TextUtils.isEmpty(playerLevel)){
			playerLevel = "0";
		}

		// A new RoleInfo replaces the previous one on each call. This method only stores it;
		// gameEvent is logged but Platform is not called here.
		roleInfo = new RoleInfo();
		roleInfo.setId(id);
		roleInfo.setRoleId(playerId);
		roleInfo.setRoleName(playerName);
		roleInfo.setRoleLevel(playerLevel);
		roleInfo.setVipLevel(vipLevel);
		roleInfo.setRoleMoney(roleMoney);
		roleInfo.setRoleCreateTime(playerCreateTime);
		roleInfo.setRoleLevelUpTime(playerLevelUpTime);
		roleInfo.setRoleLoginTime(playerloginTime);
		roleInfo.setServerId(serverId);
		roleInfo.setServerName(serverName);
		// An empty or null guild id is stored as "0".
		if(TextUtils.isEmpty(guildId)){
			guildId = "0";
		}
		roleInfo.setGuildId(guildId);
		roleInfo.setGuildName(guildName);
	}

	/**
	 * Builds a fresh RoleInfo and passes it to Platform.updateRoleInfo together with gameEvent.
	 * Compared with SubmitPlayerInfo, money comes from playerMoney, the combat value playerCE is
	 * added, and guildId is stored as given.
	 */
	public void SubmitPlayerInfoEx(String id, String playerId, String playerName,
								   String playerLevel, String vipLevel, String roleMoney,
								   String serverId, String serverName, String guildId,
								   String guildName, int playerCreateTime, int playerLevelUpTime,
                                   int playerloginTime, int gameEvent, String playerCE,
								   String playerMoney
	){
		Log.d(TAG, "SubmitPlayerInfo - serverId: "+serverId);
		Log.d(TAG, "SubmitPlayerInfo - serverName: "+serverName);
		Log.d(TAG, "SubmitPlayerInfo - playerId: "+playerId);
		Log.d(TAG, "SubmitPlayerInfo - playerName: "+playerName);
		Log.d(TAG, "SubmitPlayerInfo - playerLevel: "+playerLevel);
		Log.d(TAG, "SubmitPlayerInfo - playerCE: "+playerCE);

		if(TextUtils.isEmpty(playerLevel)){
			playerLevel = "0";
		}

		roleInfo = new RoleInfo();
		roleInfo.setId(id);
		roleInfo.setRoleId(playerId);
		roleInfo.setRoleName(playerName);
		roleInfo.setRoleLevel(playerLevel);
		roleInfo.setVipLevel(vipLevel);
		roleInfo.setRoleMoney(playerMoney);
		roleInfo.setRoleCE(playerCE);
		roleInfo.setRoleCreateTime(playerCreateTime);
		roleInfo.setRoleLevelUpTime(playerLevelUpTime);
		roleInfo.setRoleLoginTime(playerloginTime);
		roleInfo.setServerId(serverId);
		roleInfo.setServerName(serverName);
		roleInfo.setGuildId(guildId);
		roleInfo.setGuildName(guildName);

		Platform.getInstance().updateRoleInfo(this, gameEvent, roleInfo);
	}

	public int GetSubChannelId(){
		return -1;
	}

	public void SdkLogin(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Platform.getInstance().login(Bridge.this,callback);
			}
		});
	}

	/**
	 * methodName must not be null, because equals is called on it. Every name except
	 * "PurchaseSuccess" is posted to Platform on the main thread along with the shared callback.
	 */
	public void callExtendMethod(final String methodName, final String data){

		Log.d(TAG, "callExtendMethod, methodName:"+methodName+", data = "+data);
		// PurchaseSuccess is not forwarded to the platform
		if(!methodName.equals("PurchaseSuccess")){
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Platform.getInstance().callExtendMethod(Bridge.this, methodName, data, callback);
				}
			});
		}
	}

	public boolean HasLogout(){
		return Platform.getInstance().existLogout(this);
	}

	public void SdkOrderGoods(String orderId, double price, String productId, int productIndex,
							  String productName, String extra){

		Log.d(TAG, "SdkOrderGoods - orderNumber: "+orderId);
		Log.d(TAG, "SdkOrderGoods - priceInPlatformCurrency: "+price);
		Log.d(TAG, "SdkOrderGoods - goodsId: "+productId);
		Log.d(TAG, "SdkOrderGoods - goodsName: "+productName);

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Each order is a single item, so the unit price and total price are both set to
				// price, e.g. 6.0 and 6.0, with currency "CNY".
				OrderInfo orderInfo = new OrderInfo();
				orderInfo.setOrderId(orderId);
				orderInfo.setProductId(productId);
				orderInfo.setProductIndex(productIndex);
				orderInfo.setProductName(productName);
				orderInfo.setCurrency("CNY");
				orderInfo.setCount(1);
				orderInfo.setTotalPrice(price);
				orderInfo.setUnitPrice(price);

				Platform.getInstance().pay(Bridge.this,orderInfo,callback);
			}
		});
	}

	/**
	 * The existence check runs on the calling thread; only the show or hide call is posted to the
	 * main thread, and nothing happens when Platform reports no floating window.
	 */
	public void SdkShowOrHideFloatingIcon(final boolean visible){
		if (Platform.getInstance().existFloatingWindow(this)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Platform.getInstance().showFloatingWindow(Bridge.this,visible);
				}
			});
		}
	}

	public boolean SdkHasPlayerCenter(){
		return Platform.getInstance().existUserCenter(this);
	}

	public void SdkShowPlayerCenter(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Platform.getInstance().showUserCenter(Bridge.this);
			}
		});
	}

	public boolean SdkHasForum(){
		return Platform.getInstance().existForum(this);
	}

	public void SdkShowForum(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Platform.getInstance().showForum(Bridge.this);
			}
		});
	}

	public void SdkLogout(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Platform.getInstance().logout(Bridge.this,callback);
			}
		});
	}

	public boolean SdkHasExit(){
		return Platform.getInstance().existExit(this);
	}

	public void SdkExit(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Platform.getInstance().exit(Bridge.this,callback);
			}
		});
	}

	public int SdkGetChannelType(){
		//渠道号和渠道类型的值一致
		return this.channelId;
	}

	public int SdkGetSdkType(){
		//渠道号和渠道类型的值一致
		return this.channelId;
	}

	public void SdkResumeGame(){

	}

	/**
	 * Returns the manifest flag read in initParams.
	 */
	public boolean ShouldUseDefaultUpgradingDialog(){
		return useGameUpdate;
	}

	public boolean SdkHasLogoutInPlayerCenter(){
		return false;
	}

	/**
	 * 发送消息给Unity
	 */
	private void sendMessageToUnity(String method, String jsonStr){
		// Sends the string to the Unity object named by GAME_OBJECT_NAME; method must match a
		// handler on that object.
		UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, method, jsonStr);
	}

	/*------------------------------------------------渠道回调----------------------------------------------------*/
	private ChannelCallback callback = new ChannelCallback() {
		@Override
		public void onInitResult(int resultCode, String message) {
			Log.d(TAG, "onInitResult, code:"+resultCode+", msg:"+message);
			if (resultCode == MSG_SUCCESS) {
				// With code 0 this gives {"code":0,"data":"{\"msg\":\"Init succeeded!\"}"}: data
				// is a JSON string nested inside the outer object, not a nested object.
				String initJson = String2Json(MSG_SUCCESS, Msg2Json("Init succeeded!"));
				sendMessageToUnity(CALLBACK_INIT, initJson);
			} else {
				String initJson = String2Json(resultCode, Msg2Json("Init failed!"));
				sendMessageToUnity(CALLBACK_INIT, initJson);
			}
		}

		@Override
		public void onInitResult(int resultCode, String message, String data) {
			Log.d(TAG, "onInitResult, code:"+resultCode+", msg:"+message+", json:"+data);
			if (resultCode == MSG_SUCCESS) {
				// The SDK's own data string is passed on unchanged as "data" on success, in place
				// of the fixed message.
				String initJson = String2Json(MSG_SUCCESS,data);
				sendMessageToUnity(CALLBACK_INIT, initJson);
			} else {
				String initJson = String2Json(resultCode, Msg2Json("Init failed!"));
				sendMessageToUnity(CALLBACK_INIT, initJson);
			}
		}

		@Override
		public void onLoginResult(int resultCode, String userId, String session, String message) {
            // The session token is logged only as "***" or "null", never in full.
            Log.d(TAG, "onLoginResult, code:"+resultCode+", uid:"+userId+", token:"+(session == null ? "null" : "***")+", msg:"+message);
			if (resultCode == MSG_SUCCESS) {
				JSONObject json = new JSONObject();
				try {
					// Null uid or session are sent as empty strings, so Unity always receives both
					// keys on success.
					json.put("uid", userId == null ? "" : userId);
					json.put("sid", session == null ? "" : session);
					json.put("msg","Login succeeded!");
					String loginJson = String2Json(MSG_SUCCESS, json.toString());
					sendMessageToUnity(CALLBACK_LOGIN,loginJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				JSONObject json = new JSONObject();
				try {
					json.put("msg", "Login failed!");
					// On failure only "msg" is sent; the SDK's resultCode becomes "code".
					String loginJson = String2Json(resultCode, json.toString());
					sendMessageToUnity(CALLBACK_LOGIN, loginJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onLogoutResult(int resultCode, String message) {
			Log.d(TAG, "onLogoutResult, code:"+resultCode+", msg:"+message);
			if (resultCode == MSG_SUCCESS) {
				String logoutCode = String2Json(MSG_SUCCESS,Msg2Json("Logout succeeded!"));
				sendMessageToUnity(CALLBACK_LOGOUT, logoutCode);
			} else {
				String logoutCode = String2Json(resultCode, Msg2Json("Logout failed!"));
				sendMessageToUnity(CALLBACK_LOGOUT, logoutCode);
			}
		}
		@Override
		public void onExitResult(int resultCode, String message) {
			if (resultCode == MSG_SUCCESS) {
				String exitJson = String2Json(MSG_SUCCESS, Msg2Json("Exit succeeded!"));
				sendMessageToUnity(CALLBACK_EXIT, exitJson);
			} else {
				String exitJson = String2Json(resultCode, Msg2Json("Exit faled!"));
				sendMessageToUnity(CALLBACK_EXIT, exitJson);
			}
		}

		@Override
		public void onResult(String jsonStr) {
            Log.d(TAG, "onResult, jsonStr:"+jsonStr);
			// A bare "checkEnter" string, which is not JSON, is answered with "0" before any
			// parsing.
			if("checkEnter".equals(jsonStr)){
				sendMessageToUnity(CALLBACK_CHECKENTER, "0");
				return;
			}
            try {
				// Expects input like {"method":"openGMShop","result":"..."}. A missing key or
				// invalid JSON throws and is logged, and an unmatched method is ignored, so
				// nothing reaches Unity in those cases.
				JSONObject result = new JSONObject(jsonStr);
				String method = result.getString("method");
				if (method!=null && method.equals("checkEnter")) {
					String param = result.getString("result");
					sendMessageToUnity(CALLBACK_CHECKENTER, param);
                    Log.d(TAG, "onResult, sendMessageToUnity:"+param);
				}
				else if (method!=null && method.equals("openGMShop")) {
					String param = result.getString("result");
					sendMessageToUnity(CALLBACK_OPENSHOP, param);
				}
				else if (method!=null && method.equals("openRecourceShop")) {
					String param = result.getString("result");
					sendMessageToUnity(CALLBACK_OPENRESOURCESHOP, param);
				}
				else if (method!=null && method.equals("SuperDiscount")) {
					String param = result.getString("result");
					sendMessageToUnity(CALLBACK_SUPERDISCOUNT, param);
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
		}

		@Override
		public void onPayResult(int resultCode, OrderInfo orderId, String message) {
		}

	};

    /**
     * Returns {"code":code,"data":data} as a string, with data stored as a string value, or null
     * if a JSONException is thrown.
     */
    public String String2Json(int code, String data) {
        String jsonStr = null;
        try {
            JSONObject initJson = new JSONObject();
            initJson.put("code", code);
            initJson.put("data",data);
            jsonStr = initJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Returns {"msg":msg} as a string, or null if a JSONException is thrown.
     */
    public String Msg2Json(String msg) {
        try {
            JSONObject initJson = new JSONObject();
            initJson.put("msg", msg);
            return initJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
