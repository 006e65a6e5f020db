/*
 * Looks for dex patches for the base SDK, for each configured channel and for extras, then
 * downloads, verifies and pre-loads the accepted ones into a given directory. checkAndDownload
 * asks DexUpdater for candidates in each group. Each candidate must pass shouldDownload, which
 * filters on version, hash format, probability and targeting lists held in the shared sParamSet,
 * and rejects any name or hash already in sPatchNameHashSet. download writes a temporary file,
 * checks its size and an RSA signature over its MD5, renames it and appends a numbered record to
 * preferences. validateDex later re-checks every recorded patch, and getPatchNameHashSet must run
 * before any shouldDownload call.
 */
package com.netease.ntunisdk.base.update.dex;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.update.common.CommonUpdater;
import com.netease.ntunisdk.base.update.common.LogReq;
import com.netease.ntunisdk.base.update.common.UniSp;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HashUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UniBaseUpdater {

    /**
     * Preference store for every key read or written here: the local identity values, per-channel
     * versions and hashes, and the numbered patch records.
     */
    private static final String SP_NAME = "unisdk_dynamic_info";

    /**
     * Reserved name: download never renames a file to it or records it, so no patch can take this
     * name.
     */
    private static final String BASE_DEX_FILE_NAME = "unisdk_base.dex";

    private static final String TAG = "UniBaseUpdater";

    /**
     * Key used by Crypto.rsaVerify both at download time and in validateDex; the signature is
     * checked against the bytes of the file's MD5 string.
     */
    private static final String RSA_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAo3VZKRZAARlr5UiLvjVxO3g4IflqGJycTyqJRXywfcK2+vU4xDBVKbfmpz4h82Yi106xHDrOqlS+t6x2zsC5av/kpVsszcaA4ESsPPAxtz2q7ENtU7ngNtabvJzYPWC8zpfGx/h93TPfmdrJtt2qwpkoqSJ8uG4qTMmhO0DP+bEicjYvCLHHQu1BLu+ZcjjfiU7iMhmQxuPO03rdSGrVJ0d80nG0UCT7/npxliUujYi4zmrKXNspZW4L5mMWmX5hxGpmEUh22q5+iQ7epLCi6NDuQXN3794mmvDDS2Q8U4sRUpj2T/2Dw/uvp74sYQq8j/1VR9KHQxXINz3/CVToQQIDAQAB";

    /**
     * File names and hash values of recorded patches. getPatchNameHashSet rebuilds it at the start
     * of each checkAndDownload, and it is null before the first build.
     */
    private static Set<String> sPatchNameHashSet;

    /**
     * Holds the values pooled from the current remote object's targeting fields. getParamSet
     * replaces it on every shouldDownload pass, so it only ever reflects the latest candidate.
     */
    private static Set<String> sParamSet;

    /** 检查 base、各渠道及 extras 的补丁 dex, 下载并预加载匹配的补丁
     * @param tmpDexDir -- dex 的存放目录
     * @return -- 有补丁下载并校验成功时为 1, 否则为 0
     */
    static int checkAndDownload(File tmpDexDir) {
        // Both values come from preferences, and if either is missing no request is made and the
        // result is 0.
        String gameId = UniSp.getSpString(SP_NAME, "game_id", "");
        String channel = UniSp.getSpString(SP_NAME, "channel", "");

        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(channel)) {
            UniSdkUtils.w(TAG, "local gameId or channel not found.");
            return 0;
        }

        // Several channels may be stored as one string: "a;b" produces two separate channel
        // requests.
        String[] channels = channel.split(";");
        int resultFlag = 0;

        UniSp.showAll(SP_NAME);

        // Must run before any shouldDownload call, because the duplicate name and hash checks read
        // the set built here.
        getPatchNameHashSet();

        try {  // download Base
            String baseVer = UniSp.getSpString(SP_NAME, "unibase_ver", "");
            String subVer = UniSp.getSpString(SP_NAME, "unibase_sub_ver", "");
            // The bare base version is sent, but the match below compares the remote unisdk_ver
            // with "ver(sub)": base "1.2" and sub "3" are compared as "1.2(3)".
            JSONObject retObj = DexUpdater.reqUniVersion("base", baseVer);
            UniSdkUtils.d(TAG, "base resp: " + retObj);

            // A reply is either an array under "data" or one patch object; in the array only the
            // first entry that passes is handled, because of the break.
            if (retObj.has("data")) {
                UniSdkUtils.d(TAG, "remote json has data array");
                JSONArray dataJsonArray = retObj.getJSONArray("data");
                for (int i = 0; (null != dataJsonArray && i != dataJsonArray.length()); i++) {
                    JSONObject patchJsonObj = dataJsonArray.getJSONObject(i);
                    boolean shouldNext = shouldDownload(patchJsonObj, baseVer + "(" + subVer + ")");
                    if (shouldNext) {
                        LogReq.append(SP_NAME, "match_patch_info", patchJsonObj.getString("name"), patchJsonObj.getString("download_url"));
                        // preLoad opens the file under its final name, so the rename inside
                        // download has to happen first; preLoad still runs when verification
                        // fails.
                        int downloadFlag = download(patchJsonObj, tmpDexDir); // MUST download first
                        preLoad(patchJsonObj, tmpDexDir);
                        // download returns only 0 or 1, so this sets the running result from the
                        // base step alone.
                        resultFlag = Math.max(0, downloadFlag);
                        break;
                    }
                }
            } else {
                UniSdkUtils.d(TAG, "remote json has no data array, single obj");
                boolean shouldNext = shouldDownload(retObj, baseVer + "(" + subVer + ")");
                if (shouldNext) {
                    LogReq.append(SP_NAME, "match_patch_info", retObj.getString("name"), retObj.getString("download_url"));
                    int downloadFlag = download(retObj, tmpDexDir); // MUST download first
                    preLoad(retObj, tmpDexDir);
                    resultFlag = Math.max(0, downloadFlag);
                }
            }

        } catch (Exception e) {
            // A failure in the base step is only logged, and the channel steps still run.
            UniSdkUtils.w(TAG, "checkAndDownload-1.req base: " + e);
        }

        for (String channelItem : channels) {
            try {
                // Each channel's version is stored under a channel-scoped key; "2.0(5)" is sent as
                // "2.0" through getPureVersion but compared whole in shouldDownload.
                String unisdkVer = UniSp.getSpString(SP_NAME, channelItem, "unisdk_ver", "");

                JSONObject retObj = DexUpdater.reqUniVersion(channelItem, getPureVersion(unisdkVer));

                UniSdkUtils.d(TAG, channelItem + " resp: " + retObj);

                if (retObj.has("data")) {
                    UniSdkUtils.d(TAG, "remote json has data array");
                    JSONArray dataJsonArray = retObj.getJSONArray("data");
                    for (int i = 0; (null != dataJsonArray && i != dataJsonArray.length()); i++) {
                        JSONObject patchJsonObj = dataJsonArray.getJSONObject(i);
                        boolean shouldNext = shouldDownload(patchJsonObj, unisdkVer);
                        if (shouldNext) {
                            LogReq.append(SP_NAME, "match_patch_info", patchJsonObj.getString("name"), patchJsonObj.getString("download_url"));
                            int downloadFlag = download(patchJsonObj, tmpDexDir); // MUST download first
                            preLoad(patchJsonObj, tmpDexDir);
                            // Takes the maximum so far, so one verified download in any group
                            // keeps the result at 1.
                            resultFlag = Math.max(resultFlag, downloadFlag);
                            break;
                        }
                    }
                } else {
                    UniSdkUtils.d(TAG, "remote json has no data array, single obj");
                    boolean shouldNext = shouldDownload(retObj, unisdkVer);
                    if (shouldNext) {
                        LogReq.append(SP_NAME, "match_patch_info", retObj.getString("name"), retObj.getString("download_url"));
                        int downloadFlag = download(retObj, tmpDexDir); // MUST download first
                        preLoad(retObj, tmpDexDir);
                        resultFlag = Math.max(resultFlag, downloadFlag);
                    }
                }
            } catch (Exception e) {
                // Exceptions are caught per channel, so one failing channel does not skip the ones
                // after it.
                UniSdkUtils.w(TAG, "checkAndDownload-2.req " + channelItem + ": " + e);
            }
        }

        try { // download Extra
            // Extras always use the fixed version "1.0" and need a "data" array; if it is missing,
            // getJSONArray throws and the catch below ends this step.
            JSONObject retObj = DexUpdater.reqUniVersion("extras", "1.0");
            UniSdkUtils.d(TAG, "extras resp: " + retObj);
            JSONArray dataJsonArray = retObj.getJSONArray("data");
            if (null != dataJsonArray) {
                for (int i = 0; (i != dataJsonArray.length()); i++) {
                    JSONObject patchJsonObj = dataJsonArray.getJSONObject(i);
                    // Unlike the other groups, every passing entry is handled (there is no break),
                    // and the last hash stored for the entry's channel is also checked.
                    boolean shouldNext = shouldDownload(patchJsonObj, "1.0", true);
                    if (shouldNext) {
                        LogReq.append(SP_NAME, "match_patch_info", patchJsonObj.getString("name"), patchJsonObj.getString("download_url"));
                        int downloadFlag = download(patchJsonObj, tmpDexDir); // MUST download first
                        preLoad(patchJsonObj, tmpDexDir);
                        resultFlag = Math.max(resultFlag, downloadFlag);
                    }
                }
            }
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "checkAndDownload-3.req extras: " + e);
        }
        // 1 when at least one download passed verification, otherwise 0.
        return resultFlag;
    }

    /*
    * 下载到临时文件, 校验大小和签名后改名为目标文件并记录补丁信息; 校验通过返回 1, 否则返回 0
    * */
    private static int download(JSONObject jsonObject, File tmpDirPath) throws Exception {
        int retFlag = 1;

        long fileSize = jsonObject.getLong("size");
        String digest = jsonObject.getString("hash_value");
        String downLoadURL = jsonObject.getString("download_url");
        // Relative paths are resolved against the configured base URL from DexUpdater.
        downLoadURL = getRealUrl(downLoadURL);

        String fileName = jsonObject.getString("name");
        String tmpFileName = fileName + "_tmp";
        String channel = jsonObject.getString("channel");

        File fileDestPath = new File(tmpDirPath, fileName);
        File tmpFilePath = new File(tmpDirPath, tmpFileName);

        // Canonical-path check: a name such as "../x" resolves outside tmpDirPath and is refused
        // before anything is written.
        if (!isInsideDir(tmpDirPath, fileDestPath) || !isInsideDir(tmpDirPath, tmpFilePath)) {
            UniSdkUtils.w(TAG, "wrong file name!");
            return 0;
        }

        UniSdkUtils.d(TAG, "download url: " + downLoadURL);

        boolean downloadFlag = CommonUpdater.download(downLoadURL, tmpFilePath.getPath());
        if (downloadFlag) {
            LogReq.append(SP_NAME, "download_patch_success", fileName, downLoadURL);
        }
        UniSdkUtils.d(TAG, "download " + fileName + ", result=" + downloadFlag);

        boolean verifyFlag = false;
        // The MD5 is computed even after a failed download; the signature covers the bytes of this
        // hash string.
        String fileMD5 = HashUtil.calculateHash("md5".toUpperCase(), tmpFilePath.getPath());
        // All four must hold: the download succeeded, the file is non-empty, its length equals the
        // advertised size exactly, and the RSA signature verifies.
        if (downloadFlag &&
                0L < tmpFilePath.length() &&
                tmpFilePath.length() == fileSize &&
                Crypto.rsaVerify(fileMD5.getBytes(), digest, RSA_PUBLIC_KEY))
            verifyFlag = true;

        if (verifyFlag) {
            LogReq.append(SP_NAME, "verify_patch_success", fileName, downLoadURL);
        }
        UniSdkUtils.d(TAG, "verify " + fileName + ", result=" + verifyFlag);

        boolean fileOrFlag = false;
        if (verifyFlag) {
            // A file named like the reserved base dex is never renamed, so fileOrFlag stays false
            // and nothing is recorded. retFlag still depends only on verifyFlag.
            if (!BASE_DEX_FILE_NAME.equals(fileName)) {
                fileOrFlag = tmpFilePath.renameTo(fileDestPath);
            } else {
                UniSdkUtils.w(TAG, "wrong file name!");
            }

            if (fileOrFlag) {
                LogReq.append(SP_NAME, "move_patch_success", fileName, downLoadURL);

                if (!BASE_DEX_FILE_NAME.equals(fileName)) {

                    // Records are appended at the current count: with count 2, keys
                    // KEY_PATCH_DEX_2_* are written, then the count becomes 3. The count is
                    // written last, so an incomplete record is never counted.
                    int cntRaw = UniSp.getSpInt(SP_NAME, "KEY_PATCH_DEX_CNT", 0);
                    UniSp.setSpString(SP_NAME, "KEY_PATCH_DEX_" + cntRaw, fileDestPath.getPath(), false);
                    UniSp.setSpLong(SP_NAME, "KEY_PATCH_DEX_" + cntRaw + "_" + "size", fileSize, false);
                    UniSp.setSpString(SP_NAME, "KEY_PATCH_DEX_" + cntRaw + "_" + "hash_value", digest, false);
                    UniSp.setSpString(SP_NAME, "KEY_PATCH_DEX_" + cntRaw + "_" + "download_url", downLoadURL, false);
                    // notify=1 makes validateDex log an apply event for this patch once, after
                    // which it resets the flag.
                    UniSp.setSpInt(SP_NAME, "KEY_PATCH_DEX_" + cntRaw + "_" + "notify", 1, false);

                    // Last accepted hash per channel, which the extras check in shouldDownload
                    // compares against.
                    UniSp.setSpString(SP_NAME, channel, "hash_value", digest, false);
                    UniSp.setSpInt(SP_NAME, "KEY_PATCH_DEX_CNT", cntRaw + 1, true);
                } else {
                    UniSdkUtils.w(TAG, "wrong file name!");
                }

            }
        } else {
            // Only the temporary file is removed on failure; a file already at the final name is
            // left as it is.
            fileOrFlag = tmpFilePath.delete();
        }

        UniSdkUtils.d(TAG, "fileOpr " + fileName + ", result=" + fileOrFlag);
        // The return value reflects verification only, not whether the rename or the recording
        // succeeded.
        if (!verifyFlag) retFlag = 0;

        return retFlag;
    }

    /**
     * Builds a DexClassLoader over the patch at its final path, using DexHack's class loader as
     * parent and the optimized-output directory from preferences, then logs a preload event.
     */
    private static void preLoad(JSONObject jsonObject, File tmpDirPath) throws Exception {
        String fileName = jsonObject.getString("name");
        File fileDestPath = new File(tmpDirPath, fileName);
        if (!isInsideDir(tmpDirPath, fileDestPath)) {
            UniSdkUtils.w(TAG, "wrong file name!");
            return;
        }
        ClassLoader classLoader = DexHack.class.getClassLoader();
        String customDexCachePath = UniSp.getSpString(SP_NAME, "dex_cache_path", "");
        DexClassLoader tempDexClassLoader = new DexClassLoader(fileDestPath.getPath(), customDexCachePath, null, classLoader);

        LogReq.append(SP_NAME, "preload_patch_success", fileName, jsonObject.getString("download_url"));
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // A null dir counts as the current directory. Adding the trailing separator stops
        // "/d/dex2/f" from passing for the base "/d/dex".
        String base = (null != dir ? dir : new File("")).getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /*
    * 不检查上次下载的 hash
    * */
    private static boolean shouldDownload(JSONObject remoteObj, String wholeVer) throws JSONException {
        return shouldDownload(remoteObj, wholeVer, false);
    }

    /**
     * Checks run in order and the first failing one returns false: required keys, version, Base64
     * hash, probability, game_id, app_ver, package_name, udid, mac, mobile_ver, duplicate name or
     * hash, then the optional last-hash check.
     */
    private static boolean shouldDownload(JSONObject remoteObj, String wholeVer, boolean shouldCheckable) throws JSONException {
        boolean thisMatched = false;

        if (null == remoteObj || null == wholeVer) {
            UniSdkUtils.w(TAG, "null remoteObj or null wholeVer");
            return thisMatched;
        }

        // Every one of these keys must be present; even one missing rejects the candidate.
        String[] neededKeys = {"unisdk_ver", "name", "channel", "hash_value", "size", "download_url"};
        boolean hasMissingKey = false;
        for (String needItem : neededKeys) {
            hasMissingKey |= !remoteObj.has(needItem);
        }

        if (hasMissingKey) {
            UniSdkUtils.w(TAG, "miss param in remoteObj");
            return thisMatched;
        }

        // An equal version means the local build is already at this patch's version.
        if (remoteObj.getString("unisdk_ver").equals(wholeVer)) {
            //beat by version
            UniSdkUtils.d(TAG, "versions equal");
            return thisMatched;
        }

        byte[] decodeResult = null;
        try {
            // The hash must decode as Base64; a decode failure is logged and the candidate is
            // rejected.
            decodeResult = Base64.decode(remoteObj.getString("hash_value"), Base64.DEFAULT);
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "hash value invalid format: " + e);
        }
        if (null == decodeResult) {
            //hash value decode error
            return thisMatched;
        }

        if (remoteObj.has("probability")) {
            // beat by probability
            String remoteProb = remoteObj.getString("probability");
            int localProb = UniSp.getSpInt(SP_NAME, "probability", 100);
            // "*" and "100" always pass. For other values, a remote number below the local one
            // (default 100) rejects: remote 30 with local 50 rejects, while local 20 passes. A
            // non-numeric value is only logged and does not reject.
            if (!("*".equals(remoteProb) || "100".equals(remoteProb))) {
                try {
                    if (Integer.parseInt(remoteProb) < localProb) {
                        UniSdkUtils.d(TAG, "beat by probability");
                        return thisMatched;
                    }
                } catch (Exception e) {
                    UniSdkUtils.d(TAG, "probability: " + e);
                }
            }
        }

        // The set pools the values of all four list fields, so each membership check below tests
        // against the combined values rather than its own field's list.
        getParamSet(remoteObj);

        if (remoteObj.has("game_id")) {
            String remoteGID = remoteObj.getString("game_id");
            String localGID = UniSp.getSpString(SP_NAME, "game_id", "0");

            if (!"*".equals(remoteGID)) {
                if (!sParamSet.contains(localGID)) {
                    // beat by game_id
                    UniSdkUtils.d(TAG, "not in game_id list");
                    return thisMatched;
                }
            }
        }

        if (remoteObj.has("app_ver")) {
            String remoteAPPV = remoteObj.getString("app_ver");
            // app_ver is stored as an int and compared as its decimal string, with 0 when it is
            // absent.
            String localAPPV = String.valueOf(UniSp.getSpInt(SP_NAME, "app_ver", 0));

            if (!"*".equals(remoteAPPV)) {
                if (!sParamSet.contains(localAPPV)) {
                    // beat by app_ver
                    UniSdkUtils.d(TAG, "not in app_ver list");
                    return thisMatched;
                }
            }
        }

        if (remoteObj.has("package_name")) {
            String remotePackName = remoteObj.getString("package_name");
            String localPackName = UniSp.getSpString(SP_NAME, "package_name", "0");

            if (!"*".equals(remotePackName)) {
                if (!sParamSet.contains(localPackName)) {
                    // beat by package_name
                    UniSdkUtils.d(TAG, "not in package_name list");
                    return thisMatched;
                }
            }
        }

        if (remoteObj.has("udid")) {
            String remoteUDID = remoteObj.getString("udid");
            String localUDID = UniSp.getSpString(SP_NAME, "udid", "0");

            // udid and mac skip the set and use substring containment on the raw remote string:
            // remote "abc,def" accepts local "def", and also "bc".
            if (!("*".equals(remoteUDID) || remoteUDID.contains(localUDID))) {
                // beat by udid
                UniSdkUtils.d(TAG, "not in udid list");
                return thisMatched;
            }
        }

        if (remoteObj.has("mac")) {
            String remoteMAC = remoteObj.getString("mac");
            String localMAC = UniSp.getSpString(SP_NAME, "mac", "0");

            if (!("*".equals(remoteMAC) || remoteMAC.contains(localMAC))) {
                // beat by mac
                UniSdkUtils.d(TAG, "not in mac list");
                return thisMatched;
            }
        }

        if (remoteObj.has("mobile_ver")) {
            // beat by mobile_ver
            String remoteMobile = remoteObj.getString("mobile_ver");
            String localMobile = UniSp.getSpString(SP_NAME, "mobile_ver", "0");

            if (!"*".equals(remoteMobile)) {
                if (!sParamSet.contains(localMobile)) {
                    UniSdkUtils.d(TAG, "not in mobile_ver list");
                    return thisMatched;
                }
            }
        }

        // Rejects a candidate whose name or hash matches a recorded patch, using the set built by
        // getPatchNameHashSet.
        if (sPatchNameHashSet.contains(remoteObj.getString("name"))) {
            UniSdkUtils.d(TAG, "already has the same patch name");
            thisMatched = false;
        } else if (sPatchNameHashSet.contains(remoteObj.getString("hash_value"))) {
            UniSdkUtils.d(TAG, "already has the same patch hash value");
            thisMatched = false;
        } else {
            thisMatched = true;

            // 按需判断与上次下载的 hash 是否相同
            if (shouldCheckable) {
                // beat by last hash
                String remoteHash = remoteObj.getString("hash_value");
                // Reads the channel-scoped hash that download stores after a successful rename.
                String lastHash = UniSp.getSpString(SP_NAME, remoteObj.getString("channel"), "hash_value", "");
                if (remoteHash.equals(lastHash)) {
                    UniSdkUtils.d(TAG, "equal last download hash");
                    thisMatched = false;
                }
            }
        }

        return thisMatched;
    }

    /*
    * 保存候选库参数到静态的 set, 方便验证是否落在范围内
    * */
    private static void getParamSet(JSONObject remoteObj) {
        // A new set on each call, so values from an earlier candidate never carry over.
        sParamSet = new HashSet<String>();

        try {
            if (remoteObj.has("game_id"))
                appendParams(remoteObj.getString("game_id"));
            if (remoteObj.has("package_name"))
                appendParams(remoteObj.getString("package_name"));
            if (remoteObj.has("app_ver"))
                appendParams(remoteObj.getString("app_ver"));
            if (remoteObj.has("mobile_ver"))
                appendParams(remoteObj.getString("mobile_ver"));
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "getParamSet: " + e);
        }
    }

    /*
    * 解析候选库参数, 作为 candidate 增加到 set 中
    * */
    private static void appendParams(String param) {
        // Empty values and "*" add nothing. Lists are split on commas without trimming: "1,2" adds
        // "1" and "2", while "1, 2" adds " 2".
        if (!TextUtils.isEmpty(param) && !"*".equals(param)) {
            if (!param.contains(",")) {
                sParamSet.add(param);
            } else {
                String[] param4Package = param.split(",");
                Collections.addAll(sParamSet, param4Package);
            }
        }
    }

    // 收集已记录补丁的文件名和 hash
    private static void getPatchNameHashSet() {
        sPatchNameHashSet = new HashSet<String>();
        // Walks records 0 to count-1 as written by download, adding each record's file name (not
        // its full path) and its stored hash value.
        int cntRaw = UniSp.getSpInt(SP_NAME, "KEY_PATCH_DEX_CNT", 0);
        for (int i = 0; i != cntRaw; i++) {
            File currentPath = new File(UniSp.getSpString(SP_NAME, "KEY_PATCH_DEX_" + i, ""));
            sPatchNameHashSet.add(currentPath.getName());
            sPatchNameHashSet.add(UniSp.getSpString(SP_NAME, "KEY_PATCH_DEX_" + i + "_" + "hash_value", ""));
        }
    }

    private static String getRealUrl(String url) {
        final String httpPrefix = "http";
        String result;
        // Any value starting with "http", including "https", is returned as is, and so is an empty
        // value.
        if (!TextUtils.isEmpty(url) && !url.startsWith(httpPrefix)) {
            String configUrl = DexUpdater.getUrl();
            // Avoids a doubled slash: a base ending in "/" joined with "/p.dex" keeps only one
            // "/".
            if (configUrl.endsWith("/") && url.startsWith("/")) {
                result = configUrl + url.substring(1);
            } else {
                result = configUrl + url;
            }
        } else {
            result = url;
        }
        return result;
    }

    /**
     * Re-verifies each recorded patch in order and stops at the first failure. Returns 10 when all
     * pass (or there are no records) and 11 otherwise.
     */
    static int validateDex(File inputDir) {
        boolean verifyFlag = true;
        int cntRaw = UniSp.getSpInt(SP_NAME, "KEY_PATCH_DEX_CNT", 0);
        for (int i = 0; i != cntRaw; i++) {
            boolean retFlag = false;
            File currentPath = new File(UniSp.getSpString(SP_NAME, "KEY_PATCH_DEX_" + i, ""));

            String hashCal = null;
            hashCal = HashUtil.calculateHash("MD5", currentPath.getPath());
            UniSdkUtils.d(TAG, "path-" + i + ", cal=" + hashCal);

            try {
                String hashSP = UniSp.getSpString(SP_NAME, "KEY_PATCH_DEX_" + i + "_" + "hash_value", "");
                UniSdkUtils.d(TAG, "path-" + i + ", sp=" + hashSP);

                // If the file is missing and no hash is produced, the getBytes call throws, and
                // the catch counts this as a failure.
                retFlag = Crypto.rsaVerify(hashCal.getBytes(), hashSP, RSA_PUBLIC_KEY);
                UniSdkUtils.d(TAG, "path-" + i + ", rsaVerify=" + retFlag);

                if (1 == UniSp.getSpInt(SP_NAME, "KEY_PATCH_DEX_" + i + "_" + "notify", 0)) {
                    LogReq.append(SP_NAME, "apply_patch_success", currentPath.getName(),
                            UniSp.getSpString(SP_NAME, "KEY_PATCH_DEX_" + i + "_" + "download_url", ""));
                }
                // Resetting notify here means the apply event is logged at most once per record,
                // and only for records reached before any failure.
                UniSp.setSpInt(SP_NAME, "KEY_PATCH_DEX_" + i + "_" + "notify", 0, true);
            } catch (Exception e) {
                retFlag = false;
                UniSdkUtils.w(TAG, "validateDex-2: " + e);
            }

            // Because the loop breaks on the first false, a false here is the final result.
            verifyFlag = retFlag;

            if (!retFlag) break;
        }
        return verifyFlag ? 10 : 11;
    }

    /*
    * 去掉版本号中括号及其后的内容
    * */
    private static String getPureVersion(String rawVersion) {
        // "2.0(5)" gives "2.0"; a string without "(" is returned unchanged.
        int brace = rawVersion.indexOf("(");
        return brace < 0 ? rawVersion : rawVersion.substring(0, brace);
    }
}
