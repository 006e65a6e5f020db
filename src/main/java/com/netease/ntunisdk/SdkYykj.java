/*
 * Connects the NSdk platform SDK to the SdkBase channel interface under the channel name "yykj".
 * init turns the APPID and APP_KEY props into an NSAppInfo and starts NSdk. login stores the
 * returned uid and sid as the UIN and SESSION props. checkOrder builds an NSPayInfo from the order
 * plus those props and reports back through checkOrderDone, and upLoadUserInfo sends role props
 * for each stage. All shared state lives in SdkBase's property store, so login has to run before
 * pay and role upload for their uid fields to be filled.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.tordetix.nsdk.NSdk;
import com.tordetix.nsdk.NSdkListener;
import com.tordetix.nsdk.bean.NSAppInfo;
import com.tordetix.nsdk.bean.NSLoginResult;
import com.tordetix.nsdk.bean.NSPayInfo;
import com.tordetix.nsdk.bean.NSRoleInfo;
import com.tordetix.nsdk.exception.NSdkException;

/* 易游1.2.1接入*/
public class SdkYykj extends SdkBase{

    /**
     * Returned by getSDKVersion and used as the prefix of getUniSDKVersion.
     */
    private final static String SDK_VER = "1.2.1";

    private static final String CHANNEL = "yykj";

    private static final String TAG = "UniSDK SdkYykj";
    /**
     * Assigned only in the init success callback and used here only for logging.
     */
    private String mSdkVersion;
    /**
     * Holds the raw login uid, even when it is empty, while UIN gets the "0" fallback.
     */
    private static final String N_SDK_UID = "N_SDK_UID";
    /**
     * Filled with the channel NSdk reports once init succeeds.
     */
    private static final String N_SDK_CHANNEL = "N_SDK_CHANNEL";

    public SdkYykj(Context ctx){
        super(ctx);
    }

    /**
     * Returns null when APPID or APP_KEY is empty or missing, and init treats null as failure;
     * only appId is logged, never the key.
     */
    private NSAppInfo getInitParams() {
        String appId = getPropStr("APPID");
        String appKey = getPropStr("APP_KEY");
        UniSdkUtils.i(TAG, String.format("appId=%s", appId));
        NSAppInfo info = null;
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            info = new NSAppInfo();
            //必填
            info.appId = appId;
            //必填
            info.appKey = appKey;
        }

        return info;

    }

    /**
     * Shared login failure path; resetCommonProp clears props so an earlier UIN or SESSION does
     * not survive, then loginDone(10) reports it, distinct from the 0 and 1 that login uses for
     * success and cancel.
     */
    private void handleLoginError(String desc) {
        UniSdkUtils.e(TAG, desc);
        resetCommonProp();
        loginDone(10);
    }

    /**
     * The init result arrives asynchronously, and only code 10 leads to finishInit(0); any other
     * code, or an exception thrown synchronously by init or by registering the listener, leads to
     * finishInit(1) and clears hasInit.
     */
    private void performInit(NSAppInfo info, final OnFinishInitListener listener){
        try {
            NSdk.getInstance().init((Activity)myCtx, info,new NSdkListener<String>(){
                @Override
                public void callback(int code, String response) {
                    UniSdkUtils.i(TAG, String.format("init callback : code=%d,response=%s", code, response));
                    if(10 == code){
                        //code :10表示初始化成功,其他表示初始化失败,response是错误信息
                        mSdkVersion = NSdk.getInstance().getSdkVersion();
                        // Read right after init succeeds and stored under N_SDK_CHANNEL for later
                        // use.
                        String channel = NSdk.getInstance().getChannel();
                        UniSdkUtils.i(TAG, String.format("sdk channel = %s,version = %s", channel,mSdkVersion));
                        setPropStr(N_SDK_CHANNEL,channel);
                        listener.finishInit(0);
                    }else{
                        listener.finishInit(1);
                        // hasInit is cleared after the listener is told, so code in finishInit
                        // still sees it set.
                        hasInit= false;
                    }
                }
            });
            // Registered right after init is called, whether or not init later succeeds; code 60
            // is the only one acted on, and it clears props and reports logoutDone(0), which is
            // the path logout relies on.
            NSdk.getInstance().setAccountSwitchListener(new NSdkListener<String>() {
                @Override
                public void callback(int code, String response) {
                    UniSdkUtils.i(TAG, "setAccountSwitchListener arg0=" + code + ", arg1=" + response);
                    if (60 == code) {
                        resetCommonProp();
                        logoutDone(0);
                    }
                }
            });
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "call init error : " + e.getMessage());
            listener.finishInit(1);
            hasInit = false;
        }
    }

    /**
     * Runs before the init params are checked, so these features apply even when init fails;
     * FEATURE_EXIT_VIEW true routes openExitView into the NSdk exit dialog.
     */
    private void setFeatures() {
        setFeature("FEATURE_HAS_MANAGER", false);
        setFeature("FEATURE_HAS_LOGOUT", true);
        setFeature("FEATURE_EXIT_VIEW",true);
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
        UniSdkUtils.i(TAG, "begin checkOrder ...");

        // A null order is dropped without calling checkOrderDone, so the caller gets no result for
        // it.
        if(orderInfo != null) {
            performPay(orderInfo);
        }
    }

    private void performPay(final OrderInfo orderInfo) {
        NSPayInfo payInfo = new NSPayInfo();
        String gameName = UniSdkUtils.getAppName(myCtx);
        // Uses "11" when the app name can't be read.
        payInfo.gameName = gameName == null ? "11" : gameName;
        payInfo.productId = orderInfo.getProductId();
        payInfo.productName = orderInfo.getProductName();
        String orderDesc = orderInfo.getOrderDesc();
        // An empty or null order description falls back to the product name.
        payInfo.productDesc = TextUtils.isEmpty(orderDesc) ? orderInfo.getProductName() : orderDesc;
        // Price goes to the SDK as an int scaled by 100, rounded, so a price of 6.0 is sent as
        // 600 and 4.99 as 499.
        payInfo.price = Math.round(orderInfo.getProductCurrentPrice() * 100);//支付价格
        payInfo.ratio = orderInfo.getProductExchangeRatio();
        // buyNum and coinNum both take the order count, so an order with count 3 sends 3 for each.
        payInfo.buyNum = orderInfo.getCount();//购买数量
        payInfo.coinNum = orderInfo.getCount();//兑换的虚拟币数量
        // UIN comes from login and is "0" when the SDK returned an empty uid.
        payInfo.uid = getPropStr("UIN") ;//易游uid
        payInfo.roleId = getPropStr("USERINFO_UID");//开发商的游戏角色id
        payInfo.roleName = getPropStr("USERINFO_NAME");//角色名称
        // Grade and host id are read as ints here with defaults 0 and 1, while upLoadUserInfo
        // reads the same props as strings.
        payInfo.roleLevel = getPropInt("USERINFO_GRADE",0);//角色等级
        payInfo.serverId = getPropInt("USERINFO_HOSTID",1);//角色所属区服id
        payInfo.serverName = getPropStr("USERINFO_HOSTNAME");//角色所属区服名称
        // The game's own order id rides along in privateField, so a payment can be matched back to
        // the order.
        payInfo.privateField = orderInfo.getOrderId();//开发商订单号
        UniSdkUtils.i(TAG, "payInfo.gameName = " + payInfo.gameName);
        UniSdkUtils.i(TAG, "payInfo.productId = " + payInfo.productId);
        UniSdkUtils.i(TAG, "payInfo.productName = " + payInfo.productName);
        UniSdkUtils.i(TAG, "payInfo.productDesc = " + payInfo.productDesc);
        UniSdkUtils.i(TAG, "payInfo.price = " + payInfo.price);
        UniSdkUtils.i(TAG, "payInfo.ratio = " + payInfo.ratio);
        UniSdkUtils.i(TAG, "payInfo.buyNum = " + payInfo.buyNum);
        UniSdkUtils.i(TAG, "payInfo.coinNum = " + payInfo.coinNum);
        UniSdkUtils.i(TAG, "payInfo.uid = " + payInfo.uid);
        UniSdkUtils.i(TAG, "payInfo.roleId = " + payInfo.roleId);
        UniSdkUtils.i(TAG, "payInfo.roleName = " + payInfo.roleName);
        UniSdkUtils.i(TAG, "payInfo.roleLevel = " + payInfo.roleLevel);
        UniSdkUtils.i(TAG, "payInfo.serverId = " + payInfo.serverId);
        UniSdkUtils.i(TAG, "payInfo.serverName = " + payInfo.serverName);
        UniSdkUtils.i(TAG, "payInfo.privateField = " + payInfo.privateField);
        // The callback maps codes to order status: 30 and 35 set 2, 33 sets 1, and 31, 32 and any
        // other code go through handlePayError with status 3; each path ends in checkOrderDone.
        try {
            NSdk.getInstance().pay((Activity)myCtx, payInfo, new NSdkListener<String>() {

                @Override
                public void callback(int code, String response) {
                    UniSdkUtils.i(TAG, String.format("pay callback : code=%d,response=%s", code, response));
                    // code :30表示支付success, 31表示支付failure,32表示支付cancel
                    switch (code) {
                        case 30: {
                            UniSdkUtils.i(TAG, "pay success");
                            orderInfo.setOrderStatus(2);
                            checkOrderDone(orderInfo);
                        }
                        break;
                        case 33: {
                            UniSdkUtils.i(TAG, "pay paying");
                            orderInfo.setOrderStatus(1);
                            checkOrderDone(orderInfo);
                        }
                        break;
                        case 35: {
                            UniSdkUtils.i(TAG, "pay no callback");
                            orderInfo.setOrderStatus(2);
                            checkOrderDone(orderInfo);
                        }
                        break;
                        case 31:
                            handlePayError(orderInfo,"pay failure");
                            break;
                        case 32:
                            handlePayError(orderInfo,"pay cancel");
                            break;
                        default:
                            handlePayError(orderInfo,"pay other error");
                            break;
                    }
                }
            });
        } catch (Exception e) {
            // A synchronous exception from pay is reported the same way as a failed payment
            // callback.
            handlePayError(orderInfo,"call pay error : " + e.getMessage());
        }
    }

    /**
     * Saves desc as the order's error reason before setting status 3, so the reason is present
     * when checkOrderDone delivers the order.
     */
    private void handlePayError(OrderInfo orderInfo,String desc) {
        UniSdkUtils.e(TAG, desc);
        orderInfo.setOrderErrReason(desc);
        orderInfo.setOrderStatus(3);
        checkOrderDone(orderInfo);
    }

    @Override
    public void exit() {
        UniSdkUtils.i(TAG, "begin exit ... ");
        // The instanceof test is false for null too, so onDestroy is skipped without an Activity
        // while super.exit still runs.
        if(myCtx !=null && myCtx  instanceof Activity) {
            NSdk.getInstance().onDestroy((Activity)myCtx);
        }
        super.exit();
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getLoginSession() {
        // Returns the literal "not_login" instead of an empty string when no one is logged in.
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public String getLoginUid() {
        // Returns "" when not logged in, otherwise the UIN stored by login.
        return !hasLogin() ? "" : getPropStr("UIN");
    }

    @Override
    public String getSDKVersion() {
        return SDK_VER;
    }

    @Override
    protected String getUniSDKVersion(){
        // Gives "1.2.1(2)" for the current SDK_VER.
        return getSDKVersion() + "(2)";
    }

    @Override
    public void init(final OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "begin init ... ");
        setFeatures();
        final NSAppInfo appinfo = getInitParams();
        // Missing credentials fail init synchronously, and NSdk is never called.
        if(appinfo == null){
            UniSdkUtils.e(TAG, "error init params");
            listener.finishInit(1);
            hasInit = false;
        } else {
            performInit(appinfo, listener);
        }
    }

    @Override
    public void login() {
        UniSdkUtils.i(TAG, "begin login ... ");
        try {
            // Code 20 is success, 22 is cancel, and any other code or a synchronous exception goes
            // to handleLoginError.
            NSdk.getInstance().login((Activity)myCtx,new NSdkListener<NSLoginResult>(){
                @Override
                public void callback(int code, NSLoginResult result) {
                    UniSdkUtils.i(TAG, "login callback : code = "+code);
                    //code :20表示登陆success,22表示取消,其他表示登陆失败
                    switch (code) {
                    case 20: {
                        // A success code with no result object is still treated as a login
                        // failure.
                        if (result == null) {
                            handleLoginError("login failure,result is null");
                        } else {
                            UniSdkUtils.i(TAG, String.format("login success uid=%s", result.uid));
                            String uid = result.uid;
                            // The raw uid is stored before the empty check, so N_SDK_UID can be
                            // empty while UIN is "0".
                            setPropStr(N_SDK_UID,uid);
                            if(TextUtils.isEmpty(uid))uid = "0";
                            setPropStr("UIN",uid);
                            setPropStr("SESSION",result.sid);
                            // Login state is set before setJFSauth and loginDone, so hasLogin is
                            // already true when they run.
                            setLoginStat(1);
                            // The UNISDK_JF_GAS3 feature only changes the third argument passed to
                            // setJFSauth, false instead of true; uid and channel are sent either
                            // way.
                            if (hasFeature("UNISDK_JF_GAS3")) {
                                setJFSauth("yh_sdk_uid", uid, false);
                                setJFSauth("yh_sdk_channel", NSdk.getInstance().getChannel(), false);
                            } else {
                                setJFSauth("yh_sdk_uid", uid, true);
                                setJFSauth("yh_sdk_channel", NSdk.getInstance().getChannel(), true);
                            }


                            loginDone(0);
                        }
                     }
                        break;
                        case 22:
                            UniSdkUtils.i(TAG, "login cancel");
                            // Cancel leaves the common props untouched, unlike the failure path.
                            loginDone(1);
                            break;
                         default:{
                        handleLoginError("login failure");
                    }
                        break;
                    }
                }
            });
        } catch (Exception e) {
            handleLoginError("call login error : " + e.getMessage());
        }
    }

    @Override
    public void logout() {
        UniSdkUtils.i(TAG, "begin logout ... ");
        // Only asks NSdk to switch accounts; logoutDone comes later from the account switch
        // listener on code 60.
        NSdk.getInstance().accountSwitch((Activity)myCtx);
    }

    @Override
    public boolean openExitView() {
        UniSdkUtils.i(TAG, "begin openExitView ... ");
        // FEATURE_EXIT_VIEW is set true in setFeatures. Both branches return true; exitDone fires
        // only on callback code 50, and an NSdkException is logged and reported as no exit view.
        if(hasFeature("FEATURE_EXIT_VIEW")){
            try {
                // Callback codes other than 50 are ignored, so closing the dialog without exiting
                // reports nothing.
                NSdk.getInstance().exit((Activity) myCtx, new NSdkListener<Void>() {
                    @Override
                    public void callback(int code, Void unused) {
                        if(50 == code){
                            UniSdkUtils.i(TAG, "exit callback done ");
                            exitDone();
                        }
                    }
                });
            } catch (NSdkException e) {
                UniSdkUtils.e(TAG,e.getMessage());
                openExitViewFailed();
            }
            return true;
        }else{
            // Taken only if FEATURE_EXIT_VIEW has been switched off after setFeatures.
            openExitViewFailed();
            return true;
        }

    }

    @Override
    public void openManager() {
        UniSdkUtils.i(TAG, "begin openManager ... ");
        // Opens the same NSdk platform screen that showConversation opens.
        NSdk.getInstance().platform((Activity)myCtx);
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Each lifecycle hook below checks only that myCtx is not null before casting it to
        // Activity and forwarding the event to NSdk.
        if(myCtx !=null)
            NSdk.getInstance().onActivityResult((Activity)myCtx,requestCode,resultCode,data);
    }

    @Override
    public void sdkOnBackPressed() {
        if(myCtx !=null)
            NSdk.getInstance().onBackPressed((Activity)myCtx);
    }

    @Override
    public void sdkOnConfigurationChanged(Configuration newConfig) {
        if(myCtx !=null)
            NSdk.getInstance().onConfigurationChanged((Activity)myCtx,newConfig);
    }

    @Override
    public void sdkOnNewIntent(Intent intent) {
        if(myCtx !=null)
            NSdk.getInstance().onNewIntent((Activity)myCtx,intent);
    }

    @Override
    public void sdkOnPause() {
        if(myCtx !=null)
            NSdk.getInstance().onPause((Activity)myCtx);
    }

    @Override
    public void sdkOnRestart() {
        if(myCtx !=null)
            NSdk.getInstance().onRestart((Activity)myCtx);
    }

    @Override
    public void sdkOnResume() {
        if(myCtx !=null)
            NSdk.getInstance().onResume((Activity)myCtx);
    }

    @Override
    public void sdkOnStart() {
        if(myCtx !=null)
            NSdk.getInstance().onStart((Activity)myCtx);
    }

    @Override
    public void sdkOnStop() {
        if(myCtx !=null)
            NSdk.getInstance().onStop((Activity)myCtx);
    }

    @Override
    public void setFloatBtnVisible(boolean isVisible) {
        UniSdkUtils.i(TAG, "begin setFloatBtnVisible ... "+isVisible);
        // The toolbar is shown only after login, but hiding is forwarded whatever the login state.
        if(isVisible){
            if (hasLogin())
                NSdk.getInstance().showToolBar((Activity)myCtx);
        }else{
            NSdk.getInstance().hideToolBar((Activity)myCtx);
        }
    }

    @Override
    public void showConversation() {
        // The base behaviour runs first, then the NSdk platform screen is opened.
        super.showConversation();
        UniSdkUtils.d(TAG, "call platform");
        NSdk.getInstance().platform((Activity)myCtx);
    }

    @Override
    public void upLoadUserInfo() {
        UniSdkUtils.i(TAG, "begin upLoadUserInfo ... ");
        // With no stage prop set, the upload is treated as entering a server.
        String stage = getPropStr("USERINFO_STAGE", "USERINFO_STAGE_ENTER_SERVER");
        //初始化NSRoleInfo
        NSRoleInfo roleinfo = new NSRoleInfo();
        roleinfo.roleId = getPropStr("USERINFO_UID"); //角色id
        roleinfo.uid = getPropStr("UIN");//易游uid
        roleinfo.roleName = getPropStr("USERINFO_NAME");//角色名称
        // The grade is sent as a string, and the zone id defaults to "1", the same default
        // performPay uses for server id.
        roleinfo.roleLevel = getPropStr("USERINFO_GRADE");//角色等级
        roleinfo.zoneId = getPropStr("USERINFO_HOSTID","1");//区服id
        roleinfo.zoneName = getPropStr("USERINFO_HOSTNAME");//区服名称
        roleinfo.roleCtime = getPropStr("USERINFO_ROLE_CTIME");//角色创建时间
        roleinfo.roleLevelMtime = getPropStr("USERINFO_ROLE_LEVELMTIME");//等级变化时间
        UniSdkUtils.i(TAG, "roleinfo.roleId = " + roleinfo.roleId);
        UniSdkUtils.i(TAG, "roleinfo.uid = " + roleinfo.uid);
        UniSdkUtils.i(TAG, "roleinfo.roleName = " + roleinfo.roleName);
        UniSdkUtils.i(TAG, "roleinfo.roleLevel = " + roleinfo.roleLevel);
        UniSdkUtils.i(TAG, "roleinfo.zoneId = " + roleinfo.zoneId);
        UniSdkUtils.i(TAG, "roleinfo.zoneName = " + roleinfo.zoneName);
        UniSdkUtils.i(TAG, "roleinfo.roleCtime = " + roleinfo.roleCtime);
        UniSdkUtils.i(TAG, "roleinfo.roleLevelMtime = " + roleinfo.roleLevelMtime);

        // Only these three stages submit, with dataType "1", "2" or "3"; any other stage leaves
        // dataType unset and sends nothing, though the final log line still runs.
        if ("USERINFO_STAGE_ENTER_SERVER".equals(stage)) {
            //玩家选服
            roleinfo.dataType = "1";
            NSdk.getInstance().submitGameInfo((Activity)myCtx,roleinfo);
        } else if ("USERINFO_STAGE_CREATE_ROLE".equals(stage)) {
            //玩家创建角色
            roleinfo.dataType = "2";
            NSdk.getInstance().submitGameInfo((Activity)myCtx,roleinfo);
        } else if ("USERINFO_STAGE_LEVEL_UP".equals(stage)) {
            //游戏中玩家升级
            roleinfo.dataType = "3";
            NSdk.getInstance().submitGameInfo((Activity)myCtx,roleinfo);
        }
        UniSdkUtils.i(TAG, "roleinfo.dataType = " + roleinfo.dataType);
    }

}
