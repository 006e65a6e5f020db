/*
 * Tests the YhSDK singleton end to end against a local server that answers {"code": 0} by default,
 * with login and pay responses preset; its URL reaches the SDK through a system property.
 * Callbacks append "name code [text]" strings to results, and await polls until a given count is
 * reached. Login and pay screens are YhSDKActivity instances built from the intent the host
 * activity started. The SDK, SessionManager and ClickGuard keep static state, so start resets all
 * three, and later() advances the clock before each guarded call.
 */
package com.tordetix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.tordetix.sdk.bean.YhRoleInfo;
import com.tordetix.sdk.core.NetworkUtils;
import com.tordetix.sdk.core.SessionManager;
import com.tordetix.sdk.exception.YhSDKException;
import com.tordetix.sdk.util.ClickGuard;
import com.tordetix.sdk.util.Signer;
import com.tordetix.sdk.widget.FloatToolBar;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class YhSDKTest {
    private LocalServer server;
    private List<String> requests;
    private Activity activity;
    /**
     * Same instance in every test; start calls onSdkDestory and clears the login listener so no
     * session carries over.
     */
    private final YhSDK sdk = YhSDK.getInstance();
    /**
     * Callbacks may append from another thread while the test thread polls, hence a copy-on-write
     * list.
     */
    private final List<String> results = new CopyOnWriteArrayList<String>();

    @Before
    public void start() throws Exception {
        // Default body for paths with no preset response, such as /init and /role.
        server = new LocalServer("{\"code\": 0}");
        server.put("/login", "{\"code\": 0, \"uid\": \"u-7\", \"sid\": \"session-7\"}");
        server.put("/pay", "{\"code\": 0, \"paid\": false, \"msg\": \"unpaid\"}");
        requests = server.requests;
        System.setProperty(NetworkUtils.SERVER_URL_PROPERTY, server.url(""));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        network(true);
        sdk.onSdkDestory(activity);
        SessionManager.getInstance().loginListener = null;
        // Robolectric's clock starts anew with each test; a new process has no last click either.
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClick", -10000L);
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(NetworkUtils.SERVER_URL_PROPERTY);
    }

    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Past ClickGuard's interval. */
    private static void later() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /**
     * Up to 400 rounds of 25 ms, idling the main looper each time; the count must then match
     * exactly, so an extra callback also fails.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 400 && results.size() < count; ++i) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, results.size());
    }

    /**
     * Returns the message of the YhSDKException that the call throws, and fails the test if
     * nothing is thrown.
     */
    private static String failure(ThrowingCall call) {
        try {
            call.run();
        } catch (YhSDKException e) {
            return e.getMessage();
        }
        fail("no exception");
        return null;
    }

    private interface ThrowingCall {
        void run() throws YhSDKException;
    }

    private AppInfo appInfo() {
        AppInfo info = new AppInfo();
        info.appId = "app-1";
        info.appKey = "key-1";
        return info;
    }

    /**
     * Expects exactly one more callback than results already holds.
     */
    private void init() throws Exception {
        int expected = results.size() + 1;
        sdk.init(activity, appInfo(), (code, text) -> results.add("init " + code + " " + text));
        await(expected);
    }

    /**
     * Advances past ClickGuard first, then builds the login screen from the intent that login
     * started.
     */
    private YhSDKActivity login() throws Exception {
        later();
        sdk.login(activity, (code, text) -> results.add("login " + code));
        return screen();
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each call yields the next
     * screen only once.
     */
    private YhSDKActivity screen() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(YhSDKActivity.class, intent).setup().get();
    }

    /**
     * The view ids are looked up by resource name; the account is set to "player" before the login
     * button is clicked.
     */
    private void submitLogin(YhSDKActivity screen) throws Exception {
        ((EditText) screen.findViewById(screen.getResources().getIdentifier("yh_account", "id", screen.getPackageName()))).setText("player");
        screen.findViewById(screen.getResources().getIdentifier("yh_login_button", "id", screen.getPackageName())).performClick();
    }

    /**
     * Argument checks throw with these messages before anything is sent, and an offline init
     * reports code 1 at once, without a request.
     */
    @Test
    public void initChecksItsArgumentsAndSendsTheSignedRequest() throws Exception {
        assertEquals("AppInfo不能为空", failure(() -> sdk.init(activity, null, (c, t) -> { })));
        assertEquals("context不能为空", failure(() -> sdk.init(null, appInfo(), (c, t) -> { })));
        assertEquals("回调不能为空", failure(() -> sdk.init(activity, appInfo(), null)));
        network(false);
        sdk.init(activity, appInfo(), (code, text) -> results.add("init " + code + " " + text));
        assertEquals("[init 1 网络不可用]", results.toString());
        network(true);
        init();
        assertEquals("init 0 初始化成功", results.get(1));
        assertTrue(sdk.initialized);
        // Each logged request is its path, a space and then the JSON body.
        JSONObject sent = new JSONObject(requests.get(0).substring("/init ".length()));
        // The signed source joins the fields in a fixed order with &, then appends "||" and the
        // app key; ip, mac and imei are taken from the sent body because they depend on the
        // device.
        String source = "appId=app-1&type=4&packageName=" + activity.getPackageName() + "&version=2.3.1&ip=" + sent.getString("ip")
                + "&mac=" + sent.getString("mac") + "&imei=" + sent.getString("imei") + "||key-1";
        assertEquals(Signer.sign(source.getBytes()), sent.getString("sign"));
        assertEquals(4, sent.getInt("type"));
        // A repeated init still reports success, but sends no second request.
        init();
        assertEquals("init 0 初始化成功", results.get(2));
        assertEquals(1, requests.size());
    }

    /**
     * Login throws before init and without a callback; a second login while the screen is open
     * starts no screen, and its callback is never called.
     */
    @Test
    public void loginThroughTheLoginScreen() throws Exception {
        assertEquals("SDK未初始化", failure(() -> sdk.login(activity, (c, t) -> { })));
        init();
        later();
        assertEquals("回调不能为空", failure(() -> sdk.login(activity, null)));
        YhSDKActivity screen = login();
        sdk.login(activity, (code, text) -> results.add("dropped"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        submitLogin(screen);
        await(2);
        assertEquals("login 0", results.get(1));
        assertTrue(sdk.isLogined());
        assertEquals("session-7", SdkConstants.deviceInfo.sid);
        assertTrue(screen.isFinishing());
        // The second request is the login, carrying the account typed on the screen.
        assertTrue(requests.get(1).contains("\"account\":\"player\""));
    }

    /**
     * Before init, accountSwitch starts nothing; when logged out it shows a toast. After a login,
     * a switch raises accountSwitching, and the next login reports switch 0 and then login 0 and
     * clears the flag.
     */
    @Test
    public void accountSwitchNeedsALogin() throws Exception {
        sdk.accountSwitch(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        init();
        sdk.setAccountSwitchListener(activity, (code, text) -> results.add("switch " + code));
        sdk.accountSwitch(activity);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        submitLogin(login());
        await(2);
        sdk.accountSwitch(activity);
        assertTrue(SdkConstants.accountSwitching);
        submitLogin(screen());
        await(4);
        assertEquals("[init 0 初始化成功, login 0, switch 0, login 0]", results.toString());
        assertFalse(SdkConstants.accountSwitching);
    }

    private OrderInfo order() {
        OrderInfo order = new OrderInfo();
        order.cpOrderId = "cp-1";
        order.uid = "u-7";
        order.goodsName = "60元宝";
        order.price = 600;
        order.gameName = "天下";
        return order;
    }

    /**
     * Each row names an order field and the message expected when that field is broken.
     */
    @Test
    public void payChecksTheOrderAndIsUnpaidUnlessTheServerSaysOtherwise() throws Exception {
        YhCallbackListener<String> callback = (code, text) -> results.add("pay " + code + " " + text);
        assertEquals("SDK未初始化", failure(() -> sdk.startPay(activity, order(), callback)));
        init();
        String[][] broken = { { "cpOrderId", "订单号不能为空" }, { "uid", "uid不能为空" }, { "goodsName", "商品名称不能为空" },
                { "price", "价格必须大于0" }, { "gameName", "游戏名称不能为空" } };
        for (String[] field : broken) {
            OrderInfo order = order();
            if ("price".equals(field[0])) {
                order.price = 0;
            } else {
                // Set through reflection, so every field named here except price must be a public
                // String field of OrderInfo.
                OrderInfo.class.getField(field[0]).set(order, "");
            }
            // Every call is ClickGuard-protected, so the clock moves on before each one.
            later();
            assertEquals(field[1], failure(() -> sdk.startTestPay(activity, order, callback)));
        }
        later();
        // When logged out, startPay shows a toast rather than throwing.
        sdk.startPay(activity, order(), callback);
        assertEquals("请先登录再支付", ShadowToast.getTextOfLatestToast());

        submitLogin(login());
        await(2);
        later();
        sdk.startPay(activity, order(), callback);
        YhSDKActivity pay = screen();
        pay.findViewById(pay.getResources().getIdentifier("yh_pay_button", "id", pay.getPackageName())).performClick();
        await(3);
        // The server answers paid false, so the callback gets code 1 and the server's msg.
        assertEquals("pay 1 unpaid", results.get(2));
        assertTrue(requests.get(2).contains("\"cpOrderId\":\"cp-1\""));

        // With paid true, the callback gets code 0 and the order's cpOrderId as its text.
        server.put("/pay", "{\"code\": 0, \"paid\": true}");
        later();
        sdk.startPay(activity, order(), callback);
        pay = screen();
        pay.findViewById(pay.getResources().getIdentifier("yh_pay_button", "id", pay.getPackageName())).performClick();
        await(4);
        assertEquals("pay 0 cp-1", results.get(3));

        later();
        sdk.startPay(activity, order(), callback);
        // Leaving the pay screen with back reports code 2 with text "cancel" at once.
        screen().onBackPressed();
        assertEquals("pay 2 cancel", results.get(4));

        later();
        // A test payment shows a dialog, and its positive button reports success without a pay
        // request.
        sdk.startTestPay(activity, order(), callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("pay 0 cp-1", results.get(5));
    }

    @Test
    public void roleToolBarExitAndLifecycle() throws Exception {
        init();
        submitLogin(login());
        await(2);
        // Each data type maps to the title that starts its toast, followed by the role name.
        String[][] types = { { "1", "进入游戏" }, { "2", "创建角色" }, { "3", "角色升级" } };
        for (String[] type : types) {
            YhRoleInfo role = new YhRoleInfo();
            role.dataType = type[0];
            role.roleName = "Hero";
            sdk.submitGameInfo(activity, role);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(type[1] + ": \n角色: Hero"));
        }
        ShadowToast.reset();
        // An unknown data type shows no toast, yet is still sent to the server.
        YhRoleInfo other = new YhRoleInfo();
        other.dataType = "9";
        sdk.submitGameInfo(activity, other);
        assertNull(ShadowToast.getLatestToast());
        // Six requests expected: init, login and four role submissions.
        for (int i = 0; i < 400 && requests.size() < 6; ++i) {
            Thread.sleep(25);
        }
        assertEquals(6, requests.size());
        assertEquals(4, requests.stream().filter(r -> r.startsWith("/role ")).count());
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("/role ") && r.contains("\"dataType\":\"9\"")));

        // The toolbar hides on pause and reappears on resume; logout hides it, and after destroy a
        // resume does not bring it back.
        sdk.showToolBar(activity);
        assertTrue(FloatToolBar.isShowing());
        sdk.onSdkPause(activity);
        assertFalse(FloatToolBar.isShowing());
        sdk.onSdkResume(activity);
        assertTrue(FloatToolBar.isShowing());
        sdk.logout(activity);
        assertFalse(FloatToolBar.isShowing());
        sdk.onSdkDestory(activity);
        assertNull(SdkConstants.deviceInfo.sid);
        sdk.onSdkResume(activity);
        assertFalse(FloatToolBar.isShowing());

        // The exit dialog reports 1 for its negative button and 0 for its positive button.
        sdk.exit(activity, (code, text) -> results.add("exit " + code));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        sdk.exit(activity, (code, text) -> results.add("exit " + code));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[exit 1, exit 0]", results.subList(2, 4).toString());

        sdk.setSdkMode(Mode.debug);
        assertEquals(Mode.debug, SdkConstants.mode);
        // A null mode falls back to release.
        sdk.setSdkMode(null);
        assertEquals(Mode.release, SdkConstants.mode);
    }
}
