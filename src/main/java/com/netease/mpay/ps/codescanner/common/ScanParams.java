/*
 * A chainable string map: put returns this, and getParams returns the live map itself.
 * ConfirmRequest copies these entries after its own params, so a repeated key replaces its value.
 */
package com.netease.mpay.ps.codescanner.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** The game's extra params sent with a confirm, keyed by the names in CodeScannerConst. */
public class ScanParams implements Serializable {
    private final HashMap<String, String> params = new HashMap<String, String>();

    public ScanParams put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
