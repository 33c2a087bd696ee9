/*
 * Adapts the Qipa SuperSDK (SuperHelper) and its GM store helper (GMHelper) to ChannelInterface,
 * adding Bugly crash reporting and Reyun event tracking. onAppCreate keeps the Application, and
 * onCreate builds the SDK objects and reads the auth URL and the device local id, so both must run
 * before init, login, pay or any lifecycle forward that uses superHelper. Login has two steps: the
 * SDK login yields a user id and token, which a background thread posts to authURL before the game
 * hears of success. State links the calls: checkEnter records the server name, updateRoleInfo
 * records the role that pay uses, onStart records the time that onStop and exit measure from, and
 * init stores the callback that later results go to.
 */
package com.rendanex.channels.qipa;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.rendanex.channels.core.Channel;
import com.rendanex.channels.core.bean.OrderInfo;
import com.rendanex.channels.core.bean.RoleInfo;
import com.rendanex.channels.core.interfaces.ChannelCallback;
import com.rendanex.channels.core.interfaces.ChannelInterface;
import com.rendanex.third.bugly.Bugly;
import com.rendanex.utils.hid.DeviceUtil;
import com.rendanex.utils.reyun.Reyun;
import com.rendanex.utils.tool.ManifestUtil;
import com.qipa.gmsupersdk.base.GMHelper;
import com.qipa.gmsupersdk.base.IGmTopupListen;
import com.qipa.gmsupersdk.constant.FunctionType;
import com.supersdk.common.bean.GameInfor;
import com.supersdk.common.bean.SupersdkPay;
import com.supersdk.common.listen.CanEnterListen;
import com.supersdk.common.listen.GameInforListen;
import com.supersdk.common.listen.LoginListen;
import com.supersdk.common.listen.LogoutGameListen;
import com.supersdk.common.listen.LogoutListen;
import com.supersdk.common.listen.PayListen;
import com.supersdk.presenter.SuperHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Qipa extends Channel {

	private static final String mTAG = "qipa";

	/**
	 * Manifest meta-data key whose value becomes authURL in onCreate; login verification posts to
	 * that URL.
	 */
	private static final String QIPA_AUTH = "com.rendanex.sdk.qipa.authurl";
	private String authURL;

	private static final String TRACKING_APPKEY = "com.rendanex.sdk.tracking.appkey";// reyun接入
	private Application mApplication;
	/**
	 * Static and set by init; logout, checkEnter and the GM store listeners report through it
	 * instead of the callback argument they receive, so init must run first.
	 */
	private static ChannelCallback mCallback;

	private Activity mActivity = null;
	private SuperHelper superHelper = null;
	/**
	 * Filled from DeviceUtil in onCreate; until then it holds "-1".
	 */
	private String localId = "-1";

	/**
	 * Last answer from the SDK's entry check; a logout success resets it to false.
	 */
	private boolean canEnter = false;

	/**
	 * Starts out null, so onStart must run before onStop or an exit confirmation subtracts it.
	 */
	private Long time_create;


	/**
	 * 扩展接口
	 */
	private static final String METHOD_OPENSHOP = "openGMShop";
	private static final String METHOD_OPENRESOURCE = "openRecourceShop";
	/**
	 * Reported as the method name when the super-discount store's top-up is clicked; the request
	 * that opens that store uses the name openGMSuperDiscount.
	 */
	private static final String METHOD_SUPERDISCOUNT = "SuperDiscount";
	private static final String METHOD_CHECKENTER = "checkEnter";
	/**
	 * Set by updateRoleInfo and read by pay, so a role must be reported before paying.
	 */
	private static RoleInfo mRoleInfo;
	/**
	 * Server name from the last checkEnter, sent with role reports and payments; stays "-1" until
	 * checkEnter runs.
	 */
	private static String mServerName = "-1";
	private static final String OPEN_SHOP = "opengameshop";
	
	
	/**     ###    SDK接口    ###    **/

	@Override
	public void onAppCreate(Application application) {
		super.onAppCreate(application);
		mApplication = application;

		// bugly
		Log.d(mTAG, "Bugly init");
		Bugly.init(application);
		Log.d(mTAG, "Bugly init over");
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		// 作用：reyun
		try {
			// A failing Reyun setup is swallowed so the SDK setup below still runs; mApplication
			// comes from onAppCreate.
			String appKey = ManifestUtil.getStringData(activity,TRACKING_APPKEY);
			Reyun.getInstance().init(mApplication,appKey);// 初始化reyun
		} catch (Exception e) {
		}
		authURL = ManifestUtil.getStringData(activity, QIPA_AUTH);
		
		// Kept so beginAuth can show its toast through runOnUiThread from a worker thread.
		this.mActivity = activity;
		// 获取实例
		superHelper = SuperHelper.geApi();
		// Activity创建调用
		superHelper.activity_creat(activity, savedInstanceState);

		GMHelper.init(activity);
		// 获取localId
		DeviceUtil des = new DeviceUtil(activity);
		localId = des.getLocalID();
		Log.d(mTAG, "sdk localId:" + localId);
	}
	

	@Override
	public void init(Activity activity, ChannelCallback callback) {

		Log.d(mTAG, "sdk init");
		mCallback = callback;
		// Called before onCreate has created superHelper, or with a null callback, this does
		// nothing, not even report init; otherwise it reports success at once and registers a
		// listener for logouts the SDK starts itself.
		if (mCallback != null && superHelper != null) {
			mCallback.onInitResult(0, "init success");
			superHelper.register_logoutListen(new LogoutListen() {

				@Override
				public void logout_success(String data) {
					Log.d(mTAG, "logout success");
					canEnter = false;
					mCallback.onLogoutResult(0, "logout success");
				}

				@Override
				public void logout_defeat(String data) {
					Log.d(mTAG, "logout defeat");
				}

				@Override
				public void defeat(String data) {
					Log.d(mTAG, "defeat");
				}
			});
		}
	}

	@Override
	public void login(Activity activity, final ChannelCallback callback) {
		Log.d(mTAG, "sdk login");
		// The SDK's success is not yet the game's login: its user id and token go to beginAuth,
		// and only the auth server decides. Both SDK failure paths report code -3.
		superHelper.login(new LoginListen() {

			@Override
			public void login_success(String data) {
				Log.d(mTAG, "login success");
				JSONObject jsonData;
				try {
					// 解析返回数据，获取用户信息
					jsonData = new JSONObject(data);
					String userId = jsonData.getString("super_user_id");// 用户id
					String token = jsonData.getString("token");// 用户token

					// 调用认证接口
					beginAuth(userId, token, callback);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void login_defeat(String data) {
				Log.d(mTAG, "login defeat");
				callback.onLoginResult(-3, null, null,
						"request exception");
			}

			@Override
			public void defeat(String data) {
				Log.d(mTAG, "defeat");
				callback.onLoginResult(-3, null, null,
						"request exception");
			}
		});
	}

	private void beginAuth(String super_user_id, String token,
			final ChannelCallback callback) {
		Log.d(mTAG, "sdk beginAuth");
		// sendPost does blocking network I/O, so it runs on a new thread and every onLoginResult
		// in this method is invoked from that thread, not the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// For user id 42, token tok and local id abc the body is {"userid":"42",
				// "sessionid":"tok", "localid":"abc"}.
				final String params = "{\"userid\":\"" + super_user_id
						+ "\", \"sessionid\":\"" + token + "\"" + ", \"localid\":\""
						+ localId + "\"}";

				Log.d(mTAG, "params, userid:" + super_user_id + ", localid:" + localId);

				String response = sendPost(authURL, params);
				Log.d(mTAG, "post result:" + response);
				JSONObject jsonData;
				try {
					// sendPost returns an empty string on any failure, so new JSONObject throws
					// and the catch below reports the failure.
					jsonData = new JSONObject(response);
					// Code 200 gives the game code 0 with the SDK user id and token; -100 adds a
					// device-incompatible toast, and it and every other code give -3, as does a
					// missing code field through the catch.
					if (jsonData.getInt("code") == 200) { // 验证成功
						Log.d(mTAG, "sdk auth success");
						callback.onLoginResult(0, super_user_id, token,
								"login success");
						//添加日志记录
						Reyun.getInstance().trackLogin(super_user_id);
					} else if (jsonData.getInt("code") == -100) { // 设备不兼容
						if (mActivity != null) {
							// The toast is shown on the UI thread, so this worker thread goes on
							// to report the failure.
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mActivity.getApplication()
											.getBaseContext(),
											"您的设备不兼容，无法进入游戏", Toast.LENGTH_SHORT).show();
								}
							});
						}
						
						callback.onLoginResult(-3, null, null,
								"request exception");
					} else { // 验证失败
						callback.onLoginResult(-3, null, null,
								"request exception");
					}
				} catch (JSONException e) {
					Log.d(mTAG, "sdk auth failed");
					e.printStackTrace();
					callback.onLoginResult(-3, null, null,
							"request exception");
				}
			}
		}).start();
	}

	@Override
	public boolean checkEnter(String serverId, String serverName) {
		Log.d(mTAG, "sdk checkEnter, serverId:" + serverId + ", serverName:"
				+ serverName);
		final GameInfor gameInfo = new GameInfor();
		gameInfo.setService_id(serverId);// 服务器id
		gameInfo.setService_name(serverName);// 服务器名称
		// Recorded before the asynchronous check, so later role reports and payments carry this
		// server name whatever the answer.
		mServerName = serverName;
		Log.d(mTAG, "sdk checkEnter, mServerName:" + mServerName);

		// Besides updating canEnter, the listener sends {"method":"checkEnter","result":1} or 0 to
		// mCallback, so the game still gets the answer if it arrives after this method has
		// returned.
		superHelper.canEnter(gameInfo, new CanEnterListen() {
			@Override
			public void canEnterListen(boolean allowed) {
				Log.d(mTAG, "canEnterListen:" + allowed);
				canEnter = allowed;
				int result = canEnter ? 1 : 0;
				JSONObject object = new JSONObject();
				try {
					object.put("method", METHOD_CHECKENTER);
					object.put("result", result);

				} catch (Exception exception) {
					exception.printStackTrace();
				}
				mCallback.onResult(object.toString());
			}
		});

		// Blocks the caller for 500 ms, then returns whatever canEnter holds: the listener's
		// answer if it has fired by then, otherwise the value left by the previous check or a
		// logout.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return canEnter;
	}

	@Override
	public void pay(Activity activity, final OrderInfo orderInfo,
			ChannelCallback callback) {
		Log.d(mTAG, "sdk pay, orderInfo:" + orderInfo.toString());

		// reyun start
		try {
			// Amounts are total price divided by 100, e.g. 648 becomes 6.48; a tracking failure
			// does not stop the payment.
			Reyun.getInstance().trackSetOrder(orderInfo.getOrderId(),
					orderInfo.getCurrency(),
					(float)orderInfo.getTotalPrice()/100);
		} catch (Exception reyunexception) {
			reyunexception.printStackTrace();
		}
		// reyun end

		float price = 0.00f;
		String count = String.valueOf(orderInfo.getTotalPrice());
		if (!"".equals(count)) {
			price = (float) orderInfo.getTotalPrice() / 100;
		} else {
			price = 0.00f;
		}

		SupersdkPay pay = new SupersdkPay();
		pay.setCount(1); // 商品数量，固定为1
		pay.setGame_order_sn(orderInfo.getOrderId());// 游戏方透传订单号
		pay.setGood_id(orderInfo.getProductId());// 商品id
		pay.setGood_name(orderInfo.getProductName());// 商品名称
		pay.setMoney(price);// 支付金额
		pay.setPay_time(System.currentTimeMillis() + ""); // 支付时间
		pay.setRemark("remark"); // 备注
		// The server id comes from the stored role while the server name comes from the last
		// checkEnter.
		pay.setRole_id(mRoleInfo.getRoleId());// 角色id
		pay.setRole_name(mRoleInfo.getRoleName());// 角色名称
		pay.setRole_level(mRoleInfo.getRoleLevel());// 角色等级
		pay.setService_id(mRoleInfo.getServerId());// 服务器id
		Log.d(mTAG, "sdk pay, mServerName:" + mServerName);
		pay.setService_name(mServerName);// 服务器名称

		// Only a successful payment is tracked in Reyun, as a purchase under qipa; no outcome
		// reaches the callback argument.
		superHelper.pay(pay, new PayListen() {
			@Override
			public void pay_success(String data) {
				Log.d(mTAG, "pay success");

				// reyun start
				try {
					Reyun.getInstance().trackPurchase(orderInfo.getOrderId(),
							orderInfo.getCurrency(),
							"qipa",
							(float) orderInfo.getTotalPrice() / 100);
				} catch (Exception reyunexception) {
					reyunexception.printStackTrace();
				}
				// reyun end
			}

			@Override
			public void pay_defeat(String data) {
				Log.d(mTAG, "pay defeat");
			}

			@Override
			public void defeat(String data) {
				Log.d(mTAG, "defeat");
			}
		});
	}

	/**
	 * existLogout, existExit and existUpdateRoleInfo return true on every call.
	 */
	@Override
	public boolean existLogout(Activity activity) {
		Log.d(mTAG, "sdk existLogout");
		return true;
	}
	
	@Override
	public void logout(Activity activity, ChannelCallback callback) {
		Log.d(mTAG, "sdk logout");
		// The result goes to the stored mCallback, not the callback passed in; success also clears
		// canEnter, failures are only logged.
		superHelper.logout(new LogoutListen() {

			@Override
			public void logout_success(String data) {
				Log.d(mTAG, "logout success");
				canEnter = false;
				mCallback.onLogoutResult(0, "logout success");
			}

			@Override
			public void logout_defeat(String data) {
				Log.d(mTAG, "logout defeat");
			}

			@Override
			public void defeat(String data) {
				Log.d(mTAG, "defeat");
			}
		});
	}

	@Override
	public boolean existExit(Activity activity) {
		Log.d(mTAG, "sdk existExit");
		return true;
	}

	@Override
	public void exit(final Activity activity, ChannelCallback callback) {
		Log.d(mTAG, "sdk exit");
		// The SDK shows its own end-game confirmation. Confirm tracks the time since onStart,
		// finishes the activity and ends the process with System.exit(0); cancel leaves the game
		// running.
		superHelper.EndGame(new LogoutGameListen() {
			@Override
			public void confirm() {
				Log.d(mTAG, "exit confirm");
				Reyun.getInstance().trackAppDuration(System.currentTimeMillis()-time_create);

				finish(activity);
				System.exit(0);
			}

			@Override
			public void cancel() {
				Log.d(mTAG, "exit cancel");
			}
		});
	}

	@Override
	public boolean existUpdateRoleInfo(Activity activity) {
		Log.d(mTAG, "sdk existUpdateRoleInfo");
		return true;
	}

	@Override
	public void updateRoleInfo(Activity activity, int type, RoleInfo roleInfo) {
		Log.d(mTAG, "sdk updateRoleInfo, roleInfo:" + roleInfo.toString());
		mRoleInfo = roleInfo;
		// The caller's RoleInfo is changed in place: its server name becomes the one recorded by
		// checkEnter.
		roleInfo.setServerName(mServerName);

		GameInfor gameInfor = new GameInfor();
		// Starting from enterserver means ROLE_ENTER_GAME and any unrecognised type are reported
		// as entering the server; only ROLE_CREATE and ROLE_LEVEL_UP override it.
		gameInfor.setRole_type("enterserver");// 角色接口类型:createrole,enterserver,levelup 分别代表创建角色，登陆游戏，角色升级
		if (type == ChannelInterface.ROLE_CREATE) {
			gameInfor.setRole_type("createrole");
		} else if(type == ChannelInterface.ROLE_LEVEL_UP){
			gameInfor.setRole_type("levelup");
		}
		Log.d(mTAG, "sdk updateRoleInfo, mServerName:" + mServerName);
		gameInfor.setService_name(mServerName);// 服务器名称
		gameInfor.setService_id(roleInfo.getServerId());// 服务器id
		gameInfor.setRole_id(roleInfo.getRoleId());// 角色id
		gameInfor.setRole_name(roleInfo.getRoleName());// 角色名称
		gameInfor.setRole_level(roleInfo.getRoleLevel());// 角色等级
		gameInfor.setDescribe("");// 角色状态描述
		gameInfor.setPower_value(roleInfo.getRoleCE());// 角色战斗力
		gameInfor.setMoney(roleInfo.getRoleMoney());
		gameInfor.setExperience(roleInfo.getRoleLevel());
		// A VIP level of "0" is sent as "1"; any other value passes through unchanged.
		if(!(roleInfo.getVipLevel().equals("0"))) {
			gameInfor.setVip(roleInfo.getVipLevel());// 角色vip等级
		}else {
			gameInfor.setVip("1");// 角色vip等级
		}
		gameInfor.setPartyName("");// 公会名称
		gameInfor.setRole_time(""+System.currentTimeMillis());

		superHelper.setData(gameInfor, new GameInforListen() {
			@Override
			public void game_info_success(String data) {
				Log.d(mTAG, "game info success");
			}

			@Override
			public void game_info_defeat(String data) {
				Log.d(mTAG, "game info defeat");
			}

			@Override
			public void defeat(String data) {
				Log.d(mTAG, "defeat");
			}
		});

		// reyun start
		try {
			// Creation sends create_role and level-up sends the role level string as the event
			// name; entering the game sends no event.
			if (type == ChannelInterface.ROLE_CREATE){
				Reyun.getInstance().trackEvent("create_role");
			}
			else if (type == ChannelInterface.ROLE_LEVEL_UP )
			{
				Reyun.getInstance().trackEvent(roleInfo.getRoleLevel());
			}
		} catch (Exception reyunexception) {
			reyunexception.printStackTrace();
		}
		// reyun end
	}

	/**
	 * onBackPressed<br>
	 */
	@Override
	public void onBackPressed(Activity activity) {
		Log.d(mTAG, "sdk onBackPressed");
		// Back press opens the exit confirmation, so confirming it ends the process.
		exit(activity, mCallback);
	}

	/**
	 * onSaveInstanceState<br>
	 */
	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {
		Log.d(mTAG, "sdk onSaveInstanceState");
		superHelper.activity_save_instance_state(outState);
	}

	@Override
	public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
		Log.d(mTAG, "sdk onRestoreInstanceState");
		superHelper.activity_restore_instance_state(savedInstanceState);
	}

	@Override
	public void onStart(Activity ac) {
		super.onStart(ac);
		superHelper.activity_start();
		// Start time for the duration reported by onStop and by an exit confirmation.
		time_create =System.currentTimeMillis();
	}

	@Override
	public void onPause(Activity ac) {
		super.onPause(ac);
		superHelper.activity_pause();
	}

	@Override
	public void onRestart(Activity ac) {
		super.onRestart(ac);
		superHelper.activity_restart();
	}

	@Override
	public void onResume(Activity ac) {
		super.onResume(ac);
		superHelper.activity_resume();
	}

	@Override
	public void onStop(Activity ac) {
		super.onStop(ac);
		superHelper.activity_stop();
		//上报应用使用时长
		Reyun.getInstance().trackAppDuration(System.currentTimeMillis()-time_create);
	}

	/**
	 * onDestroy<br>
	 */
	@Override
	public void onDestroy(Activity ac) {
		Log.d(mTAG, "sdk onDestroy");
		superHelper.activity_destroy();
	}

	/**
	 * onRequestPermissionsResult<br>
	 */
	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
		superHelper.activity_RequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// The SDK sees the result before the base Channel, as in onNewIntent and
		// onConfigurationChanged; onStart, onPause, onRestart, onResume, onStop and
		// onRequestPermissionsResult call super first, and onSaveInstanceState,
		// onRestoreInstanceState and onDestroy skip super.
		superHelper.activity_Result(requestCode, resultCode, data);
		super.onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		superHelper.activity_newIntent(intent);
		super.onNewIntent(activity, intent);

	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		superHelper.activity_configurationChanged(newConfig);
		super.onConfigurationChanged(activity, newConfig);
	}


	/** GM助手相关 */
	@Override
	public void callExtendMethod(Activity activity, String method, String params, ChannelCallback callback) {
		Log.d(mTAG, "callExtendMethod:" + method);

		// Recognises openGMShop, openRecourceShop and openGMSuperDiscount; other names, or a null
		// GMHelper, are ignored. Top-up clicks are reported to mCallback as
		// {"method":...,"result":"1"}, and the callback argument is not used.
		GMHelper gmHelper = GMHelper.geApi();
		if (gmHelper != null) {
			if (method.equals(METHOD_OPENSHOP)) {
				Log.d(mTAG, " GMStore");
				gmHelper.openGMStore(FunctionType.GMStore, activity, new IGmTopupListen() {
					@Override
					public void onTopupClick() {
						Log.d(mTAG, "openGMShop onTopupClick");

						JSONObject object = new JSONObject();
						try {
							object.put("method", METHOD_OPENSHOP);
							object.put("result", "1");

						} catch (Exception exception) {
						}
						mCallback.onResult(object.toString());
					}
				});
			} else if (method.equals(METHOD_OPENRESOURCE)) {
				Log.d(mTAG, " ResourcesStore");

				// Opened without a top-up listener, so this store reports nothing back.
				gmHelper.openGMStore(FunctionType.ResourcesStore, activity, null);

			} else if (method.equals("openGMSuperDiscount")) {
				Log.d(mTAG, " SuperDiscount");

				gmHelper.openGMStore(FunctionType.SuperDiscount, activity, new IGmTopupListen() {
					@Override
					public void onTopupClick() {
						Log.d(mTAG, "SuperDiscount onTopupClick");
						JSONObject object = new JSONObject();
						try {
							object.put("method", METHOD_SUPERDISCOUNT);
							object.put("result", "1");

						} catch (Exception exception) {
						}
						mCallback.onResult(object.toString());
					}
				});
			}
		}
	}
	
	
	/** 发送post请求 */
	private static String sendPost(String url, String param) {// 定义变量
		// Returns the body with line breaks dropped, since readLine strips them; on an exception
		// it returns whatever was read so far, usually an empty string.
		PrintWriter out = null;
		BufferedReader in = null;
		StringBuilder sb = new StringBuilder();
		try {
			// 建立连接
			URL u = new URL(url);
			URLConnection conn = u.openConnection();
			// 设置请求头
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			// 开启读写模式
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// 写入请求参数
			out = new PrintWriter(conn.getOutputStream());
			out.print(param);
			out.flush();
			// 读取响应
			in = new BufferedReader(
					new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
		// 异常处理
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed even after a failure; a close error is only printed and does
			// not change the returned text.
			try {
				// 关流
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return sb.toString();
	}
}
