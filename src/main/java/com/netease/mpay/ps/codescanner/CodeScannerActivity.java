/*
 * Runs a camera scanning screen that decodes codes, sends each one to a handler by its parsed
 * kind, and reports the outcome through a ScanController built from the launch callback ids. start
 * packs LaunchParams into Intent extras. onCreate reads them back, builds the controller and
 * timeout helper, inflates the layout, creates the CodeScanner and registers a connectivity
 * receiver. The networkAvailable flag is written by the receiver and read by the decode callback:
 * it toggles the offline status message and, while offline, causes decoded text to be ignored.
 * Decode failures arm a 30-second timer, and its expiry is only acted on at the next failure.
 */
package com.netease.mpay.ps.codescanner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.netease.codescanner.CodeScanConfig;
import com.netease.codescanner.CodeScanner;
import com.netease.codescanner.camera.CameraConfigurationManager;
import com.netease.codescanner.widget.ViewfinderView;
import com.netease.mpay.ps.codescanner.protocol.model.OrderInfo;
import com.netease.mpay.ps.codescanner.scan.GrantCode;
import com.netease.mpay.ps.codescanner.scan.PayCode;
import com.netease.mpay.ps.codescanner.scan.ScanController;
import com.netease.mpay.ps.codescanner.common.ScanParams;
import com.netease.mpay.ps.codescanner.scan.ScanResult;
import com.netease.mpay.ps.codescanner.task.ActionCallback;
import com.netease.mpay.ps.codescanner.task.CancelTask;
import com.netease.mpay.ps.codescanner.task.LoginScanTask;
import com.netease.mpay.ps.codescanner.task.ResultCallback;
import com.netease.mpay.ps.codescanner.task.ScanCallback;
import com.netease.mpay.ps.codescanner.task.SubmitTask;
import com.netease.mpay.ps.codescanner.util.DebugLog;
import com.netease.mpay.ps.codescanner.util.NetworkUtil;
import com.netease.mpay.ps.codescanner.util.ScannerHelper;
import com.netease.mpay.ps.codescanner.widget.AlertHelper;
import com.netease.mpay.ps.codescanner.widget.MessageDialog;
import com.netease.mpay.ps.codescanner.widget.ResourceHelper.DimenRes;
import com.netease.mpay.ps.codescanner.widget.ResourceHelper.IdRes;
import com.netease.mpay.ps.codescanner.widget.ResourceHelper.LayoutRes;
import com.netease.mpay.ps.codescanner.widget.ResourceHelper.StringRes;
import com.netease.mpay.ps.codescanner.widget.ScanSoundPlayer;
import com.netease.mpay.ps.codescanner.widget.TitleBarActivity;

import java.util.List;

public class CodeScannerActivity extends TitleBarActivity {

    /**
     * Set once in onCreate from the Intent extras; every server task reads the game id, identity
     * and extra from here.
     */
    private LaunchParams launchParams;
    /**
     * Receives every terminal outcome (success, uid mismatch, grant success, return to game) and
     * gets first look at codes that are neither pay nor grant codes.
     */
    private ScanController scanController;
    /**
     * Must exist before the scanner reports decode results, because both decode callbacks
     * dereference it without a null check.
     */
    private DecodeTimeout decodeTimer;
    // 当前网络是否可用
    private boolean networkAvailable = false;

    /**
     * Values the caller supplies to start, carried across as Intent extras keyed by ExtraKey
     * names.
     */
    public static class LaunchParams {
        String gameId;
        String channel;
        String uid;
        String token;
        ScanParams extra;
        long callbackId;
        long extCallbackId;

        public LaunchParams(String gameId, String channel, String uid, String token, ScanParams extra, long cbId, long extCbId) {
            this.gameId = gameId;
            this.channel = channel;
            this.uid = uid;
            this.token = token;
            this.extra = extra;
            this.callbackId = cbId;
            this.extCallbackId = extCbId;
        }

        /**
         * The constant names are used verbatim as extra keys, so renaming one changes both the key
         * written by start and the key read by parseLaunchParams.
         */
        enum ExtraKey {
            CALLBACK_ID, GAME_ID, CHANNEL, UID, TOKEN, EXTRA, EXT_CALLBACK_ID
        }
    }

    /**
     * With null params no extras are attached, so parseLaunchParams yields null strings and -1
     * ids. A non-null forResult becomes the request code for startActivityForResult.
     */
    public static void start(Activity from, LaunchParams params, Integer forResult) {
        Intent i = new Intent(from, CodeScannerActivity.class);
        if (params != null) {
            Bundle extras = new Bundle();
            extras.putLong(LaunchParams.ExtraKey.CALLBACK_ID.name(), params.callbackId);
            extras.putString(LaunchParams.ExtraKey.GAME_ID.name(), params.gameId);
            extras.putString(LaunchParams.ExtraKey.CHANNEL.name(), params.channel);
            extras.putString(LaunchParams.ExtraKey.UID.name(), params.uid);
            extras.putString(LaunchParams.ExtraKey.TOKEN.name(), params.token);
            extras.putSerializable(LaunchParams.ExtraKey.EXTRA.name(), params.extra);
            extras.putLong(LaunchParams.ExtraKey.EXT_CALLBACK_ID.name(), params.extCallbackId);
            i.putExtras(extras);
        }
        if(forResult == null) {
            from.startActivity(i);
        } else {
            from.startActivityForResult(i, forResult);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The controller is told after the default back handling has begun finishing the activity.
        scanController.returnToGame();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout and scanner only when no scanner exists yet. If one exists, nothing
        // here touches the current views.
        if(scanner == null) {
            initView();
            scanner.resume();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the scanner helper is set up before the base activity
        // restores its state.
        ScannerHelper.tryInitScanner(this, savedInstanceState);
        super.onCreate(savedInstanceState);

        // onSaveInstanceState always writes this mark, so a recreated instance finishes at once
        // instead of reopening the camera and reparsing the launch extras.
        if(ScannerHelper.isMarkedShown(savedInstanceState)) {
            super.finish();
            return;
        }

        launchParams = parseLaunchParams();
        scanController = new ScanController(this, launchParams.callbackId, launchParams.extCallbackId);

        // Initial value only; ConnectivityReceiver keeps it current afterwards.
        networkAvailable = NetworkUtil.isNetworkAvailable(this);

        connectivityReceiver = new ConnectivityReceiver();
        // Created before initView, because the scanner callbacks set up there read decodeTimer.
        decodeTimer = new DecodeTimeout();

        initView();
        registerBroadcastReceiver();
    }

    // 网络变化广播接受
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that was
     * never registered, as happens when onCreate returns early.
     */
    private boolean receiverRegistered = false;

    /**
     * Inflates the layout, syncs the status message with networkAvailable, then builds a scanner
     * bound to the newly inflated preview and frame views; each call replaces the scanner field.
     */
    private void initView() {
        setContentView(LayoutRes.loginScancodeLayout);
        setActionBar(getString(StringRes.actionbarTitle));

        updateViewfinderVisibility();

        initScanner();
    }

    /**
     * On every connectivity broadcast, recomputes networkAvailable and refreshes the status
     * message; other actions are ignored.
     */
    public class ConnectivityReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // 网络状态发生变化
            if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // 网络恢复
                if (NetworkUtil.isNetworkAvailable(context)) {
                    networkAvailable = true;
                    updateViewfinderVisibility();
                }else{// 网络断开
                    networkAvailable = false;
                    updateViewfinderVisibility();
                }
            }
        }
    }
    public void registerBroadcastReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
        receiverRegistered = true;
    }
    public void unRegisterReceiver() {
        if(receiverRegistered) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer removes any pending timeout runnable, so it cannot run after the
        // activity is gone.
        unRegisterReceiver();
        if (decodeTimer != null) {
            decodeTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Absent ids default to -1 and absent strings to null; extra is cast to ScanParams and is null
     * when missing.
     */
    private LaunchParams parseLaunchParams() {
        Intent i = getIntent();
        return new LaunchParams(
                i.getStringExtra(LaunchParams.ExtraKey.GAME_ID.name()),
                i.getStringExtra(LaunchParams.ExtraKey.CHANNEL.name()),
                i.getStringExtra(LaunchParams.ExtraKey.UID.name()),
                i.getStringExtra(LaunchParams.ExtraKey.TOKEN.name()),
                (ScanParams)i.getSerializableExtra(LaunchParams.ExtraKey.EXTRA.name()),
                i.getLongExtra(LaunchParams.ExtraKey.CALLBACK_ID.name(), -1),
                i.getLongExtra(LaunchParams.ExtraKey.EXT_CALLBACK_ID.name(), -1));
    }

    /**
     * Two steps. LoginScanTask looks up the order for the code, then a dialog shows the order's
     * display name. Confirm runs SubmitTask with the launch identity and extra, and its success
     * finishes through the controller. Cancel returns to the game. A failure at either step shows
     * the rescan dialog.
     */
    private void handlePayCode(final PayCode ret) {
        new LoginScanTask(this, launchParams.gameId, ret.code, new ScanCallback() {
            @Override
            public void onSuccess(final OrderInfo orderInfo) {
                // The loginConfirms string is a format whose single argument is the order's
                // display name.
                String msg = String.format(getString(StringRes.loginConfirms), orderInfo.displayName);
                new AlertHelper(CodeScannerActivity.this).showDialog(msg,
                        getString(StringRes.confirmed),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new SubmitTask(CodeScannerActivity.this, launchParams.gameId, orderInfo.id, launchParams.uid, launchParams.token, launchParams.channel, launchParams.extra, new ActionCallback() {

                                    @Override
                                    public void onSuccess() {
                                        scanController.finishSuccess();
                                    }

                                    @Override
                                    public void onError(String desc) {
                                        showScanError(desc);
                                    }
                                }).execute();
                            }
                        },
                        getString(StringRes.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                scanController.returnToGame();
                            }
                        },
                        false);
            }

            @Override
            public void onError(String desc) {
                showScanError(desc);
            }
        }).execute();
    }

    private void handleGrantCode(final GrantCode ret) {
        // A grant code issued for a different uid is not cancelled; once the user dismisses the
        // notice, the controller finishes with the scanned uid.
        if (!ret.uid.equals(launchParams.uid)) {
            showDialogWithAction(getString(StringRes.scanErrPaymentUid), new MessageDialog.DismissCallback() {
                @Override
                public void onDismiss() {
                    scanController.finishUidMismatch(ret.uid);
                }
            });
        } else {
            // For a matching uid, CancelTask sends the code, and the controller gets both uid and
            // code on success.
            new CancelTask(this, launchParams.gameId, ret.uid, ret.code, new ResultCallback() {
                @Override
                public void onSuccess() {
                    scanController.finishGrantSuccess(ret.uid, ret.code);
                }

                @Override
                public void onError(String desc) {
                    showScanError(desc);
                }
            }).execute();
        }
    }

    private void showDialog(MessageDialog dialog) {
        // Width comes from a dimension resource; height is passed as 0.
        dialog.setSize(getResources().getDimensionPixelSize(DimenRes.loginScancodeErrDialogWidth), 0);
        dialog.show();
    }

    /**
     * Dismissing this dialog resumes decoding, so the user can scan again without leaving the
     * screen.
     */
    private void showScanError(String desc) {
        showDialog(new MessageDialog(this, getString(StringRes.attention), desc, getString(StringRes.scanAgain), new MessageDialog.DismissCallback() {
            @Override
            public void onDismiss() {
                scanner.resumeDecode();
            }
        }, false));
    }

    private void showDialogWithAction(String desc, MessageDialog.DismissCallback callback) {
        showDialog(new MessageDialog(this, getString(StringRes.attention), desc, getString(StringRes.confirmed), callback, false));
    }

    @Override
    public boolean onOptionsHomeItemSelected() {
        scanController.returnToGame();
        return true;
    }

    /**
     * Null until initScanner runs, hence the null checks in onPause, onResume and onTouchEvent.
     */
    private CodeScanner scanner;

    @Override
    public void onPause(){
        if(scanner != null) {
            scanner.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume(){
        if(scanner != null) {
            scanner.resume();
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        ScannerHelper.markShown(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events go to the scanner once it exists, otherwise to the default handling.
        return scanner != null ? scanner.onTouchEvent(event) : super.onTouchEvent(event);
    }

    /**
     * Pairs a main-thread Handler with at most one pending runnable; the runnable only sets
     * timedOut, which handleDecodeError reads later.
     */
    private class DecodeTimeout {
        Handler handler = new Handler();
        Runnable timeoutTask = null;
        boolean timedOut = false;

        public DecodeTimeout() {}

        /**
         * Clears both the pending runnable and the flag, so the next decode error starts a fresh
         * 30-second window.
         */
        public void cancel() {
            if(timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
                timeoutTask = null;
            }
            timedOut = false;
        }
    }

    /**
     * Sums getTop of v and each ancestor up to, but not including, the view whose id is parentId,
     * giving v's top relative to that ancestor. Tops of 20 and 50 along the chain give 70.
     * parentId must belong to an ancestor of v.
     */
    private int getTopOffset(View v, int parentId) {
        int top = 0;
        while(v.getId() != parentId) {
            top += v.getTop();
            v = ((View)v.getParent());
        }
        return top;
    }

    /**
     * Same walk as getTopOffset, summing getLeft to give v's left edge relative to the ancestor
     * with parentId.
     */
    private int getLeftOffset(View v, int parentId) {
        int left = 0;
        while(v.getId() != parentId) {
            left += v.getLeft();
            v = ((View)v.getParent());
        }
        return left;
    }

    // 根据网络连接状态,更新提示信息的显示
    private void updateViewfinderVisibility(){
        // The view may be absent from the layout, in which case nothing changes.
        View statusMessageTv = findViewById(IdRes.loginCodescanStatusMsg);
        if(statusMessageTv != null) {
            statusMessageTv.setVisibility(networkAvailable ? View.GONE : View.VISIBLE);
        }
    }

    private void initScanner() {
        CodeScanConfig config = new CodeScanConfig();
        config.decode_generateErrorPreview = true;

        scanner = new CodeScanner(this, (SurfaceView)findViewById(IdRes.loginCodescannerPreview), (ViewfinderView)findViewById(IdRes.loginCodescannerFrame), config) {
            @Override
            protected void handleDecodeError(final DecodeResult rawResults) {
                if(decodeTimer.timedOut == true) {
                    decodeTimer.timedOut = false;
                    showDecodeDialog(getString(StringRes.scanErrTimeout));
                }else if(decodeTimer.timeoutTask == null){
                    decodeTimer.timeoutTask = new Runnable() {
                        public void run() {
                            decodeTimer.timedOut = true;
                        }
                    };
                    // 30 * 1000 milliseconds, a 30-second window.
                    decodeTimer.handler.postDelayed(decodeTimer.timeoutTask, 30 * 1000);
                }
            }

            /**
             * 显示扫描错误提示信息
             *
             * */
            private void showDecodeDialog(String msg){
                // Stops the timer and the camera before showing the dialog; dismissing it returns
                // to the game, so this dialog ends the scanning session.
                decodeTimer.cancel();
                scanner.pause();
                showDialogWithAction(msg, new MessageDialog.DismissCallback() {
                    @Override
                    public void onDismiss() {
                        scanController.returnToGame();
                    }
                });
            }

            @Override
            public void handleDecodeSuccess(final DecodeResult rawResults) {
                DebugLog.logMessage("Scanned result: " + rawResults.rawResult.getBarcodeFormat().name() + " " + rawResults.rawResult.getText());

                // A success resets any pending timeout, so a later run of failures gets a full 30
                // seconds again.
                decodeTimer.cancel();

                // 无网络的时候,不解析条形码/二维码
                if(!networkAvailable){
                    // While offline the decoded code is dropped silently and scanning continues;
                    // no sound or dialog.
                    scanner.resumeDecode();
                }else{
                    // Make a noise...
                    ScanSoundPlayer soundPlayer = new ScanSoundPlayer(CodeScannerActivity.this);
                    soundPlayer.playBeep();
                    soundPlayer.vibrate();

          /* 根据扫描到的二维码/条形码结果判断不同的处理 */
                    final ScanResult ret = ScanResult.parse(rawResults.rawResult.getText());
                    if (ret instanceof PayCode) {
                        handlePayCode((PayCode)ret);
                    } else if (ret instanceof GrantCode) {
                        handleGrantCode((GrantCode)ret);
                    } else {
                        if (!scanController.handleRawCode(rawResults.rawResult.getText())) {
                            showScanError(getString(StringRes.scanErrQrcode));
                        }
                    }
                }
            }

            @Override
            public void onFatalError() {
                // A camera failure uses the same session-ending dialog as the timeout.
                showDecodeDialog(getString(StringRes.scanErrOpenCamera));
            }

            @Override
            protected void onInitialized() {
                final View descView = findViewById(IdRes.loginCodescannerFrame);
                final View rootView = findViewById(IdRes.loginCodescannerPreview);
				/* mask is for setPreviewMask */
                if(descView != null) {
                    int previewWidth = rootView.getWidth();
                    int previewHeight = rootView.getHeight();
                    int descWidth = descView.getWidth();
                    int descHeight = descView.getHeight();

                    int leftOffset = getLeftOffset(descView, IdRes.loginCodescannerRoot);
                    int topOffset = getTopOffset(descView, IdRes.loginCodescannerRoot);
                    scanner.setPreviewMask(leftOffset, topOffset, previewWidth - leftOffset - descWidth, previewHeight - topOffset - descHeight);
                }else {
                    scanner.setPreviewMask(0, 90, 0, 90);
                }
            }
        };

        // Normalised so widthPixels is the longer side: a 1080x1920 portrait reading becomes
        // 1920x1080.
        final DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        if(metrics.widthPixels < metrics.heightPixels) {
            int tmp = metrics.widthPixels;
            metrics.widthPixels = metrics.heightPixels;
            metrics.heightPixels = tmp;
        }

        // Returns the first camera size that equals the screen size exactly. Landscape sizes are
        // compared directly and portrait sizes with axes swapped. Returns null when none match.
        scanner.setFindPreviewSizeCallback(new CameraConfigurationManager.CalculatePreviewSizeCallback() {
            @Override
            public Point calculatePreviewSize(List<Camera.Size> previewSizes, Point screenResolution) {
                for (Camera.Size s : previewSizes) {
                    if (s.width >= s.height) {
                        if (s.width == metrics.widthPixels && s.height == metrics.heightPixels) {
                            return new Point(s.width, s.height);
                        }
                    } else {
                        if (s.height == metrics.widthPixels && s.width == metrics.heightPixels) {
                            return new Point(s.width, s.height);
                        }
                    }
                }
                return null;
            }
        });
    }
}
