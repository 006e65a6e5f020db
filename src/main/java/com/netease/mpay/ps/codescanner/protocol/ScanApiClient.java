/*
 * send turns a request into a URL-encoded form body and POSTs it to the server URL plus the
 * request's path. It reads the whole body as UTF-8 and hands the parsed JSON to the request's
 * parseResponse. Every failure becomes a ScanProtocolException carrying a localised string
 * resource or the server's own msg: a missing server setting, a transport error, a bad status or
 * bad JSON. Nothing is returned, because results are stored on the request object.
 */
package com.netease.mpay.ps.codescanner.protocol;

import android.content.Context;

import com.netease.mpay.ps.codescanner.protocol.model.ApiRequest;
import com.netease.mpay.ps.codescanner.util.LocaleUtils;
import com.netease.mpay.ps.codescanner.widget.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a request to the scan server (the system property "codescanner.server.url") as a form
 * POST with the session id and the locale tag (the server's messages follow it); an answer whose code is not 0 is a refusal.
 */
public class ScanApiClient {
    public static final String SERVER_URL_PROPERTY = "codescanner.server.url";
    private final Context context;
    private final String sessionId;

    public ScanApiClient(Context context, String sessionId) {
        this.context = context;
        this.sessionId = sessionId;
    }

    public void send(ApiRequest request) throws ScanProtocolException {
        String server = System.getProperty(SERVER_URL_PROPERTY);
        if (server == null || server.isEmpty()) {
            throw new ScanProtocolException(context.getString(ResourceHelper.StringRes.networkErrInvalidUrlAddress));
        }
        String answer;
        try {
            // String.valueOf turns a null sessionId into the text "null" instead of failing, and
            // the lang tag is appended unencoded. For example, params {code: "a b"} produce
            // "session_id=...&lang=...&code=a+b".
            StringBuilder form = new StringBuilder("session_id=").append(URLEncoder.encode(String.valueOf(sessionId), "UTF-8"))
                    .append("&lang=").append(LocaleUtils.getLocaleTag());
            for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                form.append('&').append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(server + request.getPath()).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Integer division keeps only the hundreds digit, so 200 and 204 pass while 301 or 500
            // throw.
            if (connection.getResponseCode() / 100 != 2) {
                throw new ScanProtocolException(context.getString(ResourceHelper.StringRes.networkErrServerStatus));
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream; the loop stops on 0 as well.
            for (int n; (n = in.read(buffer)) > 0;) {
                body.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            answer = body.toString("UTF-8");
        } catch (IOException e) {
            // Covers encoding, connection and read failures alike. The status exception thrown
            // above is not an IOException, so it passes through unchanged.
            throw new ScanProtocolException(context.getString(ResourceHelper.StringRes.networkErrServerRead));
        }
        try {
            JSONObject json = new JSONObject(answer);
            // A missing code counts as -1, so an answer without one is a refusal. The server's msg
            // is preferred over the local text.
            if (json.optInt("code", -1) != 0) {
                throw new ScanProtocolException(json.optString("msg", context.getString(ResourceHelper.StringRes.networkErrServerStatus)));
            }
            // parseResponse runs only for code 0. A JSONException from it is reported as a
            // data-parsing error, the same as a malformed answer.
            request.parseResponse(json);
        } catch (JSONException e) {
            throw new ScanProtocolException(context.getString(ResourceHelper.StringRes.networkErrDataParsing));
        }
    }
}
