// Plain stand-in for the QuickSDK channel SDK (com.quicksdk), a sign-in and billing service that
// is not rebuilt here: only the members QuickNSdk and QuickApplication call.
// Billing: every payment answers unpaid, unless a test's own call to payNextOrder says otherwise.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
    private static final Payment instance = new Payment();
    private boolean payNext = false;
    private OrderInfo lastOrder;
    private GameRoleInfo lastRole;

    public static Payment getInstance() {
        return instance;
    }

    /** For a test only: the next order counts as paid. */
    public void payNextOrder() {
        payNext = true;
    }

    public void pay(Activity act, OrderInfo order, GameRoleInfo role) {
        lastOrder = order;
        lastRole = role;
        if (payNext) {
            payNext = false;
            QuickSDK.getInstance().payNotifier.onSuccess("quick-" + order.getCpOrderID(), order.getCpOrderID(), "");
        } else {
            QuickSDK.getInstance().payNotifier.onFailed(order.getCpOrderID(), "unpaid", "");
        }
    }

    public OrderInfo getLastOrder() {
        return lastOrder;
    }

    public GameRoleInfo getLastRole() {
        return lastRole;
    }
}
