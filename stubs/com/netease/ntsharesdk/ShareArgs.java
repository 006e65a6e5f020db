// Plain stand-in for the share SDK's arguments (com.netease.ntsharesdk).
package com.netease.ntsharesdk;

import java.util.HashMap;
import java.util.Map;

public class ShareArgs {
    private final Map<String, Object> values = new HashMap<String, Object>();
    private String failMsg;

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public String getFailMsg() {
        return failMsg;
    }

    void setFailMsg(String failMsg) {
        this.failMsg = failMsg;
    }
}
