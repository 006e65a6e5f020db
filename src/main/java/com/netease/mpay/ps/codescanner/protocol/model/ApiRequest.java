/*
 * Subclasses fix the path and fill params in their constructors. LinkedHashMap keeps insertion
 * order, so the form fields go out in the order they were put. parseResponse reads nothing by
 * default.
 */
package com.netease.mpay.ps.codescanner.protocol.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** One call of the scan server: its path, its params, and what it reads from the answer. */
public abstract class ApiRequest {
    private final String path;
    protected final Map<String, String> params = new LinkedHashMap<String, String>();

    protected ApiRequest(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void parseResponse(JSONObject answer) throws JSONException {
    }
}
