/*
 * Sends the confirm request that completes a scan login, from an AsyncTask with a progress dialog.
 * onPreExecute shows the dialog with the in-login-progress text on the UI thread. doInBackground
 * sends the code, auth token, device id, game id and scan params on a worker thread. onPostExecute
 * dismisses the dialog and reports to the ActionCallback. The dialog is created only in
 * onPreExecute, so the task must be started with execute.
 */
package com.netease.mpay.ps.codescanner.task;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.mpay.ps.codescanner.common.ScanParams;
import com.netease.mpay.ps.codescanner.common.result.ApiResult;
import com.netease.mpay.ps.codescanner.protocol.ScanApiClient;
import com.netease.mpay.ps.codescanner.protocol.ScanProtocolException;
import com.netease.mpay.ps.codescanner.protocol.model.ConfirmRequest;
import com.netease.mpay.ps.codescanner.widget.ProgressDialog;
import com.netease.mpay.ps.codescanner.widget.ResourceHelper;

/**
 * 提交登陆结果异步任务
 */
public class SubmitTask extends AsyncTask<Void, Void, ApiResult<Void>> {

    private Context context;
    private ProgressDialog progressDialog;
    private String sessionId;
    private String scanCode;
    private String authToken;
    private String deviceId;
    private String gameId;
    private ActionCallback callback;
    /**
     * Scan options passed into the confirm request. The varargs parameter of doInBackground and
     * submitConfirm has the same name.
     */
    private ScanParams params;

    public SubmitTask(Context context, String sessionId, String scanCode, String authToken, String deviceId, String gameId, ScanParams params, ActionCallback callback) {
        this.context = context;
        this.sessionId = sessionId;
        this.scanCode = scanCode;
        this.authToken = authToken;
        this.deviceId = deviceId;
        this.gameId = gameId;
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected ApiResult<Void> doInBackground(Void... params) {
        return submitConfirm(params);
    }

    protected ApiResult<Void> submitConfirm(Void... params) {
        ScanApiClient apiClient = new ScanApiClient(context, sessionId);
        try {
            // this.params reads the field, because plain params here would be this method's own
            // Void varargs.
            ConfirmRequest request = new ConfirmRequest(scanCode, authToken, deviceId, gameId, this.params);
            apiClient.send(request);
            return new ApiResult<Void>().success(null);
        } catch (ScanProtocolException e) {
            return new ApiResult<Void>().error(e.getErrorMessage());
        }
    }

    @Override
    protected void onPostExecute(ApiResult<Void> result) {
        onSubmitResult(result);
    }

    /**
     * Runs on the UI thread. Only one of onSuccess or onError is called, and only after the dialog
     * is dismissed.
     */
    protected void onSubmitResult(ApiResult<Void> result) {
        super.onPostExecute(result);

        progressDialog.dismiss();

        if (result.success) {
            callback.onSuccess();
        } else {
            callback.onError(result.error);
        }
    }

    @Override
    protected void onPreExecute() {
        // show progress dialog
        progressDialog = ProgressDialog.showMessageDialog(
                context,
                ResourceHelper.LayoutRes.loginProgressDialog,
                ResourceHelper.IdRes.loginText,
                context.getString(ResourceHelper.StringRes.inLoginProgress),
                false);

        progressDialog.show();
    }
}
