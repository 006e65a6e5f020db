/*
 * Drives the code-scanner screen end to end under Robolectric. Each test starts a scan through
 * CodeScannerManager against a LocalServer stub, then feeds the activity's camera a synthetic
 * preview frame. It then idles the main looper until dialogs or callback results appear. The
 * callback appends each outcome as one string to results, and the stub records every request path
 * with its query in requests, so assertions compare both lists in order. start must run before
 * each test: it routes the scanner's requests to the stub through a system property, grants the
 * camera permission and reports a connected network; stop removes the property again.
 */
package com.netease.mpay.ps.codescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.mpay.ps.codescanner.common.ScanParams;
import com.netease.mpay.ps.codescanner.task.ScanReporter;
import com.netease.mpay.ps.codescanner.widget.AlertHelper;
import com.netease.mpay.ps.codescanner.widget.MessageDialog;
import com.netease.mpay.ps.codescanner.widget.ResourceHelper.IdRes;
import com.netease.mpay.ps.codescanner.widget.ViewClicks;
import com.netease.mpay.ps.codescanner.widget.permission.PermissionActivity;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CodeScannerTest {
    private LocalServer server;
    private List<String> requests;
    /**
     * A copy-on-write list lets await read the size on the test thread while callbacks add to it,
     * possibly from another thread.
     */
    private final List<String> results = new CopyOnWriteArrayList<String>();
    private Activity game;

    /**
     * Each outcome becomes one string, e.g. a pay success "paid o-1 P1" or onFinish(SUCCESS,
     * "confirmed") as "SUCCESS confirmed", so tests can compare whole lists through toString.
     */
    private final CodeScannerCallback callback = new CodeScannerCallback() {
        public void onScanPaymentSuccess(String orderId, String payCode) { results.add("paid " + orderId + " " + payCode); }
        public void onFinish(CodeScannerRetCode code, String desc) { results.add(code + " " + desc); }
    };

    @Before
    public void start() throws Exception {
        // Every path answers {"code": 0} unless overridden; the scan path is then given an order
        // whose id o-1 later comes back as code=o-1 in the confirm request.
        server = new LocalServer("{\"code\": 0}");
        requests = server.requests;
        // Points the scanner's requests at the stub's base URL; stop clears the property so it
        // does not outlive the test.
        System.setProperty("codescanner.server.url", server.url(""));
        server.put("/api/qrcode/scan", "{\"code\": 0, \"order\": {\"id\": \"o-1\", \"display_name\": \"天下 PC\"}}");
        // The host activity that startScan launches from; the scanner intent is then taken from
        // its shadow with getNextStartedActivity.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The ringer stays normal, so each decoded code plays the shutter sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Granted by default so startScan opens the scanner directly; tests that need a denial
        // override it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        network(true);
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("codescanner.server.url");
    }

    /**
     * A connected Wi-Fi NetworkInfo when on, otherwise no active network at all, which is what the
     * offline test relies on.
     */
    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Starts a scan as game g1, channel ch, uid u1, token tok with the pay channel param, then
     * builds the launched activity through setup so its camera exists before frame reads it. ext
     * may be null, meaning no external callback.
     */
    private CodeScannerActivity open(CodeScannerExtCallback ext) {
        CodeScannerManager.startScan(game, "g1", "ch", "u1", "tok", new ScanParams().put(CodeScannerConst.PAY_CHANNEL, "netease"), callback, ext);
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(CodeScannerActivity.class, intent).setup().get();
    }

    /** Shows the camera a frame with the text as a QR code, or a blank frame for null. */
    private static void frame(CodeScannerActivity screen, String text) throws Exception {
        // The private fields "scanner" and "camera" are read by name, so renaming either breaks
        // every test that calls frame.
        Object scanner = ReflectionHelpers.getField(screen, "scanner");
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 layout: width*height luma bytes followed by half as many chroma bytes, e.g. 640x480
        // gives 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // Chroma 128 carries no colour and luma 255 is white, so with no text the frame is blank
        // white.
        Arrays.fill(data, (byte) 128);
        Arrays.fill(data, 0, size.width * size.height, (byte) 255);
        if (text != null) {
            // The code is encoded height by height so that it fits inside a frame that is at least
            // as wide as it is tall.
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
            for (int y = 0; y < qr.getHeight(); ++y) {
                for (int x = 0; x < qr.getWidth(); ++x) {
                    // Rows of the luma plane are size.width bytes apart, so the code fills the
                    // top-left square; dark modules get luma 0.
                    data[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        // Delivers the frame to the scanner's preview callback the way the camera would.
        shadowOf(camera).invokePreviewCallback(data);
    }

    /**
     * Polls up to 400 times at 25 ms, about 10 seconds, idling the main looper so posted callbacks
     * run. It stops once count results exist; the exact-size assert then also fails on extra
     * results and prints the list.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 400 && results.size() < count; ++i) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(results.toString(), count, results.size());
    }

    /** Waits for the next dialog of the flow to show. */
    private static Dialog dialog(Dialog before) throws InterruptedException {
        // Waits until the latest dialog differs from before, is showing and has an alertMessage
        // view; null as before accepts the first such dialog. On timeout the latest dialog is
        // returned anyway and the caller's assertions fail.
        for (int i = 0; i < 400 && (ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing()
                || ShadowDialog.getLatestDialog().findViewById(IdRes.alertMessage) == null); ++i) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(IdRes.alertMessage)).getText().toString();
    }

    @Test
    public void payCodeIsConfirmedOrCancelledAndServerErrorsLetTheUserScanAgain() throws Exception {
        CodeScannerActivity screen = open(null);
        // A pay link triggers the scan request, and its reply becomes the confirm dialog.
        frame(screen, "ps-scan://pay?code=P1");
        Dialog confirm = dialog(null);
        // The prompt embeds display_name from the stubbed scan reply.
        assertEquals("确认登录天下 PC?", message(confirm));
        // Confirming sends the confirm request and ends the scan with SUCCESS.
        confirm.findViewById(IdRes.alertPositive).performClick();
        await(1);
        assertEquals("SUCCESS confirmed", results.get(0));
        assertTrue(screen.isFinishing());
        // The first request is the scan itself, carrying the scanned code plus session_id taken
        // from game id g1 and the language.
        assertTrue(requests.get(0).contains("code=P1") && requests.get(0).contains("session_id=g1&lang=en-us"));
        String submit = requests.get(1);
        assertTrue(submit, submit.startsWith("/api/qrcode/confirm ") && submit.contains("code=o-1") && submit.contains("pay_channel=netease"));

        screen = open(null);
        frame(screen, "ps-scan://pay?code=P2");
        // dialog(confirm) skips the first screen's dialog; declining reports RETURN_GAME and sends
        // no confirm request.
        dialog(confirm).findViewById(IdRes.alertNegative).performClick();
        assertEquals("RETURN_GAME return to game", results.get(1));

        // A nonzero code fails the scan, and its msg becomes the error dialog's text.
        server.put("/api/qrcode/scan", "{\"code\": 7, \"msg\": \"code expired\"}");
        screen = open(null);
        frame(screen, "ps-scan://pay?code=P3");
        // The last dialog is passed as before so that the previous screen's dialog is not mistaken
        // for the new one.
        Dialog error = dialog(ShadowDialog.getLatestDialog());
        assertEquals("code expired", message(error));
        // P4 arrives while the error dialog is up and is dropped, which the final assert proves by
        // finding no code=P4 request.
        frame(screen, "ps-scan://pay?code=P4");
        // Closing the error resumes scanning, so P5 is sent.
        error.findViewById(IdRes.alertNegative).performClick();
        frame(screen, "ps-scan://pay?code=P5");
        dialog(error);
        assertTrue(requests.toString().contains("code=P5") && !requests.toString().contains("code=P4"));
    }

    @Test
    public void grantCodeForTheLaunchUidOnly() throws Exception {
        CodeScannerActivity screen = open(null);
        // The uid matches the launch uid u1, so no dialog appears: onScanPaymentSuccess receives
        // the uid and code, then onFinish reports SUCCESS granted.
        frame(screen, "ps-scan://grant?uid=u1&code=G1");
        await(2);
        assertEquals("[paid u1 G1, SUCCESS granted]", results.toString());
        // The single request of the accepted grant goes to the cancel path.
        assertTrue(requests.get(0).startsWith("/api/qrcode/cancel "));

        screen = open(null);
        // uid u2 differs from u1, so a mismatch dialog shows; closing it reports UID_MISMATCH with
        // the scanned uid, and the request count stays 1.
        frame(screen, "ps-scan://grant?uid=u2&code=G2");
        Dialog mismatch = dialog(null);
        assertEquals("二维码与当前账号不一致", message(mismatch));
        mismatch.findViewById(IdRes.alertNegative).performClick();
        assertEquals("UID_MISMATCH u2", results.get(2));
        assertEquals(1, requests.size());
    }

    @Test
    public void otherTextGoesToTheExtCallbackOrShowsTheQrError() throws Exception {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Collects every MediaPlayer created so the shutter player's final state can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Text outside the ps-scan links goes to the ext callback, and the screen finishes with no
        // server call.
        CodeScannerActivity screen = open(prodcode -> results.add("ext " + prodcode));
        frame(screen, "product-42");
        assertEquals("[ext product-42]", results.toString());
        assertTrue(screen.isFinishing());
        // The shutter sound's player is released once it has played.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        screen = open(null);
        // Without an ext callback the same text shows the unrecognised-code dialog, and nothing
        // reaches the server.
        frame(screen, "product-42");
        assertEquals("无法识别的二维码", message(dialog(null)));
        assertTrue(requests.isEmpty());
    }

    @Test
    public void offlineCodesAreDroppedAndTheNoticeShows() throws Exception {
        network(false);
        CodeScannerActivity screen = open(null);
        // The offline notice is already visible when the screen opens without a network.
        View notice = screen.findViewById(IdRes.loginCodescanStatusMsg);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // Both a pay link and plain text are dropped while offline: no request, no ext call, no
        // dialog.
        frame(screen, "ps-scan://pay?code=P1");
        frame(screen, "product-42");
        // Sleeping and idling gives any background send time to arrive; none may.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(requests.isEmpty());
        network(true);
        // The screen rechecks the network on this broadcast, which the test sends itself after
        // changing the shadow.
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, notice.getVisibility());
        // The same pay link now yields exactly one request.
        frame(screen, "ps-scan://pay?code=P1");
        dialog(null);
        assertEquals(1, requests.size());
    }

    @Test
    public void decodeErrorsFor30SecondsTimeOut() throws Exception {
        CodeScannerActivity screen = open(null);
        // A blank frame is a decode failure and starts the 30-second window.
        frame(screen, null);
        // At 29 seconds another failure is still within the window, so there is no result.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        frame(screen, null);
        assertTrue(results.isEmpty());
        // At 31 seconds the next failed frame shows the timeout dialog.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        frame(screen, null);
        Dialog timeout = dialog(null);
        assertEquals("未扫描到二维码，请稍后再试", message(timeout));
        timeout.findViewById(IdRes.alertNegative).performClick();
        assertEquals("[RETURN_GAME return to game]", results.toString());
    }

    @Test
    public void cameraFailureBackHomeAndRecreation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // LaunchParams goes straight to the activity, past the manager's permission check, so the
        // camera itself fails to open.
        CodeScannerActivity.start(game, new CodeScannerActivity.LaunchParams("g1", "ch", "u1", "tok", null,
                CodeScannerManager.callbacks.register(callback), -1), null);
        CodeScannerActivity screen = Robolectric.buildActivity(CodeScannerActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The camera failure shows a dialog that returns to the game when closed.
        Dialog failure = dialog(null);
        assertEquals("无法打开相机，请检查相机权限", message(failure));
        failure.findViewById(IdRes.alertNegative).performClick();
        assertEquals("RETURN_GAME return to game", results.get(0));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Back finishes the scan with RETURN_GAME.
        open(null).onBackPressed();
        assertEquals("RETURN_GAME return to game", results.get(1));
        screen = open(null);
        // The clock is advanced before the home click, as widgetsRules does before its first
        // debounced click.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        screen.findViewById(IdRes.actionHome).performClick();
        // The home action adds the third result and finishes the screen.
        assertEquals(3, results.size());
        assertTrue(screen.isFinishing());

        Bundle saved = new Bundle();
        // An activity created from this saved state finishes at once instead of scanning.
        saved.putBoolean("consts0", true);
        CodeScannerActivity recreated = Robolectric.buildActivity(CodeScannerActivity.class).create(saved).get();
        assertTrue(recreated.isFinishing());
    }

    @Test
    public void startChecksItsParamsAndTheCameraPermission() throws Exception {
        // An empty uid is rejected at once with PARAM_INVALID, and no activity is started.
        CodeScannerManager.startScan(game, "g1", "ch", "", "tok", null, callback, null);
        assertEquals("[PARAM_INVALID gameId, uid and token are required]", results.toString());
        assertEquals(null, shadowOf(game).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Without the camera permission the manager opens PermissionActivity instead of the
        // scanner.
        CodeScannerManager.startScan(game, "g1", "ch", "u1", "tok", null, callback, null);
        Intent ask = shadowOf(game).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(permission).getLastRequestedPermission().requestedPermissions[0]);
        // A denial reports RETURN_GAME and finishes the permission screen; index 1 follows the
        // earlier PARAM_INVALID.
        permission.onRequestPermissionsResult(1, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals("RETURN_GAME no camera permission", results.get(1));
        assertTrue(permission.isFinishing());

        // An interrupted request comes back with no results.
        CodeScannerManager.startScan(game, "g1", "ch", "u1", "tok", null, callback, null);
        permission = Robolectric.buildActivity(PermissionActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        permission.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("RETURN_GAME no camera permission", results.get(2));
    }

    @Test
    public void reporterSendsWithoutWaiting() throws Exception {
        // send returns before the request reaches the stub, so the list is still empty right after
        // it.
        new ScanReporter(game, "g1", "P9", "tok", 2).send();
        assertTrue(requests.isEmpty());
        // The loop sleeps without idling the main looper, so the request is sent without help from
        // the main thread.
        for (int i = 0; i < 400 && requests.isEmpty(); ++i) {
            Thread.sleep(25);
        }
        // The scan type given to the constructor, 2, appears as scan_type.
        assertTrue(requests.get(0).startsWith("/api/qrcode/report ") && requests.get(0).contains("scan_type=2"));
    }

    @Test
    public void widgetsRules() throws Exception {
        CodeScannerActivity screen = open(null);
        boolean[] cancelled = { false };
        // A null positive text hides the positive button and its divider; the dialog is
        // cancelable, so cancel runs the last argument once the looper idles.
        new AlertHelper(screen).showDialog("one", null, null, "ok", null, true, () -> cancelled[0] = true);
        Dialog single = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, single.findViewById(IdRes.alertPositive).getVisibility());
        assertEquals(View.GONE, single.findViewById(IdRes.buttonDividingLine).getVisibility());
        single.cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(cancelled[0]);

        // With no title the default title shows. The last argument runs only on cancel: clicking
        // positive dismisses the dialog and leaves cancelled[0] true.
        new AlertHelper(screen).showDialog("two", "yes", null, "no", null, false, () -> cancelled[0] = false);
        Dialog two = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) two.findViewById(IdRes.alertTitle)).getText().toString());
        two.findViewById(IdRes.alertPositive).performClick();
        assertFalse(two.isShowing());
        assertTrue(cancelled[0]);

        MessageDialog message = new MessageDialog(screen, "t", "m", "b", () -> { }, false);
        // The width is applied to the dialog window's layout params before show.
        message.setSize(333, 0);
        Dialog messageDialog = ReflectionHelpers.getField(message, "dialog");
        assertEquals(333, messageDialog.getWindow().getDecorView().getLayoutParams().width);
        message.show();
        assertTrue(messageDialog.isShowing());

        int[] clicks = { 0 };
        ViewClicks.DebouncedClickListener listener = new ViewClicks.DebouncedClickListener() {
            protected void onSafeClick(View view) { clicks[0]++; }
        };
        // Clicks at 0, 1000 and 1600 ms count 2: the second falls inside the debounce window and
        // the third after it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        listener.onClick(null);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        listener.onClick(null);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        listener.onClick(null);
        assertEquals(2, clicks[0]);
    }
}
