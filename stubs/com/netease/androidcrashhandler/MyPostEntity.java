// Replacement of the crash reporter library's report (com.netease.androidcrashhandler): the
// params and files one report sends.
package com.netease.androidcrashhandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyPostEntity {
    final Map<String, String> params = new LinkedHashMap<String, String>();
    final Map<String, String[]> files = new LinkedHashMap<String, String[]>();

    public MyPostEntity() {
    }

    public MyPostEntity(MyPostEntity other) {
        synchronized (other) {
            params.putAll(other.params);
            files.putAll(other.files);
        }
    }

    public synchronized void setParam(String key, String value) {
        params.put(key, value);
    }

    /** Attaches content as a file named name of the given MIME type. */
    public synchronized void setFile(String content, String name, String mimeType) {
        files.put(name, new String[] { content == null ? "" : content, mimeType });
    }
}
