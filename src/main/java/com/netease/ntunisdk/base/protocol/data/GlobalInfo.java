/*
 * Plain holder with public mutable fields and no behavior; nothing here checks or defaults the
 * values.
 */
package com.netease.ntunisdk.base.protocol.data;

/**
 * The agreement's texts and logo for one language; empty texts and a zero logo keep the layout's
 * own.
 */
public class GlobalInfo {
    public String title;
    public String confirm;
    public String accept;
    public String reject;
    public int mLogoResId;
}
