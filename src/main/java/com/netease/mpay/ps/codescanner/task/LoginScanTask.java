/*
 * Sends a scan request for a scanned login code from an AsyncTask and hands the returned order
 * info to a ScanCallback. onPreExecute shows a progress dialog on the UI thread. doInBackground
 * sends the request on a worker thread. onPostExecute dismisses the dialog and calls the callback.
 * The dialog is created only in onPreExecute, so the task must be started with execute.
 */
package com.netease.mpay.ps.codescanner.task;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.mpay.ps.codescanner.common.result.ApiResult;
import com.netease.mpay.ps.codescanner.protocol.ScanApiClient;
import com.netease.mpay.ps.codescanner.protocol.ScanProtocolException;
import com.netease.mpay.ps.codescanner.protocol.model.OrderInfo;
import com.netease.mpay.ps.codescanner.protocol.model.ScanRequest;
import com.netease.mpay.ps.codescanner.widget.ProgressDialog;
import com.netease.mpay.ps.codescanner.widget.ResourceHelper;

/**
 * 登陆扫码异步任务
 */
public class LoginScanTask extends AsyncTask<Void, Void, ApiResult<OrderInfo>> {

    private Context context;
    private String sessionId;
    private String scanCode;
    private ScanCallback callback;
    private ProgressDialog progressDialog;

    public LoginScanTask(Context context, String sessionId, String scanCode, ScanCallback callback) {
        this.context = context;
        this.sessionId = sessionId;
        this.scanCode = scanCode;
        this.callback = callback;
    }

    @Override
    protected ApiResult<OrderInfo> doInBackground(Void... params) {
        return requestLogin(params);
    }

    /**
     * The request object that was sent is read afterwards for the order info, so getOrderInfo is
     * reached only when send returns without throwing. A ScanProtocolException becomes an error
     * result carrying its message.
     */
    protected ApiResult<OrderInfo> requestLogin(Void... params) {
        ScanApiClient apiClient = new ScanApiClient(context, sessionId);
        try {
            ScanRequest request = new ScanRequest(scanCode);
            apiClient.send(request);
            OrderInfo info = request.getOrderInfo();
            return new ApiResult<OrderInfo>().success(info);
        } catch (ScanProtocolException e) {
            return new ApiResult<OrderInfo>().error(e.getErrorMessage());
        }
    }

    @Override
    protected void onPostExecute(ApiResult<OrderInfo> result) {
        onLoginResult(result);
    }

    /**
     * On success the callback gets result.data, which is the order info from requestLogin. On
     * failure it gets result.error, and the dialog is always dismissed first.
     */
    protected void onLoginResult(ApiResult<OrderInfo> result) {
        super.onPostExecute(result);

        progressDialog.dismiss();

        if (result.success) {
            callback.onSuccess(result.data);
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
