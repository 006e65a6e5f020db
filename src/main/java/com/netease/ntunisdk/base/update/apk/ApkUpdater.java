/*
 * Holds the APK update logic and its own preference store. checkAndDownload reads the package
 * name, version code and resume flag that ApkLoader.startCheck saved, and fetches apk.config from
 * the check URL. It then takes the last entry under the package name that offers a higher version.
 * It either accepts a valid local file or downloads to a "_tmp" file, checks that file's size and
 * hash, records the metadata through mark and renames it into place. initSp must run first,
 * because every accessor uses the static preferences and editor.
 */
package com.netease.ntunisdk.base.update.apk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.update.common.CommonUpdater;
import com.netease.ntunisdk.base.utils.HashUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apk updater implements.
 */
class ApkUpdater {

    private static final String TAG = "ApkUpdater";

    private static final String SP_NAME = "unisdk_apk_info";

    /**
     * These fallback roots are used when no URL is stored. A trailing slash is added before the
     * file name if missing.
     */
    private static final String DEFAULT_GET_VERSION_URL = "https://update.vendor.example/g0/";

    private static final String DEFAULT_DOWNLOAD_URL = "https://dl.vendor.example/";

    private static SharedPreferences sPreferences;

    /**
     * A single shared editor: setters stage values and commit only when asked, so one commit also
     * flushes every value staged before it.
     */
    private static SharedPreferences.Editor sEditor;

    /**
     * check and download the latest version apk config and files, call in sub thread.
     *
     * @param parentDir parent directory path for apk files storage.
     * @return 0 if no valid latest apk to install, 1 for a new version, 2 for a forced one.
     */
    static int checkAndDownload(String parentDir) {
        // These codes are the ones ApkLoader.dealWithResult switches on.
        int LOAD_NONE = 0, LOAD_AS_NEW = 1, LOAD_AS_FORCE = 2;
        String packageName = getSpString("package_name", "");
        int appVer = getSpInt("app_ver", -1);
        // Resuming is enabled only when the stored value is exactly 1. A missing key reads as 0,
        // so resuming is off.
        boolean contDl = 1 == getSpInt("cont", 0);
        // -1 is the default and appears only when startCheck never stored a version code.
        if (-1 == appVer) {
            UniSdkUtils.w(TAG, "versionCode not found.");
            return LOAD_NONE;
        }

        // The current version code as text, which entries use as a per-version key.
        String jsonKey = String.valueOf(appVer);
        JSONObject remoteJsonObj;
        try {
            remoteJsonObj = ApkUpdater.getVersion();
        } catch (IOException e) {
            UniSdkUtils.w(TAG, "" + e);
            return LOAD_NONE;
        }

        if (null == remoteJsonObj) {
            UniSdkUtils.w(TAG, "empty remoteJsonObj");
            return LOAD_NONE;
        }

        boolean localValid = false, needToDownload = false;
        long jarSize = 0l;
        int jarForce = 0, jarChange = 0;
        String jarName = "", jarHash = "", jarHashType = "";
        File targetJar = null;
        try {
            // getJSONArray throws JSONException when the package key is missing or is not an
            // array, and the catch below then returns LOAD_NONE.
            JSONArray jsonArray = remoteJsonObj.getJSONArray(packageName);
            boolean contNothing = null == jsonArray || 0 == jsonArray.length();
            // the last matching entry wins
            for (int i = 0; !contNothing && i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // check if need update.
                boolean needToUpdate = jsonObject.has("any");
                needToUpdate = needToUpdate ? jsonObject.getInt("any") > appVer : false;
                // An entry applies if its "any" value or its value under the current version key
                // is higher than appVer. For example, with appVer 100 and the entry
                // {"any":99,"100":101}, "any" gives false but key "100" gives 101 > 100, so the
                // entry applies.
                needToUpdate = (jsonObject.has(jsonKey) && jsonObject.getInt(jsonKey) > appVer) || needToUpdate;
                if (!needToUpdate) {
                    continue;
                }

                // All six fields are required. One missing field throws JSONException and ends the
                // whole check with LOAD_NONE.
                jarSize = jsonObject.getLong("size");
                jarForce = jsonObject.getInt("must");
                jarChange = jsonObject.getInt("diff");
                jarName = jsonObject.getString("apk_name");
                jarHash = jsonObject.getString("hash_value");
                jarHashType = jsonObject.getString("hash_type");
                targetJar = new File(parentDir, jarName);
                // The local file counts only if it exists, is a regular file, has a positive
                // length equal to the advertised size, and its hash matches under the upper-cased
                // hash type.
                localValid = targetJar.exists()
                        && targetJar.isFile()
                        && jarSize == targetJar.length()
                        && 0l < jarSize
                        && jarHash.equalsIgnoreCase(HashUtil.calculateHash(jarHashType.toUpperCase(), targetJar.getPath()));
                // A download happens only when there is no valid local copy, the name is non-empty
                // and "diff" is 0. The loop overwrites these flags, so only the last matching
                // entry decides.
                needToDownload = !localValid
                        && !TextUtils.isEmpty(jarName)
                        && 0 == jarChange;
            }
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "" + e);
            return LOAD_NONE;
        }

        // A valid local copy is recorded and reported without any network transfer.
        if (localValid) {
            mark(jarSize, jarForce, jarName, jarHash, jarHashType);
            return jarForce == 0 ? LOAD_AS_NEW : LOAD_AS_FORCE;
        }

        if (!needToDownload) {
            return LOAD_NONE;
        }

        // The download goes to a sibling "_tmp" file, so unverified data never sits under the name
        // the install dialog reads.
        File targetTempJar = new File(targetJar.getParent(), targetJar.getName() + "_tmp");
        boolean downloaded, loadSuccess;
        try {
            downloaded = ApkUpdater.download(jarName, targetTempJar.getPath(), contDl);
        } catch (IOException e) {
            UniSdkUtils.w(TAG, "" + e);
            return LOAD_NONE;
        }
        String tempHash = HashUtil.calculateHash(jarHashType.toUpperCase(), targetTempJar.getPath());
        // Success needs the download to report true, a positive length equal to the advertised
        // size, and a matching hash.
        loadSuccess = downloaded
                && 0l < targetTempJar.length()
                && targetTempJar.length() == jarSize
                && jarHash.equalsIgnoreCase(tempHash);
        if (loadSuccess) {
            mark(jarSize, jarForce, jarName, jarHash, jarHashType);
            loadSuccess = targetTempJar.renameTo(targetJar);
        } else if (!contDl) {
            targetTempJar.delete();
        }
        return loadSuccess ? (jarForce == 0 ? LOAD_AS_NEW : LOAD_AS_FORCE) : LOAD_NONE;
    }

    /**
     * Builds the URL from the stored download root, or the default, plus a slash if missing, plus
     * the name. For example, root "dl" and name "a.apk" give "dl/a.apk".
     */
    static boolean download(String name, String filePath, boolean contDl) throws IOException {
        StringBuilder sRootUrlBuild = new StringBuilder();
        String sRootUrl = sPreferences.getString("download_url", null);
        if (null == sRootUrl) {
            sRootUrl = ApkUpdater.DEFAULT_DOWNLOAD_URL;
        }
        sRootUrlBuild.append(sRootUrl);
        if (!sRootUrl.endsWith("/")) {
            sRootUrlBuild.append("/");
        }
        sRootUrl = sRootUrlBuild.append(name).toString();
        return CommonUpdater.download(sRootUrl, filePath, contDl);
    }

    static int getSpInt(String key, int def) {
        return sPreferences.getInt(key, def);
    }

    static long getSpLong(String key, long def) {
        return sPreferences.getLong(key, def);
    }

    static String getSpString(String key, String def) {
        return sPreferences.getString(key, def);
    }

    /**
     * Joins the check root and "apk.config" the same way download joins its root and file name.
     */
    static JSONObject getVersion() throws IOException {
        StringBuilder sRootUrlBuild = new StringBuilder();
        String sRootUrl = sPreferences.getString("check_url", null);
        if (null == sRootUrl) {
            sRootUrl = ApkUpdater.DEFAULT_GET_VERSION_URL;
        }
        sRootUrlBuild.append(sRootUrl);
        if (!sRootUrl.endsWith("/")) {
            sRootUrlBuild.append("/");
        }
        sRootUrl = sRootUrlBuild.append("apk.config").toString();
        return CommonUpdater.getVersion(sRootUrl);
    }

    /**
     * Synchronized with a null check, so only the first call opens the store and also sets up
     * CommonUpdater's resume store. Contexts passed in later calls are ignored.
     */
    static synchronized void initSp(Context context) {
        if (null == sPreferences) {
            sPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            sEditor = sPreferences.edit();
            CommonUpdater.initSp(context);
        }
    }

    /**
     * All five values are staged together and committed by the last put. installAppDialog reads
     * them back to locate and check the file.
     */
    private static void mark(long jarSize, int jarForce, String jarName, String jarHash, String jarHashType) {
        setSpLong("size", jarSize, false);
        setSpInt("must", jarForce, false);
        setSpString("apk_name", jarName, false);
        setSpString("hash_value", jarHash, false);
        setSpString("hash_type", jarHashType, true);
    }

    static void setSpInt(String key, int value, boolean commit) {
        sEditor.putInt(key, value);
        if (commit) {
            sEditor.commit();
        }
    }

    static void setSpLong(String key, long value, boolean commit) {
        sEditor.putLong(key, value);
        if (commit) {
            sEditor.commit();
        }
    }

    static void setSpString(String key, String value, boolean commit) {
        sEditor.putString(key, value);
        if (commit) {
            sEditor.commit();
        }
    }

}
