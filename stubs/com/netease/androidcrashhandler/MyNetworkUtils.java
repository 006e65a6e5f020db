// Replacement of the crash reporter library's sender (com.netease.androidcrashhandler): posts a
// report's params and files as multipart/form-data to the crash-report URL, the system property
// "androidcrashhandler.url" (no URL: nothing is sent).
package com.netease.androidcrashhandler;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyNetworkUtils {
    private static final String TAG = "AndroidCrashHandler";
    private final MyPostEntity defaultPostEntity = new MyPostEntity();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public MyPostEntity getDefaultPostEntity() {
        return defaultPostEntity;
    }

    public void post(MyPostEntity entity) {
        send(entity, null);
    }

    public void postScriptError(MyPostEntity entity) {
        send(entity, "SCRIPT_ERROR");
    }

    private void send(MyPostEntity entity, final String errorType) {
        final MyPostEntity copy = new MyPostEntity(entity);
        if (errorType != null && !copy.params.containsKey("error_type")) {
            copy.setParam("error_type", errorType);
        }
        sender.execute(new Runnable() {
            public void run() {
                postNow(copy);
            }
        });
    }

    /** Sends at once on the calling thread; true when the server answered 2xx. */
    boolean postNow(MyPostEntity entity) {
        String url = System.getProperty("androidcrashhandler.url");
        if (url == null || url.isEmpty()) {
            Log.w(TAG, "no crash-report URL set, report dropped");
            return false;
        }
        String boundary = "----" + UUID.randomUUID();
        Charset utf8 = Charset.forName("UTF-8");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            StringBuilder body = new StringBuilder();
            synchronized (entity) {
                for (Map.Entry<String, String> param : entity.params.entrySet()) {
                    body.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"\r\n\r\n")
                        .append(param.getValue()).append("\r\n");
                }
                for (Map.Entry<String, String[]> file : entity.files.entrySet()) {
                    body.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getKey()).append("\"\r\n")
                        .append("Content-Type: ").append(file.getValue()[1]).append("\r\n\r\n")
                        .append(file.getValue()[0]).append("\r\n");
                }
            }
            body.append("--").append(boundary).append("--\r\n");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(utf8));
            out.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            return code / 100 == 2;
        } catch (IOException e) {
            Log.w(TAG, "crash report not sent: " + e);
            return false;
        }
    }
}
