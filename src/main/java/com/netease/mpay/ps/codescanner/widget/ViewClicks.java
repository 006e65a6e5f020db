/*
 * Provides a click listener base that drops taps arriving too soon after the last handled one and
 * passes the rest to onSafeClick.
 */
package com.netease.mpay.ps.codescanner.widget;

import android.os.SystemClock;
import android.view.View;

public class ViewClicks {

    public static abstract class DebouncedClickListener implements View.OnClickListener {

        private long lastClickTime;

        public DebouncedClickListener() {
            this.lastClickTime = 0L;
        }

        // Clicks within 1500 ms of the last handled one are ignored
        @Override
        public void onClick(final View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1500L) {
                return;
            }
            // Only handled clicks reset the timer. With clicks at 10000, 11000 and 11600 ms, the
            // second is dropped (1000 < 1500) and the third runs (1600 since 10000).
            lastClickTime = SystemClock.elapsedRealtime();
            onSafeClick(view);
        }

        protected abstract void onSafeClick(final View view);
    }
}
