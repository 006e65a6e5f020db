/*
 * Base activity that places content layouts set with setContentView(int) under a custom title bar.
 * setContentView loads the title-bar layout, inflates the caller's layout into its content
 * container, then calls inflateActionBar. inflateActionBar sets the icon, title, home click and
 * menu visibility. Subclasses override onOptionsHomeItemSelected and onCreateOptionsMenu to react
 * to the home button and to show the menu view.
 */
package com.netease.mpay.ps.codescanner.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 自定义的Actionbar
 */
public class TitleBarActivity extends Activity {
    /**
     * Kept so that a title set by setActionBar before setContentView is applied when the bar is
     * inflated.
     */
    String title;

    public void inflateActionBar() {
        ImageView icon = (ImageView) this.findViewById(ResourceHelper.IdRes.actionIcon);
        try {
            // Any failure loading the application icon hides the icon view instead.
            Drawable drawable = this.getResources().getDrawable(this.getApplicationInfo().icon);
            icon.setImageDrawable(drawable);
        } catch (Exception e) {
            icon.setVisibility(View.GONE);
        }
        TextView titleView = (TextView) this.findViewById(ResourceHelper.IdRes.actionTitle);
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
        this.findViewById(ResourceHelper.IdRes.actionHome).setOnClickListener(new ViewClicks.DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                TitleBarActivity.this.onOptionsHomeItemSelected();
            }
        });
        // 默认没有Menu
        boolean hasMenu = this.onCreateOptionsMenu();
        this.findViewById(ResourceHelper.IdRes.actionMenu).setVisibility(hasMenu ? View.VISIBLE :
                View.GONE);
    }

    public boolean onCreateOptionsMenu() {
        return false;
    }

    public boolean onOptionsHomeItemSelected() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setActionBar(String title) {
        // A null title becomes an empty one. If the bar already exists, its title text is updated
        // at once.
        this.title = title == null ? "" : title;
        View actionView = findViewById(ResourceHelper.IdRes.actionbar);
        if (actionView != null)
            ((TextView) actionView.findViewById(ResourceHelper.IdRes.actionTitle)).setText(this.title);
    }

    @Override
    public void setContentView(int layoutId) {
        super.setContentView(ResourceHelper.LayoutRes.actionbarActivity);
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(layoutId, (ViewGroup) findViewById(ResourceHelper.IdRes.activityContent));
        inflateActionBar();
    }

}
