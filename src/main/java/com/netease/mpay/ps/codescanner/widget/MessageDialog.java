/*
 * Builds a Dialog from the alert layout and alert style, with the negative button as the only
 * visible one and the positive button and divider hidden. The constructor does all the setup. show
 * displays the dialog, and setSize can change its layout size afterwards.
 */
package com.netease.mpay.ps.codescanner.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用Dialog，只有一个按钮，点击后自动关闭
 */
public class MessageDialog {
    public interface DismissCallback {
        void onDismiss();
    }

    private Dialog dialog;

    public MessageDialog(final Activity activity,
                         String title, String msg, String buttonText,
                         final DismissCallback dismissCallback,
                         boolean cancelable) {
        dialog = new Dialog(activity, ResourceHelper.StyleRes.alertDialogStyle);
        dialog.setContentView(ResourceHelper.LayoutRes.loginAlertDialog);
        // cancelable governs both the back key and touches outside the dialog, and neither path
        // calls dismissCallback.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        TextView alertTitle = (TextView) dialog.findViewById(ResourceHelper.IdRes.alertTitle);
        TextView alertMsg = (TextView) dialog.findViewById(ResourceHelper.IdRes.alertMessage);
        Button btnDefault = (Button) dialog.findViewById(ResourceHelper.IdRes.alertNegative); //默认第一个按钮
        dialog.findViewById(ResourceHelper.IdRes.alertPositive).setVisibility(View.GONE);

        View btnDividingLine = dialog.findViewById(ResourceHelper.IdRes.buttonDividingLine);
        btnDividingLine.setVisibility(View.GONE);

        alertTitle.setText(title);
        alertMsg.setText(msg);
        btnDefault.setText(buttonText);

        btnDefault.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dismissCallback must be non-null because it is called without a check. It runs
                // after the dialog has been dismissed.
                dialog.dismiss();
                dismissCallback.onDismiss();

            }
        });
    }

    public void show() {
        dialog.show();
    }

    /**
     * Only positive values change a dimension, so setSize(600, 0) sets the width to 600 and keeps
     * the container's height. The container's layout params are modified and then applied to the
     * window's decor view.
     */
    public void setSize(int width, int height) {
        LinearLayout container = (LinearLayout) dialog.getWindow().getDecorView().findViewById(ResourceHelper.IdRes.loginAlertDialogId);
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        if (width > 0) {
            lp.width = width;
        }
        if (height > 0) {
            lp.height = height;
        }
        dialog.getWindow().getDecorView().setLayoutParams(lp);
    }

}
