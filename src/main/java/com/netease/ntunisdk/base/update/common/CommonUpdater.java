/*
 * Runs HTTP GET requests through NetUtil.doHttpReq with stream handlers. getVersion reads the body
 * as text and parses it as JSON, and download writes the body to a file, optionally resuming.
 * Resume state lives in its own preference store under the keys filePath+"time" and
 * filePath+"size". initSp must have run, or resuming is silently turned off. The offset sent as
 * the "START" header and the offset the handler seeks to follow the same rule.
 */
package com.netease.ntunisdk.base.update.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.NetUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class does the low-level features, such as download and get version info.
 */
public class CommonUpdater {

    private static final String TAG = "CommonUpdater";

    private static final String SP_NAME = "download_cont_info";

    private static SharedPreferences sSharedPreferences;

    private static SharedPreferences.Editor sEditor;

    public static boolean download(String url, String filePath) throws IOException {
        return download(url, filePath, false);
    }

    public static boolean download(String url, String filePath, boolean contDl) throws IOException {
        // http requests.
        contDl = contDl && null != sSharedPreferences;
        Map<String, Long> headers = null;
        if (contDl) {
            headers = new HashMap<String, Long>();
            long lastTime = sSharedPreferences.getLong(filePath + "time", 0l);
            long size = sSharedPreferences.getLong(filePath + "size", 0l);
            // A saved offset older than 24 hours (86,400,000 ms) is discarded. For example, 5000
            // bytes saved 2 hours ago gives START 5000. Missing keys read as time 0, so more than
            // a day appears to have passed and the start is 0.
            long start = 24 * 60 * 60 * 1000l < System.currentTimeMillis() - lastTime ? 0l : size;
            headers.put("START", start);
        }
        return NetUtil.<Boolean>doHttpReq(url, null, "GET", headers, new CommonDownloadDealer(filePath, contDl));
    }

    public static JSONObject getVersion(String path) throws IOException {
        // http requests.
        return NetUtil.doHttpReq(path, null, "GET", null, new NetUtil.InputStreamDealer<JSONObject>() {
            @Override
            public JSONObject process(InputStream input) throws IOException, JSONException {
                // The whole body is read line by line with each line followed by "\n", then
                // parsed. Malformed JSON makes new JSONObject throw JSONException.
                String rspJson = null;
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while (null != (line = reader.readLine())) {
                        builder.append(line).append("\n");
                    }
                    reader.close();
                    rspJson = builder.toString();
                } catch (IOException e) {
                    UniSdkUtils.w(TAG, "" + e);
                    throw e;
                }
                return new JSONObject(rspJson);
            }
        });
    }

    public static void initSp(Context context) {
        sSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sEditor = sSharedPreferences.edit();
    }

    /**
     * Writes the response stream either at the resume offset in an existing file or over a fresh
     * file, and returns whether the stream was read to its end.
     */
    static class CommonDownloadDealer implements NetUtil.InputStreamDealer<Boolean> {

        private String mFilePath;

        private boolean mIsCont;

        public CommonDownloadDealer(String filePath, boolean isCont) {
            mFilePath = filePath;
            mIsCont = isCont;
        }

        @Override
        public Boolean process(InputStream input) throws IOException, JSONException {
            int len;
            boolean downloaded = false;
            byte[] byteBuffer = new byte[1024 * 4];

            if (mIsCont) {
                long lastTime = sSharedPreferences.getLong(mFilePath + "time", 0l);
                long start = sSharedPreferences.getLong(mFilePath + "size", 0l);
                // Uses the same 24-hour rule as download, so the write position matches the
                // requested start.
                start = 24 * 60 * 60 * 1000l < System.currentTimeMillis() - lastTime ? 0l : start;
                // Mode "rwd" writes content through synchronously. Bytes already in the file
                // before the start offset are kept.
                RandomAccessFile raf = new RandomAccessFile(mFilePath, "rwd");
                try {
                    raf.seek(start);
                    while ((len = input.read(byteBuffer)) != -1) {
                        raf.write(byteBuffer, 0, len);
                        start += len;
                        // Progress is committed after every 4 KB chunk, so an interrupted transfer
                        // leaves the offset and time of the last write for the next attempt.
                        sEditor.putLong(mFilePath + "time", System.currentTimeMillis());
                        sEditor.putLong(mFilePath + "size", start);
                        sEditor.commit();
                    }
                } finally {
                    raf.close();
                }
                // At the end of the stream the saved offset is reset to 0, so the next download to
                // this path starts from the beginning.
                downloaded = true;
                sEditor.putLong(mFilePath + "size", 0l);
                sEditor.commit();
            } else {
                // Without resuming, FileOutputStream truncates the file. The result is false when
                // the file cannot be opened or a read or write fails.
                FileOutputStream output = null;
                try {
                    output = new FileOutputStream(mFilePath);
                    while ((len = input.read(byteBuffer)) != -1) {
                        output.write(byteBuffer, 0, len);
                    }
                    output.close();
                    downloaded = true;
                } catch (FileNotFoundException e) {
                    UniSdkUtils.w(TAG, "" + e);
                } catch (IOException e) {
                    UniSdkUtils.w(TAG, "" + e);
                    output.close();
                }
            }
            return downloaded;
        }

    }

}
