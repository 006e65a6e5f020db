/*
 * Adapts the Quick channel SDK to the BaseNSdk/NSdkApi contract. init stores the config, registers
 * every Quick notifier and then initializes the SDK, so it must run before login, pay or exit.
 * Each notifier turns a Quick result into an nsdk callback with a numeric code: 10/11 init, 20
 * login, 30/31 pay, 50 exit, 60 account switch. Most entry points overwrite the shared activity
 * field, which the logout and exit notifiers later reuse. The exiting flag set by exit and the
 * zoneName set by submitLoginGameRole are read later by the exit notifier and by startPay.
 */
package com.prirotor.nsdk.quicksdk.v2_1_5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.tordetix.nsdk.SDKState;
import com.tordetix.nsdk.bean.NSLoginResult;
import com.tordetix.nsdk.bean.NSPayInfo;
import com.tordetix.nsdk.bean.NSRoleInfo;
import com.tordetix.nsdk.core.BaseNSdk;
import com.tordetix.nsdk.core.NSExtComponent;
import com.tordetix.nsdk.core.NSdkApi;

import java.util.Map;

public class QuickNSdk extends BaseNSdk implements NSdkApi {
	int channelId; // sdk渠道ID
	/**
	 * Most recent activity handed in; the logout notifier re-logs in on it and the exit notifier
	 * finishes it.
	 */
	Activity activity;
	private Map<String, String> sdkConfig = null;
	UserInfo userInfo = null;
	String uid = null;
	/**
	 * Empty until submitLoginGameRole stores a zone name; startPay sends it as the server name.
	 */
	String zoneName = "";
	/**
	 * Coins per price unit, parsed in init from the "radio" key; null until init runs.
	 */
	private Integer ratio;
	/**
	 * Optional "productName" from config; when set it replaces the per-order goods name.
	 */
	private String proName = null;

	@Override
	public void init(Activity act, Map<String, String> paramsMap) {
		this.activity = act;
		log.info("进入初始化接口appinfo:>" + paramsMap.get("productCode"));

		sdkConfig = paramsMap;
		proName = paramsMap.get("productName");
		// A missing or non-numeric "radio" value makes parseInt throw, ending init before
		// listeners are registered or the SDK is initialized.
		ratio = Integer.parseInt(paramsMap.get("radio"));

		// 1、调用setIsLandScape方法，参数为true时，使用横屏SDK
		QuickSDK.getInstance().setIsLandScape(true);

		// 2、注册SDK事件监听器。包括：初始化，登录，支付，退出等。
		regListeners();

		// 3、初始化SDK，参数：游戏的Activity，游戏基本信息配置
		Sdk.getInstance().init(act, paramsMap.get("productCode"),
				paramsMap.get("productKey"));
		Sdk.getInstance().onCreate(act);
	}

	/**
	 * Runs inside init before Sdk.init, so the notifiers are in place when the SDK first reports.
	 */
	private void regListeners() {
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
			@Override
			public void onSuccess() {
				// SDK初始化成功
				log.info("初始化结果回调通知");
				nsdk.onInitCallback(10, "初始化成功", SDKState.Inited);
			}
			@Override
			public void onFailed(String message, String trace) {
				nsdk.onInitCallback(11, "初始化失败", SDKState.Default);
			}
		});
		QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
			@Override
			public void onSuccess() {
				// 注销成功
				log.info("注销成功");
				nsdk.onAccountSwitchCallBack(60, "注销");
				// After a logout succeeds, login opens again at once, on the latest activity
				// passed in (init, login, onResume ...).
				login(activity); // 需要重新登录
			}

			@Override
			public void onFailed(String message, String trace) {
				// 注销失败
				log.info("注销失败，不做处理");
			}
		});
		QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				// 登录成功回调通知
				channelId = Extend.getInstance().getChannelType();// 获得渠道
				QuickNSdk.this.userInfo = userInfo;
				QuickNSdk.this.uid = userInfo.getUID();
				log.info("channelId:>" + channelId + "uuid:>" + QuickNSdk.this.uid);
				// Login success sends the account-switch code 60 first, then the login result.
				nsdk.onAccountSwitchCallBack(60, "注销");
				// int plus String concatenates, so channel 9 and uid "abc" give the account id
				// "9abc".
				nsdk.onLoginCallback(20, new NSLoginResult(channelId + QuickNSdk.this.uid,
						userInfo.getToken(), "登录成功", true), SDKState.Logined);
			}

			// Failure and cancel are only logged; nsdk receives no login callback for them.
			@Override
			public void onFailed(String message, String trace) {
				// 登录失败，不做处理
				log.info("登录失败message-不做处理:>" + message);
			}

			@Override
			public void onCancel() {
				// 登录取消处理
				log.info("登录取消-不做处理");
			}
		});

		QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
			// 支付结果回调通知。
			@Override
			public void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams) {
				// 支付成功处理。
				log.info("支付成功>>cpOrderID:>" + cpOrderId + "@sdkOrderID:>" + sdkOrderId);
				nsdk.onPayCallback(30, "支付成功");
			}

			@Override
			public void onFailed(String cpOrderId, String message, String trace) {
				// 支付失败处理。
				log.info("支付结果cpOrderID:=>" + cpOrderId + "message:=>" + message + "trace:>"
						+ trace);
				// Pay failures pass the SDK's message through; a cancel sends no callback at all.
				nsdk.onPayCallback(31, message);
			}

			@Override
			public void onCancel(String cpOrderId) {
				// 支付取消，不做处理
			}
		});
		QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
			@Override
			public void onSuccess() {
				// 退出游戏结果回调通知
				if (exiting) {
					log.info("退出成功");
					// 退出成功，通知游戏
					nsdk.onExitCallBack(50, null);
				} else {
					log.info("退出");
					try {
						activity.finish();
					}catch (Exception e){
						log.error("exit error"+e.getMessage());
						// Falls back to ending the whole process when finishing the activity
						// throws.
						System.exit(0);
					}
				}
			}

			@Override
			public void onFailed(String message, String trace) {
				// 退出游戏结果回调失败通知
			}
		});
	}

	/**
	 * Storing the activity here makes a logout-triggered re-login reuse it.
	 */
	@Override
	public void login(Activity act) {
		this.activity = act;
		log.info(act.toString());
		//开始登录接口
		User.getInstance().login(act);
	}

	@Override
	public void logout(Activity act) {
		this.activity = act;
		User.getInstance().logout(act);
	}

	@Override
	public void onActivityResult(Activity act, int requestCode,
			int resultCode, Intent data) {
		this.activity = act;
		Sdk.getInstance().onActivityResult(act,requestCode, resultCode, data);
	}

	/**
	 * Back presses and configuration changes are not forwarded to the SDK.
	 */
	@Override
	public void onBackPressed(Activity act) {
	}

	@Override
	public void onConfigurationChanged(Activity act,
			Configuration newConfig) {
	}

	@Override
	public void onDestroy(Activity act) {

		this.activity = act;
		Sdk.getInstance().onDestroy(act);
	}

	@Override
	public void onNewIntent(Activity act, Intent intent) {
		this.activity = act;
		Sdk.getInstance().onNewIntent(intent);
	}

	@Override
	public void onPause(Activity act) {
		this.activity = act;
		Sdk.getInstance().onPause(act);
	}

	@Override
	public void onRestart(Activity act) {
		this.activity = act;
		Sdk.getInstance().onRestart(act);
	}

	@Override
	public void onResume(Activity act) {
		this.activity = act;
		Sdk.getInstance().onResume(act);
	}

	/**
	 * Unlike the other lifecycle hooks, this one leaves the stored activity unchanged.
	 */
	@Override
	public void onStart(Activity act) {
		Sdk.getInstance().onStart(act);
	}

	@Override
	public void onStop(Activity act) {
		this.activity = act;
		Sdk.getInstance().onStop(act);
	}

	/**
	 * quick pay
	 * 
	 * @param payInfo
	 *            pay information
	 */
	@Override
	protected void startPay(Activity act, NSPayInfo payInfo, String ext,
			String desc) {
		// Goods name is proName if configured, else the product name, but a name containing "卡"
		// always wins and gets count 1. Otherwise count is (price / 100) * ratio with integer
		// division: price 650, ratio 10 gives 6 * 10 = 60, while the amount is 650 / 100f = 6.5.
		this.activity = act;
		
		GameRoleInfo gameRoleInfo = new GameRoleInfo();
		gameRoleInfo.setServerID(String.valueOf(payInfo.serverId)); // 角色所在服务器ID
		// Zone name from the last submitted role, or "" if none was submitted yet.
		gameRoleInfo.setServerName(zoneName);// 角色所在服务器名称
		gameRoleInfo.setGameRoleName(payInfo.roleName); // 角色名称
		gameRoleInfo.setGameRoleID(payInfo.roleId);// 角色ID
		gameRoleInfo.setGameUserLevel(String.valueOf(payInfo.roleLevel));// 角色等级
		gameRoleInfo.setVipLevel("");
		gameRoleInfo.setGameBalance("");
		gameRoleInfo.setPartyName(""); // 角色所在帮派

		OrderInfo orderInfo = new OrderInfo();
		// The caller's ext string becomes the CP order id reported back in pay callbacks.
		orderInfo.setCpOrderID(ext);
		if(proName!=null){
			orderInfo.setGoodsName(proName); // 设置充值的商品名称
		}else{
			orderInfo.setGoodsName(payInfo.productName); // 设置充值的商品名称
		}
		if(payInfo.productName.contains("卡")){
			orderInfo.setGoodsName(payInfo.productName);
		}
		
		if(payInfo.productName.contains("卡")){
			orderInfo.setCount(1);
		}else{
			// ratio is an Integer and is unboxed here, so this throws if init never set it.
			orderInfo.setCount((payInfo.price / 100)*ratio); // 设置充值商品数量
		}
		orderInfo.setAmount(payInfo.price / 100f); // 设置充值的价格

		orderInfo.setGoodsID(payInfo.productId); // 设置充值商品的ID；
		orderInfo.setExtrasParams(""); // 用户自定义信息
		log.info("orderInfo.getCount():>"+orderInfo.getCount()+"@orderInfo.getAmount():>"+orderInfo.getAmount());
		log.info("result:>"+desc+"@outTradeNo:>"+ext);

		Payment.getInstance().pay(act, orderInfo, gameRoleInfo);
	}

	boolean exiting = false;

	@Override
	public void exit(final Activity act) {
		this.activity = act;
		// Set before any dialog, so it stays true even if the player cancels the confirmation.
		exiting = true;

		// Channels with their own exit screen get Sdk.exit at once; others first show a local
		// confirm dialog.
		if (QuickSDK.getInstance().isShowExitDialog()) { // 渠道有退出框的，调用sdk的exit接口
			Sdk.getInstance().exit(act); // 弹出sdk自己的退出界面
		} else {
			// 渠道没有退出框的，自己弹出确认框
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle("退出").setMessage("是否退出游戏?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Sdk.exit runs only on confirm; the negative button has no listener
							// and only closes the dialog.
							Sdk.getInstance().exit(act);
						}
					}).setNegativeButton("取消", null).create().show();

		}
	}

	@Override
	public NSExtComponent getNSExtComponent() {
		// Each call replaces the inherited extComponent field with a fresh component, then returns
		// what the base class yields.
		extComponent = new NSExtComponent() {
			@Override
			public void submitLoginGameRole(Activity act, final NSRoleInfo data) {
				log.info("quick-getNSExtComponent:dataType>"+data.dataType+",zoneId>"+data.zoneId);
				try{
					// Stored before the role is built so later orders can use this zone name.
					zoneName = data.zoneName;
					GameRoleInfo gameRoleInfo = new GameRoleInfo();
					gameRoleInfo.setServerID(data.zoneId);
					gameRoleInfo.setServerName(data.zoneName);
					gameRoleInfo.setGameRoleName(data.roleName);
					gameRoleInfo.setGameRoleID(data.roleId);
					gameRoleInfo.setGameUserLevel(data.roleLevel);
					gameRoleInfo.setVipLevel("");
					gameRoleInfo.setGameBalance("");
					gameRoleInfo.setPartyName("");
					// dataType 1 登录 2 创建角色 3 更新角色
					if ("2".equals(data.dataType)) {// 创建角色
						log.info("quick-createRole1:" + data.zoneId);

						User.getInstance().setGameRoleInfo(act,
								gameRoleInfo, true);

					} else if ("1".equals(data.dataType)|| "3".equals(data.dataType)) {// 已有角色登录或更新
						log.info("quick-enterGame or updaterole:" + data.zoneId);
						User.getInstance().setGameRoleInfo(act,
								gameRoleInfo, false);
					}
				}catch(Exception e){
					// Any failure while reporting the role is logged and swallowed.
					log.error("roleinfo error"+e.getMessage());
				}
			}
		};
		return super.getNSExtComponent();
	}

	@Override
	public void accountSwitch(Activity activity) {
		this.activity = activity;
		// When the channel supports function 107 it is invoked; otherwise a plain login runs.
		if (Extend.getInstance().isFunctionSupported(107)) {
			log.info("切换账号..");
			Extend.getInstance().callFunction(activity, 107);
		} else {
			log.info("切换账号..登录");
			User.getInstance().login(activity);
		}
	}

}
