/*
 * Base class for channel implementations. NSdk attaches itself before calling init, so nsdk is set
 * when results are reported back. pay unpacks the order into startPay, and the platform and tool
 * bar calls only log a notice unless a subclass overrides them. extComponent stays null unless a
 * subclass sets it, and while it is null, submitted role info is dropped.
 */
package com.tordetix.nsdk.core;

import android.app.Activity;

import com.tordetix.nsdk.NSdk;
import com.tordetix.nsdk.bean.NSPayInfo;
import com.tordetix.nsdk.support.Logger;

/**
 * The base of a channel implementation: its log, the NSdk it reports to, and the pay entry that
 * hands the game's order id to startPay as ext.
 */
public abstract class BaseNSdk implements NSdkApi {
    protected final Logger log = Logger.getInstance();
    protected NSdk nsdk;
    protected NSExtComponent extComponent;

    public void attach(NSdk nsdk) {
        this.nsdk = nsdk;
    }

    public NSExtComponent getNSExtComponent() {
        return extComponent;
    }

    public void pay(Activity act, NSPayInfo payInfo) {
        // The game's order id travels as ext and the product description as desc, next to the full
        // order.
        startPay(act, payInfo, payInfo.privateField, payInfo.productDesc);
    }

    protected abstract void startPay(Activity act, NSPayInfo payInfo, String ext, String desc);

    /** The channel's own platform and tool bar; a channel without them leaves these as they are. */
    public void platform(Activity act) {
        log.info("platform: not offered by this channel");
    }

    public void showToolBar(Activity act) {
        log.info("showToolBar: not offered by this channel");
    }

    public void hideToolBar(Activity act) {
        log.info("hideToolBar: not offered by this channel");
    }
}
