/*
 * Callback through which a diagnostic run reports the id its uploaded results are stored under.
 */
package com.netease.unisdk.dctool;

public interface unisdkdctoolListener {
    /** The id under which a diagnostic's results were uploaded. */
    void onUploadID(String uploadID);
}
