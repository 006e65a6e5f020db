/*
 * Sends a cancel request for a scanned code from an AsyncTask and shows a progress dialog while it
 * runs. onPreExecute creates and shows the dialog on the UI thread. doInBackground sends the
 * request on a worker thread. onPostExecute then dismisses the dialog and reports to the
 * ResultCallback. The dialog field is set only in onPreExecute, so the task must be started
 * through execute for onCancelResult to find it.
 */
package com.netease.mpay.ps.codescanner.task;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.mpay.ps.codescanner.common.result.ApiResult;
import com.netease.mpay.ps.codescanner.protocol.ScanApiClient;
import com.netease.mpay.ps.codescanner.protocol.ScanProtocolException;
import com.netease.mpay.ps.codescanner.protocol.model.CancelRequest;
import com.netease.mpay.ps.codescanner.widget.ProgressDialog;
import com.netease.mpay.ps.codescanner.widget.ResourceHelper;

/**
 * 取消登陆异步任务
 */
public class CancelTask extends AsyncTask<Void, Void, ApiResult<Void>> {

    private Context context;
    private String sessionId;
    private String scanCode;
    private String token;
    private ResultCallback callback;
    private ProgressDialog progressDialog;

    public CancelTask(Context context, String sessionId, String scanCode, String token, ResultCallback callback) {
        this.context = context;
        this.sessionId = sessionId;
        this.scanCode = scanCode;
        this.token = token;
        this.callback = callback;
    }

    @Override
    protected ApiResult<Void> doInBackground(Void... params) {
        return requestCancel(params);
    }

    /**
     * A ScanProtocolException becomes an error result that carries its message. The cancel request
     * has no response payload, so a success result carries null. Other exceptions are not caught
     * here.
     */
    protected ApiResult<Void> requestCancel(Void... params) {
        ScanApiClient apiClient = new ScanApiClient(context, sessionId);
        try {
            CancelRequest request = new CancelRequest(scanCode, token);
            apiClient.send(request);
            return new ApiResult<Void>().success(null);
        } catch (ScanProtocolException e) {
            return new ApiResult<Void>().error(e.getErrorMessage());
        }
    }

    @Override
    protected void onPostExecute(ApiResult<Void> result) {
        onCancelResult(result);
    }

    /**
     * Runs on the UI thread with the result from requestCancel. Exactly one of the two callback
     * methods is called, and only after the dialog has been dismissed.
     */
    protected void onCancelResult(ApiResult<Void> result) {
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
                context.getString(ResourceHelper.StringRes.inProgress),
                false);

        progressDialog.show();
    }
}
