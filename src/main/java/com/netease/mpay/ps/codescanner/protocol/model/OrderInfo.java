/*
 * An immutable pair that ScanRequest builds from the id and display_name of the answer's order
 * object.
 */
package com.netease.mpay.ps.codescanner.protocol.model;

/** The order behind a scanned pay code, shown to the player by its display name. */
public class OrderInfo {
    public final String id;
    public final String displayName;

    public OrderInfo(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }
}
