/*
 * Tests the SdkYykj channel adapter through the launched game and stubbed channel classes. start
 * resets the stubs' knobs, then launches the game and takes the SDK from SdkMgr. The knobs are the
 * next user, any next failure, channel type 12, function 107 off, the channel exit dialog off, and
 * the recorded Sdk calls. Some tests read Engine.calls to see which native Channel methods were
 * reached. Others call listen to swap in their own listeners and observe the SDK's codes directly.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import com.netease.game.Game;
import com.netease.game.MessiahNativeActivity;
import com.netease.ntunisdk.base.OnExitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.QuickSdkApplication;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.UserInfo;
import com.tordetix.nsdk.NSdk;
import com.tordetix.nsdk.SDKState;
import com.tordetix.nsdk.bean.NSLoginResult;

import engine.Engine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private ActivityController<MessiahNativeActivity> controller;
    private SdkBase sdk;
    private final List<String> results = new ArrayList<String>();

    @Before
    public void start() {
        // The next login returns user abc with token-1; the channel type 12 is prefixed to the
        // uid, giving "12abc".
        User.getInstance().nextUser = new UserInfo("abc", "token-1");
        User.getInstance().nextFailure = null;
        Extend.getInstance().channelType = 12;
        Extend.getInstance().offersFunction107 = false;
        QuickSDK.getInstance().showExitDialog = false;
        Sdk.getInstance().calls().clear();
        controller = Game.launch();
        sdk = SdkMgr.getInst();
    }

    /** The engine calls the SDK on SdkMgr.getInst() and gets its results through Channel. */
    @Test
    public void theEngineLogsInAndPaysThroughTheChannel() {
        sdk.login();
        sdk.checkOrder(order("元宝"));
        // The order-check status is 3 with pay failure because the stub only pays after
        // payNextOrder.
        assertEquals("[Channel.NativeRegisterClass(), Channel.NativeOnInitFinished(0), Channel.NativeOnLogoutDone(0), "
                + "Channel.NativeOnLoginDone(0, 12abc, token-1), Channel.NativeOnOrderCheckDone(o-元宝, 3, pay failure)]",
                Engine.calls("Channel").toString());
    }

    /** Own listeners in place of Channel's, for the SDK's branches. */
    private void listen() {
        // Results then land in results instead of Engine.calls.
        sdk.setLoginListener(code -> results.add("login " + code));
        sdk.setLogoutListener(code -> results.add("logout " + code));
        sdk.setOrderListener(order -> results.add("order " + order.getOrderStatus() + " " + order.getOrderErrReason()));
        sdk.setExitListener(new OnExitListener() {
            public void exitApp() { results.add("exit"); }
            public void openExitViewFailed() { results.add("no exit view"); }
        });
    }

    @Test
    public void initNeedsTheAppIdAndKey() {
        // Init already ran during Game.launch.
        assertTrue(sdk instanceof SdkYykj);
        assertTrue(sdk.hasInit());
        assertEquals("quicksdk", sdk.getPropStr("N_SDK_CHANNEL"));
        assertEquals(SDKState.Inited, NSdk.getInstance().getState());
        assertTrue(QuickSDK.getInstance().isLandScape());

        // A failed init callback reports 1 to Channel and clears hasInit.
        NSdk.getInstance().onInitCallback(11, "failed", SDKState.Default);
        assertEquals(1, Engine.calls("Channel.NativeOnInitFinished(1)").size());
        assertFalse(sdk.hasInit());

        // With an empty APP_KEY, ntInit fails at once with code 1.
        sdk.setPropStr("APP_KEY", "");
        sdk.ntInit(code -> results.add("init " + code));
        assertEquals("[init 1]", results.toString());
        assertFalse(sdk.hasInit());
    }

    @Test
    public void loginThroughTheChannel() throws Exception {
        // Before login the session reads "not_login" and the uid is empty.
        assertEquals("not_login", sdk.getLoginSession());
        assertEquals("", sdk.getLoginUid());
        sdk.login();
        assertEquals("12abc", sdk.getPropStr("N_SDK_UID"));
        assertEquals("token-1", sdk.getLoginSession());
        assertTrue(sdk.hasLogin());
        // The sauth JSON carries the prefixed uid and the channel name.
        JSONObject sauth = new JSONObject(sdk.getPropStr(SdkBase.SAUTH_JSON));
        assertEquals("12abc", sauth.getString("yh_sdk_uid"));
        assertEquals("quicksdk", sauth.getString("yh_sdk_channel"));
        assertEquals("12abc", sdk.getPropStr("yh_sdk_uid"));

        // Under UNISDK_JF_GAS3 the sauth values go to the JSON only.
        sdk.resetCommonProp();
        // The prop is cleared first so the null check below proves login did not set it again.
        sdk.setPropStr("yh_sdk_uid", null);
        sdk.setFeature("UNISDK_JF_GAS3", true);
        sdk.login();
        assertEquals("12abc", new JSONObject(sdk.getPropStr(SdkBase.SAUTH_JSON)).getString("yh_sdk_uid"));
        assertNull(sdk.getPropStr("yh_sdk_uid"));
    }

    @Test
    public void loginCancelFailureAndEmptyUid() {
        listen();
        sdk.login();
        results.clear();
        NSdk nsdk = NSdk.getInstance();
        nsdk.onLoginCallback(22, null, SDKState.Inited);
        assertEquals("12abc", sdk.getLoginUid());
        nsdk.onLoginCallback(20, null, SDKState.Logined);
        assertFalse(sdk.hasLogin());
        assertNull(sdk.getPropStr("UIN"));
        sdk.login();
        nsdk.onLoginCallback(21, null, SDKState.Inited);
        assertNull(sdk.getPropStr("SESSION"));
        nsdk.onLoginCallback(20, new NSLoginResult("", "s-2", "ok", true), SDKState.Logined);
        // An empty channel uid leaves UIN at "0" and N_SDK_UID empty, with no channel prefix
        // added.
        assertEquals("0", sdk.getPropStr("UIN"));
        assertEquals("", sdk.getPropStr("N_SDK_UID"));
        // The list pairs with the calls in order: 22 gives login 1 and keeps the uid, and 20
        // without a result gives login 10 and clears the login. sdk.login gives logout 0 then
        // login 0, 21 gives login 10, and 20 with a result gives login 0.
        assertEquals("[login 1, login 10, logout 0, login 0, login 10, login 0]", results.toString());
    }

    @Test
    public void logoutLogsInAgainWithOrWithoutFunction107() {
        listen();
        sdk.login();
        results.clear();
        User.getInstance().nextUser = new UserInfo("def", "token-2");
        // Without function 107, logout reports logout 0 and logs in again as the next user, giving
        // 12def.
        sdk.logout();
        assertEquals("[logout 0, login 0]", results.toString());
        assertEquals("12def", sdk.getLoginUid());

        results.clear();
        Extend.getInstance().offersFunction107 = true;
        User.getInstance().nextUser = new UserInfo("ghi", "token-3");
        // With function 107 the logout is reported twice before the new login as 12ghi.
        sdk.logout();
        assertEquals("[logout 0, logout 0, login 0]", results.toString());
        assertEquals("12ghi", sdk.getLoginUid());

        // A logout from the channel's own view, after the game's screen was made anew.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // After onResume with the new activity, a logout from the channel's own view logs in again
        // on that activity.
        NSdk.getInstance().onResume(next);
        User.getInstance().logout(next);
        assertSame(next, User.getInstance().loginActivity);
    }

    private OrderInfo order(String name) {
        // Price 6.0, ratio 10, count 60 and order id "o-" plus the name.
        OrderInfo order = new OrderInfo("p-" + name);
        order.setProductName(name);
        order.setProductCurrentPrice(6.0f);
        order.setProductExchangeRatio(10);
        order.setCount(60);
        order.setOrderId("o-" + name);
        return order;
    }

    @Test
    public void payIsUnpaidUnlessTheTestPays() {
        listen();
        sdk.login();
        results.clear();
        sdk.checkOrder(order("元宝"));
        com.quicksdk.entity.OrderInfo sent = Payment.getInstance().getLastOrder();
        // The channel order carries the order id, count 60 and amount 6.0 from the price; the role
        // defaults to server ID "1" and level "0".
        assertEquals("o-元宝", sent.getCpOrderID());
        assertEquals(60, sent.getCount());
        assertEquals(6.0, sent.getAmount(), 0);
        assertEquals("1", Payment.getInstance().getLastRole().getServerID());
        assertEquals("0", Payment.getInstance().getLastRole().getGameUserLevel());
        OrderInfo cents = order("元宝");
        cents.setProductCurrentPrice(4.99f);
        sdk.checkOrder(cents);
        // A price of 4.99 reaches the amount within 0.001.
        assertEquals(4.99, Payment.getInstance().getLastOrder().getAmount(), 0.001);

        // Only the next order is paid: status 2 with an empty reason, and it is sent with count 1
        // and the product name as goods name.
        Payment.getInstance().payNextOrder();
        sdk.checkOrder(order("月卡"));
        assertEquals("order 2 ", results.get(2));
        assertEquals("月卡", Payment.getInstance().getLastOrder().getGoodsName());
        assertEquals(1, Payment.getInstance().getLastOrder().getCount());

        NSdk.getInstance().onPayCallback(33, "");
        NSdk.getInstance().onPayCallback(35, "");
        NSdk.getInstance().onPayCallback(32, "");
        NSdk.getInstance().onPayCallback(99, "");
        sdk.checkOrder(null);
        // Pay callbacks 33, 35, 32 and 99 yield statuses 1, 2, 3 pay cancel and 3 pay other error;
        // checkOrder(null) adds nothing.
        assertEquals("[order 3 pay failure, order 3 pay failure, order 2 , order 1 , order 2 , order 3 pay cancel, order 3 pay other error]", results.toString());
    }

    @Test
    public void exitViewOfTheChannelOrItsOwn() {
        QuickSDK.getInstance().showExitDialog = true;
        // With the channel's exit dialog, exit is reported at once.
        assertTrue(sdk.openExitView());
        assertEquals("[Channel.NativeOnExitApp()]", Engine.calls("Channel.NativeOnExit").toString());

        QuickSDK.getInstance().showExitDialog = false;
        // Otherwise the SDK shows its own AlertDialog, and its positive button reports the exit.
        assertTrue(sdk.openExitView());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, Engine.calls("Channel.NativeOnExitApp").size());

        sdk.setFeature("FEATURE_EXIT_VIEW", false);
        // With FEATURE_EXIT_VIEW off, openExitView still returns true but reports the failure and
        // no exit.
        assertTrue(sdk.openExitView());
        assertEquals(1, Engine.calls("Channel.NativeOnOpenExitViewFailed").size());
        assertEquals(2, Engine.calls("Channel.NativeOnExitApp").size());
    }

    @Test
    public void roleInfoReachesTheChannelPerStage() {
        sdk.login();
        sdk.setPropStr("USERINFO_UID", "r1");
        sdk.setPropStr("USERINFO_NAME", "Hero");
        sdk.setPropStr("USERINFO_GRADE", "5");
        sdk.setPropStr("USERINFO_HOSTNAME", "S1");
        String[][] stages = { { "USERINFO_STAGE_CREATE_ROLE", "true" }, { "USERINFO_STAGE_ENTER_SERVER", "false" }, { "USERINFO_STAGE_LEVEL_UP", "false" } };
        for (String[] stage : stages) {
            // The stub's role is cleared before each upload so every stage is checked on its own.
            User.getInstance().setGameRoleInfo(null, null, false);
            sdk.setPropStr("USERINFO_STAGE", stage[0]);
            sdk.upLoadUserInfo();
            assertEquals("Hero", User.getInstance().getGameRoleInfo().getGameRoleName());
            assertEquals("5", User.getInstance().getGameRoleInfo().getGameUserLevel());
            assertEquals("1", User.getInstance().getGameRoleInfo().getServerID());
            // The create-role flag is true only for the create-role stage; the server ID stays
            // "1", while the host name reaches the pay role's server name.
            assertEquals(Boolean.parseBoolean(stage[1]), User.getInstance().isCreateRole());
        }
        sdk.checkOrder(order("元宝"));
        assertEquals("S1", Payment.getInstance().getLastRole().getServerName());

        User.getInstance().setGameRoleInfo(null, null, false);
        sdk.setPropStr("USERINFO_STAGE", "USERINFO_STAGE_LEAVE_SERVER");
        // The leave-server stage uploads no role.
        sdk.upLoadUserInfo();
        assertNull(User.getInstance().getGameRoleInfo());
    }

    @Test
    public void lifecycleReachesTheChannelAndTheApplicationProxy() {
        // The application proxy already received attachBaseContext and onCreate during launch.
        assertTrue(QuickSdkApplication.calls.contains("attachBaseContext"));
        assertTrue(QuickSdkApplication.calls.contains("onCreate"));
        RuntimeEnvironment.getApplication().onConfigurationChanged(new Configuration());
        assertTrue(QuickSdkApplication.calls.contains("onConfigurationChanged"));

        Sdk.getInstance().calls().clear();
        controller.pause().stop().restart().resume().newIntent(new Intent("again"));
        Intent other = new Intent("other");
        controller.get().startActivityForResult(other, 77);
        shadowOf(controller.get()).receiveResult(other, 0, null);
        // Each activity callback reaches the channel in order, including onActivityResult from the
        // received result.
        assertEquals("[onPause, onStop, onRestart, onStart, onResume, onNewIntent, onActivityResult]", Sdk.getInstance().calls().toString());
        assertEquals("1.2.1", sdk.getSDKVersion());
        assertEquals("2.1.5", NSdk.getInstance().getSdkVersion());
        // exit destroys the channel and clears hasInit.
        sdk.exit();
        assertTrue(Sdk.getInstance().calls().contains("onDestroy"));
        assertFalse(sdk.hasInit());
    }
}
