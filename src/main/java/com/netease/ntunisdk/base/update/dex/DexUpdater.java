/*
 * Checks each dynamic SDK jar against a server version config and replaces the jar with a newer
 * build when one applies, recording the outcome in a private SharedPreferences file.
 * checkAndDownload drives the flow: it derives a channel from each jar name, fetches dex.config,
 * finds the entry keyed by the stored local version, downloads to a _tmp file beside the jar,
 * verifies length and hash, saves the new metadata and renames the temp file over the original.
 * All state lives in static preference fields set once by initSp, which must run before any other
 * method. Per-channel keys are the channel, an underscore and a field name.
 */
package com.netease.ntunisdk.base.update.dex;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.update.common.CommonUpdater;
import com.netease.ntunisdk.base.utils.HashUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DexUpdater {
    private static final String TAG = "DexUpdater";

    private static final String SP_NAME = "unisdk_dynamic_info";
    /**
     * Both fields stay null until initSp runs, and every getter and setter here dereferences them.
     */
    private static SharedPreferences sPreferences;
    private static SharedPreferences.Editor sEditor;

    private static final String DEFAULT_GET_VERSION_URL = "https://update.sdk-vendor.example/g0/";
    private static final String DEFAULT_DOWNLOAD_URL = "https://cdn.sdk-vendor.example/";

    /**
     * Returns the highest status seen across the files: 0 for no update or any failure, 1 for an
     * optional update installed, 2 for a mandatory one. When no game_id is stored it returns 0
     * without touching any file.
     */
    static int checkAndDownload(List<File> filePath) {
        // When cont is 1, the download is told to continue and a failed temp file is kept instead
        // of deleted.
        boolean isContinue = 1 == getSpInt("cont", 0);

        int flag = 0;
        String localGameId = getSpString("game_id", "");
        if (!TextUtils.isEmpty(localGameId)) {
            for (File file : filePath) {
                // The download lands in a sibling file with _tmp appended, so the current jar
                // stays in place until the new one is verified.
                File fileTmp = new File(file.getParent(), file.getName() + "_tmp");
                String channel = getChannelFromFileName(file.getName());
                JSONObject jo;
                try {
                    // The config is fetched again for every file; a network failure or a null
                    // reply marks only this channel as status 0 and moves on.
                    jo = getVersion();
                } catch (IOException e) {
                    UniSdkUtils.w(TAG, "" + e);
                    setSpInt(channel, "status", 0, true);
                    flag = getResultCode(flag, 0);
                    continue;
                }
                if (null == jo) {
                    setSpInt(channel, "status", 0, true);
                    flag = getResultCode(flag, 0);
                    continue;
                }
                long size = 0;
                int must = 0;
                String version = null;
                String sdkName = "";
                String hashValue = "";
                String hashType = "";
                boolean needUpdate = false;
                try {
                    // A channel absent from the config makes getJSONArray throw JSONException,
                    // which the catch below turns into status 0.
                    JSONArray ja = jo.getJSONArray(channel);
                    // no version entries for this channel: skip the lookup
                    boolean noVersionInfo = false;

                    String serverVersion = "";
                    if (ja == null || ja.length() == 0) {
                        noVersionInfo = true;
                    }
                    String localVersion = getSpString(channel, "unisdk_ver", "");
                    // Each entry maps an installed version string to the version that replaces it.
                    // The first entry with a non-empty value for the local version wins, and its
                    // other fields are read. Example: local 1.2(3) and an entry holding "1.2(3)":
                    // "1.2(5)" give serverVersion 1.2(5).
                    for (int i = 0; !noVersionInfo && i != ja.length(); ++i) {
                        JSONObject version_info = ja.getJSONObject(i);
                        serverVersion = version_info.optString(localVersion);
                        if (!TextUtils.isEmpty(serverVersion)) {
                            size = version_info.getLong("size");
                            must = version_info.getInt("must");
                            sdkName = version_info.getString("uni_sdk_name");
                            hashValue = version_info.getString("hash_value");
                            hashType = version_info.getString("hash_type");
                            String versionGameIds = version_info.getString("game_id");
                            // An update applies only if the versions differ, share the part before
                            // the first parenthesis, and the entry's game_id list is "any" or
                            // names the stored game id. A missing required field throws and ends
                            // in status 0.
                            if (!TextUtils.isEmpty(serverVersion) && !TextUtils.isEmpty(localVersion)
                                && !serverVersion.equals(localVersion) && hasSamePrefix(serverVersion, localVersion)
                                && !TextUtils.isEmpty(versionGameIds)
                                && ("any".equalsIgnoreCase(versionGameIds) || containVersion(versionGameIds, localGameId))) {
                                needUpdate = true;
                            } else {
                                needUpdate = false;
                            }

                            if (!TextUtils.isEmpty(serverVersion)) {
                                version = serverVersion;
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    UniSdkUtils.w(TAG, "" + e);
                    setSpInt(channel, "status", 0, true);
                    flag = getResultCode(flag, 0);
                    continue;
                }
                boolean downloadSuccess = false;
                // With no matching entry needUpdate stays false, so the channel is marked 0 and
                // nothing is downloaded.
                if (!needUpdate) {
                    setSpInt(channel, "status", 0, true);
                    flag = getResultCode(flag, 0);
                    continue;
                }
                try {
                    downloadSuccess = download(channel, version, fileTmp.getPath(), isContinue);
                } catch (IOException e) {
                    UniSdkUtils.w(TAG, "" + e);
                    setSpInt(channel, "status", 0, true);
                    flag = getResultCode(flag, 0);
                    continue;
                }
                // hash_type is upper-cased before being passed as the algorithm name.
                String actualHash = HashUtil.calculateHash(hashType.toUpperCase(), fileTmp.getPath());
                // A download counts only if the file is non-empty, its length equals the
                // advertised size and its hash matches ignoring case.
                downloadSuccess = downloadSuccess && (0 < fileTmp.length() && fileTmp.length() == size && hashValue.equalsIgnoreCase(actualHash));
                if (downloadSuccess) {
                    // Only the last write commits, so all six fields go to disk in one commit on
                    // the shared editor.
                    setSpLong(channel, "size", size, false);
                    setSpString(channel, "unisdk_ver", version, false);
                    setSpInt(channel, "must", must, false);
                    setSpString(channel, "uni_sdk_name", sdkName, false);
                    setSpString(channel, "hash_value", hashValue, false);
                    setSpString(channel, "hash_type", hashType, true);
                    // The rename result decides success, so a failed rename gives status 0.
                    downloadSuccess = fileTmp.renameTo(file);
                } else if (!isContinue) {
                    fileTmp.delete();
                }
                int status = 0;
                if (needUpdate && downloadSuccess) {
                    // A must value of 0 yields status 1; any other value yields 2.
                    status = 0 == must ? 1 : 2;
                }
                setSpInt(channel, "status", status, true);
                flag = getResultCode(flag, status);
            }
        } else {
            UniSdkUtils.w(TAG, "local gameId not found.");
        }

        return flag;
    }

    /**
     * Splits the comma list and compares trimmed items exactly, so "10, 20" with local id 20
     * returns true. Empty input on either side returns false.
     */
    private static boolean containVersion(String versionGameIds, String localGameId) {
        boolean result = false;
        if (!TextUtils.isEmpty(versionGameIds) && !TextUtils.isEmpty(localGameId)) {
            String[] array = versionGameIds.split(",");
            if (array.length != 0) {
                for (String str : array) {
                    if (localGameId.equals(str.trim())) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Takes the text between the unisdk_dynamic marker plus one separator character and the last
     * .jar, so unisdk_dynamic_abc.jar yields abc. A name without .jar makes substring throw.
     */
    static String getChannelFromFileName(String filePath) {
        return filePath.substring(filePath.indexOf("unisdk_dynamic") + "unisdk_dynamic".length() + 1, filePath.lastIndexOf(".jar"));
    }

    /**
     * Uses the stored check_url or the default, adds a trailing slash if missing, and requests
     * dex.config from it.
     */
    static JSONObject getVersion() throws IOException {
        StringBuilder url = new StringBuilder();
        String baseUrl = sPreferences.getString("check_url", null);
        if (null == baseUrl) {
            baseUrl = DEFAULT_GET_VERSION_URL;
        }
        url.append(baseUrl);
        if (!baseUrl.endsWith("/")) {
            url.append("/");
        }
        url.append("dex.config");

        return CommonUpdater.getVersion(url.toString());
    }

    /** The patch flow's version request: check URL + "uni/<channel>_<version>.config". */
    static JSONObject reqUniVersion(String channel, String version) throws IOException {
        StringBuilder url = new StringBuilder(getBaseUrl("check_url", DEFAULT_GET_VERSION_URL));
        // Only the version is URL-encoded, so characters such as parentheses become percent
        // escapes while the channel is used as given.
        url.append("uni/").append(channel).append("_").append(URLEncoder.encode(version, "UTF-8")).append(".config");
        return CommonUpdater.getVersion(url.toString());
    }

    /** The base that relative download URLs are joined to. */
    static String getUrl() {
        return getBaseUrl("download_url", DEFAULT_DOWNLOAD_URL);
    }

    /**
     * Reads the override from preferences, falls back to the given default, and appends a slash if
     * absent, so base/x becomes base/x/.
     */
    private static String getBaseUrl(String key, String defaultUrl) {
        String baseUrl = sPreferences.getString(key, null);
        if (null == baseUrl) {
            baseUrl = defaultUrl;
        }
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /**
     * Builds the URL base/<channel>_<version>.jar from download_url or the default, and lets
     * CommonUpdater write it to localFile, passing the continue flag through.
     */
    static boolean download(String channel, String version, String localFile, boolean _continue) throws IOException {
        StringBuilder url = new StringBuilder();
        String baseUrl = sPreferences.getString("download_url", null);
        if (null == baseUrl) {
            baseUrl = DEFAULT_DOWNLOAD_URL;
        }
        url.append(baseUrl);
        if (!baseUrl.endsWith("/")) {
            url.append("/");
        }
        url.append(channel).append("_").append(version).append(".jar");

        return CommonUpdater.download(url.toString(), localFile, _continue);
    }

    /**
     * All writes go to the one shared editor, so a commit saves every pending change on it, not
     * only this key.
     */
    static void setSpInt(String key, int value, boolean apply) {
        sEditor.putInt(key, value);
        if (apply) {
            sEditor.commit();
        }
    }

    /**
     * Channel overloads prefix the key, so channel abc and key status give abc_status.
     */
    static void setSpInt(String channel, String key, int value, boolean apply) {
        setSpInt(channel + "_" + key, value, apply);
    }

    static int getSpInt(String key, int defValue) {
        return sPreferences.getInt(key, defValue);
    }

    static void setSpLong(String key, long value, boolean apply) {
        sEditor.putLong(key, value);
        if (apply) {
            sEditor.commit();
        }
    }

    static void setSpLong(String channel, String key, long value, boolean apply) {
        setSpLong(channel + "_" + key, value, apply);
    }

    static long getSpLong(String key, long defValue) {
        return sPreferences.getLong(key, defValue);
    }

    static long getSpLong(String channel, String key, long defValue) {
        return getSpLong(channel + "_" + key, defValue);
    }

    static void setSpString(String key, String value, boolean apply) {
        sEditor.putString(key, value);
        if (apply) {
            sEditor.commit();
        }
    }

    static void setSpString(String channel, String key, String value, boolean apply) {
        setSpString(channel + "_" + key, value, apply);
    }

    static String getSpString(String key, String defValue) {
        return sPreferences.getString(key, defValue);
    }

    static String getSpString(String channel, String key, String defValue) {
        return getSpString(channel + "_" + key, defValue);
    }

    /**
     * Compares the parts before the first opening parenthesis, or the whole strings when there is
     * none: 1.2(5) and 1.2(3) match, 1.3(1) and 1.2(3) do not.
     */
    static boolean hasSamePrefix(String serverVersion, String localVersion) {
        int localEnd = localVersion.indexOf("(");
        String local = (-1 == localEnd) ? localVersion : localVersion.substring(0, localEnd);

        int serverEnd = serverVersion.indexOf("(");
        String server = (-1 == serverEnd) ? serverVersion : serverVersion.substring(0, serverEnd);

        return server.equals(local);
    }

    /**
     * Keeps the larger of the running result and this status, so statuses 0, 2, 1 give 2.
     */
    private static int getResultCode(int flag, int status) {
        if (status <= flag) {
            return flag;
        }

        return status;
    }

    /**
     * Synchronized with the null check so only the first call creates the preferences and editor
     * and initializes CommonUpdater's preferences; later contexts are ignored.
     */
    static synchronized void initSp(Context context) {
        if (null == sPreferences) {
            sPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            sEditor = sPreferences.edit();
            CommonUpdater.initSp(context);
        }
    }
}
