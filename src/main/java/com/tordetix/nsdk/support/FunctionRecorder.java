/*
 * Keeps a text file in the app's data directory naming which SDK calls have already happened, so
 * each is written only once. prepareRecordFile sets the directory and creates the file,
 * loadRecordedNames reads the names back, and recordFunction checks those names and appends a new
 * entry. Both readers need prepareRecordFile to have set storageDir first; otherwise they log an
 * error and write nothing. While disabled is true, every public method returns before touching the
 * file.
 */
package com.tordetix.nsdk.support;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

/**
 * 用于记录和读取初始化登陆支付等方法是否调用过sdk
 */
public class FunctionRecorder {

    /**
     * Ends with a slash so fileName is appended directly; it stays null until prepareRecordFile
     * runs.
     */
    private static String storageDir = null;

    private static Boolean disabled = true;

    private static String tag = "NSDKFUNTION";

    private static String fileName = "nsdkmethods.txt";

    /**
     * Returns an empty set when disabled, and null when storageDir is unset, the file is missing
     * or reading fails.
     */
    public static Set<String> loadRecordedNames() {

        if (disabled) {
            return new HashSet<String>();
        }

        try {

            if (storageDir != null) {

                File file = new File(storageDir + fileName);
                if (file.exists()) {
                    Set<String> funs = new HashSet<String>();
                    InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file));
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String tmp;
                    while ((tmp = bufferedReader.readLine()) != null) {
                        // Skips the JSON parameter lines written after composite names, keeping
                        // only call names.
                        if (!tmp.contains("dataType")) {
                            funs.add(tmp);
                        }
                    }
                    Log.i(tag, "funs size[" + funs.size() + "] ");

                    for (String name : funs) {
                        Log.i(tag, "record funNames[" + name + "] ");
                    }
                    return funs;
                } else {
                    Log.e(tag, "please create[" + fileName + "] file first");
                }
            } else {
                Log.e(tag, "please create[" + fileName + "] file first");
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void prepareRecordFile(Context context) {

        if (disabled) {
            return;
        }

        if (storageDir == null) {
            // For package com.example.game this gives /data/data/com.example.game/.
            storageDir = "/data/data/" + context.getPackageName() + "/";
        }


        try {
            File file = new File(storageDir + fileName);
            if (!file.exists()) {
                // Creates the directory first, since createNewFile fails if the parent is missing.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void recordFunction(String param, String function) {

        if (disabled) {
            return;
        }

        try {
            Set<String> names = loadRecordedNames();

            // Takes the first character after "dataType":" in the parameter text. A param
            // containing "dataType":"2" gives datatype "2", which renames the call to
            // submitGameInfo|createrole when createrole is not in the set; other values leave the
            // name unchanged.
            if (function.contains("submitGameInfo")) {
                String[] s = param.split("\"dataType\":\"");
                String datatype = "";

                if (s.length > 1) {
                    datatype = s[1].substring(0, 1);
                }

                if ("1".equals(datatype) && !names.contains("entergame")) {
                    function = "submitGameInfo|entergame";
                }
                if ("2".equals(datatype) && !names.contains("createrole")) {
                    function = "submitGameInfo|createrole";
                }
                if ("3".equals(datatype) && !names.contains("revleup")) {
                    function = "submitGameInfo|revleup";
                }

            }
            Log.i(tag, "funName[" + function + "] ");

            if (names != null && names.contains(function)) {
                Log.i(tag, "has record funName[" + function + "] already");
                return;
            }

            if (storageDir != null) {

                File file = new File(storageDir + fileName);
                if (!file.exists()) {
                    Log.e(tag, "please create[" + fileName + "] file first");
                } else {
                    String writeStr;
                    // Composite names are followed by their parameter text. The \n\r separator
                    // makes readLine return an extra empty line after each entry.
                    if (function.contains("|")) {
                        writeStr = function + "\n\r" + param + "\n\r";
                    } else {
                        writeStr = function + "\n\r";

                    }
                    Log.i(tag, "writeStr[" + writeStr + "] ");
                    // Mode rwd writes content through to storage on each write, and seeking to the
                    // current length makes the write an append.
                    RandomAccessFile randomFile = new RandomAccessFile(file, "rwd");

                    long filelength = file.length();
                    randomFile.seek(filelength);
                    randomFile.write(writeStr.getBytes());

                    randomFile.close();
                }
            } else {
                Log.e(tag, "please create[" + fileName + "] file first");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
