/*
 * A custom View that paints the StaticLayout handed to it by setLayout at the canvas origin and
 * turns a horizontal drag into page calls on the dialog set through setDialog. The dialog owns the
 * paging; this view only reports the gesture.
 */
package com.netease.ntunisdk.base.protocol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The agreement's text: draws the page layout the dialog gives it; a horizontal swipe turns the
 * page.
 */
public class ProtocolContentView extends View {
    private static final float SWIPE_DP = 48f;
    private ProtocolDialog mDialog;
    private StaticLayout mLayout;
    private float mDownX;

    public ProtocolContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDialog(ProtocolDialog dialog) {
        mDialog = dialog;
    }

    public void setLayout(StaticLayout layout) {
        mLayout = layout;
        // Forces a redraw so the new page shows at once.
        invalidate();
    }

    public StaticLayout getLayout() {
        return mLayout;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLayout != null) {
            mLayout.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The drag is judged only from the down and up points; moves in between are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && mDialog != null) {
            float dx = event.getX() - mDownX;
            // 48 dp in pixels, e.g. 144 px at density 3: a drag of -200 px calls nextPage, while
            // -100 px does nothing.
            float swipe = SWIPE_DP * getResources().getDisplayMetrics().density;
            if (dx <= -swipe) {
                mDialog.nextPage();
            } else if (dx >= swipe) {
                mDialog.prePage();
            }
        }
        // Consuming every event, including the down, is what makes the matching up reach this
        // view.
        return true;
    }
}
