/*
 * doHttpReq opens one HttpURLConnection, applies 15-second connect and read timeouts, the headers
 * and an optional UTF-8 body, and passes the response stream to the caller's InputStreamDealer.
 * The stream is closed and the connection disconnected once process returns, so the dealer must
 * read everything it needs inside process.
 */
package com.netease.ntunisdk.base.utils;

import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class NetUtil {
    private static final int TIMEOUT_MS = 15 * 1000;

    public interface InputStreamDealer<T> {
        T process(InputStream input) throws IOException, JSONException;
    }

    /**
     * Sends the request and hands the response body to the dealer. The header START asks for the
     * rest of the file from that byte; other headers are sent as they are.
     */
    public static <T> T doHttpReq(String url, String body, String method, Map<String, ?> headers,
                                  InputStreamDealer<T> dealer) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, ?> header : headers.entrySet()) {
                    if ("START".equals(header.getKey())) {
                        // A START of 1024 becomes Range: bytes=1024-, which asks for the file from
                        // byte 1024 to the end.
                        connection.setRequestProperty("Range", "bytes=" + header.getValue() + "-");
                    } else {
                        connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
                    }
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status outside 200 to 299 throws; 206, the answer to a Range request, passes,
            // while the -1 given for an unreadable response also throws.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                return dealer.process(in);
            } catch (JSONException e) {
                // JSON errors from the dealer come out as IOException, so callers handle one
                // failure type.
                throw new IOException(e);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
