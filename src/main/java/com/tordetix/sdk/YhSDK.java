/*
 * Singleton entry point the game calls into. init checks its inputs, gathers device info and sends
 * a signed JSON request through InitTask, while login, account switching and payment open
 * YhSDKActivity with a layout id. Lifecycle hooks report events and show or hide the floating
 * toolbar. State is shared through the initialized flag, SessionManager (listeners, current
 * context, login flag) and static SdkConstants fields (device info with session id, current
 * order). Login and payment throw YhSDKException until initialized is true, and payment also needs
 * a session id.
 */
package com.tordetix.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.tordetix.sdk.common.ActivityLayout;
import com.tordetix.sdk.core.NetworkUtils;
import com.tordetix.sdk.core.SessionManager;
import com.tordetix.sdk.bean.YhRoleInfo;
import com.tordetix.sdk.util.ClickGuard;
import com.tordetix.sdk.util.EventReporter;
import com.tordetix.sdk.util.RoleInfoUploader;
import com.tordetix.sdk.util.SdkInitializer;
import com.tordetix.sdk.util.SdkLogger;
import com.tordetix.sdk.util.Signer;
import com.tordetix.sdk.util.StringResources;
import com.tordetix.sdk.exception.YhSDKException;
import com.tordetix.sdk.widget.ExitDialogHelper;
import com.tordetix.sdk.widget.FloatToolBar;
import com.tordetix.sdk.widget.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class YhSDK {
	/**
	 * 单例
	 */
	private static YhSDK instance = null;

	/**
	 * Private so instances come only from getInstance; it fills the string lookup and logger that
	 * every method uses.
	 */
	private YhSDK() {
		resources = StringResources.getInstance();
		logger = SdkLogger.getInstance();
	}

	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized YhSDK getInstance() {
		if (instance == null) {
			instance = new YhSDK();
		}
		return instance;
	}

	/**
	 * 初始化状态
	 */
	boolean			initialized	= false;

	SdkLogger		logger		= null;
	StringResources	resources	= null;

	/**
	 * Context is checked before listener, so when both are null the context error is thrown.
	 */
	private void checkNullListener(Context context, YhCallbackListener<?> listener) throws YhSDKException {
		if (context == null) {
			throw new YhSDKException(resources.get(context, "context_is_null"));
		}
		if (listener == null) {
			throw new YhSDKException(resources.get(context, "listener_is_null"));
		}
	}

	/**
	 * Only logs when not initialized, and only shows a toast when no one is logged in.
	 */
	public final void accountSwitch(Activity activity) {
		if (!initialized) {
			logger.log("接入YYSDK-未初始化。");
			return;
		}
		EventReporter.getInstance().report("accountSwitch", "accountSwitch", activity);

		// 未登录,退出切换
		if (!isLogined()) {
			ToastHelper.getInstance().show(activity, resources.get(activity, "login_no_success"));
			return;
		}

		SessionManager.getInstance().activity = activity;
		Intent intent = new Intent(activity, YhSDKActivity.class);
		// Uses the login layout and request code 101, the same pair login uses, so both flows
		// return the same code to the calling Activity's onActivityResult.
		intent.putExtra("layoutId", ActivityLayout.ACCOUNT_LOGIN_ACTIVITY.toString());
		activity.startActivityForResult(intent, 101);
		SdkConstants.accountSwitching = true;
	}

	public final void exit(Context context, YhCallbackListener<String> listener) {
		EventReporter.getInstance().report("exit", "exit", context);
		ExitDialogHelper.getInstance().show(context, listener);
	}

	public final void hideToolBar(Context context) {
		FloatToolBar.hide(context);
	}

	/**
	 * 初始化SDK, 结果通过listener回调
	 *
	 * @param context
	 *            执行代码的环境
	 * @param listener 回调
	 */
	public final void init(Context context, AppInfo appInfo, YhCallbackListener<String> listener) throws YhSDKException {
		// SdkInitializer, the init event and SessionManager.init run before any argument check, so
		// they run even when init then throws.
		logger.log("[ init ] 初始化状态：" + initialized);
		SdkInitializer.initialize(context);
		EventReporter.getInstance().report("init", "init", context);

		SessionManager.getInstance().init();
		checkNullListener(context, listener);
		if (appInfo == null) {
			throw new YhSDKException(resources.get(context, "init_appinfo_is_null"));
		}
		// There are three outcomes: if already initialized, the listener gets code 0 with
		// init_success; if there is no network, it gets code 1; otherwise the request is built and
		// sent.
		if (initialized) {
			listener.callback(0, resources.get(context, "init_success"));
		} else if (!NetworkUtils.isNetworkAvailable(context)) {
			// 检测网络是否可用
			listener.callback(1, resources.get(context, "net_unavailable"));
		} else {

			// Device info must be loaded first, since the signed text and the JSON below read its
			// ip, mac and imei.
			SdkConstants.deviceInfo = NetworkUtils.getDeviceInfo(context);
			SdkConstants.loadDeviceInfo();

			// The dialog is indeterminate and not cancelable; it is handed to InitTask together
			// with the listener.
			ProgressDialog progress = ProgressDialog.show(context, "",
					resources.get(context, "init_progress"), true, false);
			String jsonText = null;
			String signSource = null;
			// The signed text is the same fields as a query string plus ||appKey, for example
			// appId=10&type=4&packageName=com.example.game&version=2.3.1&ip=...&mac=...&imei=...||key.
			// The key is signed but never placed in the JSON.
			StringBuilder builder = new StringBuilder();
			builder.append("appId=").append(appInfo.appId);
			builder.append("&type=").append(4);
			builder.append("&packageName=").append(context.getPackageName());
			builder.append("&version=").append("2.3.1");
			builder.append("&ip=").append(SdkConstants.deviceInfo.ip);
			builder.append("&mac=").append(SdkConstants.deviceInfo.mac);
			builder.append("&imei=").append(SdkConstants.deviceInfo.imei);
			builder.append("||").append(appInfo.appKey);
			signSource = builder.toString();
			String tmpSign = Signer.sign(signSource.getBytes());
			JSONObject json = new JSONObject();
			try {
				json.put("appId", appInfo.appId);
				json.put("type", 4);
				json.put("packageName", context.getPackageName());
				json.put("version", "2.3.1");
				json.put("ip", SdkConstants.deviceInfo.ip);
				json.put("mac", SdkConstants.deviceInfo.mac);
				json.put("imei", SdkConstants.deviceInfo.imei);
				json.put("sign", tmpSign);
			} catch (JSONException e) {
				// Any JSONException is turned into a YhSDKException carrying param_error.
				throw new YhSDKException(resources.get(context, "param_error"));
			}
			jsonText = json.toString();

			InitTask task = new InitTask(this, listener, context, progress, appInfo);
			// The outcome reaches the listener through InitTask, not as a return value of init.
			task.execute(jsonText);
		}
	}

	/**
	 * Reads the flag kept in SessionManager; nothing in this class sets it.
	 */
	public final boolean isLogined() {
		return SessionManager.getInstance().logined;
	}

	/**
	 * @param listener 回调,尚未设置登录回调时不可以为空
	 */
	public final void login(Context context, YhCallbackListener<String> listener) throws YhSDKException {
		// A call that comes too soon after the previous one returns silently, with no exception
		// and no callback.
		if (ClickGuard.isTooSoon()) {
			return;
		}

		EventReporter.getInstance().report("login", "login", context);
		logger.log("[ yhsdk登录 ] 初始换状态：" + initialized);

		if (!initialized) {
			throw new YhSDKException(resources.get(context, "sdk_not_init"));
		}

		// A null listener is allowed only when one was stored earlier; a non-null listener
		// replaces the stored one.
		if (SessionManager.getInstance().loginListener == null) {
			this.checkNullListener(context, listener);
		}
		SessionManager.getInstance().loginListener = listener == null ? SessionManager
				.getInstance().loginListener : listener;

		SessionManager.getInstance().activity = context;
		// The context must be an Activity, because it is cast for startActivityForResult and any
		// other context throws ClassCastException.
		Intent intent = new Intent(context, YhSDKActivity.class);
		intent.putExtra("layoutId", ActivityLayout.ACCOUNT_LOGIN_ACTIVITY.toString());
		((Activity) context).startActivityForResult(intent, 101);
	}

	/**
	 * Only hides the toolbar; the login flag and session id are left as they are.
	 */
	public final void logout(Activity activity) {
		hideToolBar(activity);
	}

	/**
	 * Only reports and logs; results for request code 101 are not handled here.
	 */
	public final void onActivityResult(Context context, int request, int result, Intent data) {
		EventReporter.getInstance().report("onActivityResult", "onActivityResult", context);
		SdkLogger.getInstance().log("=====onActivityResult======");

	}

	public final void onBackPressed(Context context) {

		SdkLogger.getInstance().log("=====onBackPressed======");

	}

	public final void onConfigurationChanged(Context context, Configuration newConfig) {
		EventReporter.getInstance().report("onConfigurationChanged", "onConfigurationChanged", context);
		SdkLogger.getInstance().log("=====onConfigurationChanged======");

	}

	/**
	 * onDestroy
	 */
	public final void onSdkDestory(Context context) {
		// Clearing initialized and the session id makes the next init run in full, stops
		// onSdkResume from showing the toolbar, and makes payment show pay_nologin.
		EventReporter.getInstance().report("onDestroy", "onDestory", context);
		initialized = false;
		SdkConstants.deviceInfo.sid = null;
		FloatToolBar.hide(context);
	}

	public final void onSdkNewIntent(Context context, Intent intent) {

		SdkLogger.getInstance().log("=====onSdkNewIntent======");

	}

	/**
	 * onPause
	 */
	public final void onSdkPause(Context context) {
		// Hides the toolbar while paused; onSdkResume shows it again if the SDK is initialized
		// with a session id.
		EventReporter.getInstance().report("onPause", "onPause", context);
		FloatToolBar.hide(context);
	}

	public final void onSdkRestart(Context context) {
		EventReporter.getInstance().report("onRestart", "onRestart", context);

		SdkLogger.getInstance().log("=====onSdkRestart======");

	}

	/**
	 * onResume
	 */
	public final void onSdkResume(Context context) {
		EventReporter.getInstance().report("onResume", "onResume", context);
		SdkLogger.getInstance().log("isINIT:" + initialized);
		SdkLogger.getInstance().log("Constants.DEVICE_INFO.sid:" + SdkConstants.deviceInfo.sid);
		// The toolbar appears only when initialized with a session id, using the same
		// hide-then-show steps as showToolBar.
		if (initialized && SdkConstants.deviceInfo.sid != null) {
			FloatToolBar.hide(context);
			FloatToolBar.show(context);
		}
	}

	public final void onSdkStop(Context context) {
		EventReporter.getInstance().report("onStop", "onStop", context);
		SdkLogger.getInstance().log("=====onSdkStop======");

	}

	public final void setAccountSwitchListener(Context context, YhCallbackListener<String> listener) {
		// A null listener only triggers a toast and keeps any listener set before.
		if (listener == null) {
			ToastHelper.getInstance().show(context, resources.get(context, "listener_is_null"));
		} else {
			EventReporter.getInstance().report("setAccountSwitchListener", "setAccountSwitchListener", context);
			SessionManager.getInstance().accountSwitchListener = listener;
		}
	}

	public final void setSdkMode(Mode mode) {
		if (mode == null) {
			// A null mode falls back to Mode.release.
			mode = Mode.release;
		}
		SdkConstants.mode = mode;
	}

	/**
	 * 显示悬浮球
	 */
	public final void showToolBar(Context context) {
		FloatToolBar.hide(context);
		FloatToolBar.show(context);
	}

	/**
	 *
	 * @param order 订单信息
	 * @param callback 支付回调,不可以为空
	 */
	public final void startPay(Context context, OrderInfo order,
			YhCallbackListener<String> callback) throws YhSDKException {
		// Bad order fields throw YhSDKException, but a missing session id or callback only shows a
		// toast and returns. order must not be null, because its fields are read directly.
		if (ClickGuard.isTooSoon()) {
			return;
		}

		EventReporter.getInstance().report("pay", "Pay", context);
		logger.log("[ 支付 ] 初始化状态：" + initialized);

		if (!initialized) {
			throw new YhSDKException(resources.get(context, "sdk_not_init"));
		}

		// This check runs after the initialized check, so a null context with an uninitialized SDK
		// reports sdk_not_init.
		if (context == null) {
			throw new YhSDKException(resources.get(context, "context_is_null"));
		}
		if (TextUtils.isEmpty(order.cpOrderId)) {
			throw new YhSDKException(resources.get(context, "pay_cporderid_is_null"));
		}
		if (TextUtils.isEmpty(order.uid)) {
			throw new YhSDKException(resources.get(context, "pay_uid_is_null"));
		}
		if (TextUtils.isEmpty(order.goodsName)) {
			throw new YhSDKException(resources.get(context, "pay_goodsname_is_null"));
		}
		if (order.price <= 0) {
			throw new YhSDKException(resources.get(context, "pay_price_value_exception"));
		}
		if (TextUtils.isEmpty(order.gameName)) {
			throw new YhSDKException(resources.get(context, "pay_gamename_is_null"));
		}
		if (TextUtils.isEmpty(SdkConstants.deviceInfo.sid)) {
			ToastHelper.getInstance().show(context, resources.get(context, "pay_nologin"));
			return;
		}
		if (callback == null) {
			ToastHelper.getInstance().show(context, "支付回调不能为空");
			return;
		}

		Intent intent = new Intent(context, YhSDKActivity.class);
		intent.putExtra("layoutId", ActivityLayout.PAY_ACTIVITY.toString());
		// Order and callback are stored in shared state before the pay screen starts. The screen
		// opens with startActivity and no request code.
		SdkConstants.orderInfo = order;
		SessionManager.getInstance().payCallback = callback;
		context.startActivity(intent);
	}

	public final void startTestPay(Context context, OrderInfo order,
			YhCallbackListener<String> callback) throws YhSDKException {
		// Runs the same checks as startPay, then shows a test payment dialog instead of opening
		// the pay screen.
		if (ClickGuard.isTooSoon()) {
			return;
		}

		EventReporter.getInstance().report("pay", "Pay", context);
		logger.log("[ 支付 ] 初始化状态：" + initialized);

		if (!initialized) {
			throw new YhSDKException(resources.get(context, "sdk_not_init"));
		}

		if (context == null) {
			throw new YhSDKException(resources.get(context, "context_is_null"));
		}
		if (TextUtils.isEmpty(order.cpOrderId)) {
			throw new YhSDKException(resources.get(context, "pay_cporderid_is_null"));
		}
		if (TextUtils.isEmpty(order.uid)) {
			throw new YhSDKException(resources.get(context, "pay_uid_is_null"));
		}
		if (TextUtils.isEmpty(order.goodsName)) {
			throw new YhSDKException(resources.get(context, "pay_goodsname_is_null"));
		}
		if (order.price <= 0) {
			throw new YhSDKException(resources.get(context, "pay_price_value_exception"));
		}
		if (TextUtils.isEmpty(order.gameName)) {
			throw new YhSDKException(resources.get(context, "pay_gamename_is_null"));
		}
		if (TextUtils.isEmpty(SdkConstants.deviceInfo.sid)) {
			ToastHelper.getInstance().show(context, resources.get(context, "pay_nologin"));
			return;
		}
		if (callback == null) {
			ToastHelper.getInstance().show(context, "支付回调不能为空");
			return;
		}

		if (order.uid.equals("123456")) {
		}
		ExitDialogHelper.getInstance().showTestPay(context, order, callback);
	}

	/**
	 * Data types 1, 2 and 3 report enter-game, create-role and level-up events and show a toast
	 * describing the role. Any other value skips both steps, but the role is uploaded in every
	 * case. roleInfo and its dataType must not be null.
	 */
	public final void submitGameInfo(Context context, YhRoleInfo roleInfo) {
		if (roleInfo.dataType.equals("1")) {
			// The first argument uses the same submitGameInfo|... names that FunctionRecorder
			// writes.
			EventReporter.getInstance().report("submitGameInfo|entergame", "enterGame", context);
			ToastHelper.getInstance().show(context, "进入游戏: \n" + RoleInfoUploader.describe(roleInfo));
		} else if (roleInfo.dataType.equals("2")) {
			EventReporter.getInstance().report("submitGameInfo|createrole", "createrole", context);
			ToastHelper.getInstance().show(context, "创建角色: \n" + RoleInfoUploader.describe(roleInfo));
		} else if (roleInfo.dataType.equals("3")) {
			EventReporter.getInstance().report("submitGameInfo|revleup", "levelup", context);
			ToastHelper.getInstance().show(context, "角色升级: \n" + RoleInfoUploader.describe(roleInfo));
		}

		RoleInfoUploader.getInstance().upload(context, roleInfo);
	}

}
