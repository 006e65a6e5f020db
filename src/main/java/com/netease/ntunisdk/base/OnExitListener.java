/*
 * Exit outcomes of the channel's exit view, one method for each outcome.
 */
package com.netease.ntunisdk.base;

public interface OnExitListener {
    /** The player confirmed the exit in the channel's exit view. */
    void exitApp();

    /** The channel has no exit view: the game shows its own. */
    void openExitViewFailed();
}
