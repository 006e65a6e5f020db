/*
 * A Dialog themed with the module's progressDialogStyle. createMessageDialog sets the given
 * layout, asks for centre gravity and puts the text into the view with textId. showMessageDialog
 * delegates to it with no cancel listener and returns the same built dialog.
 */
package com.netease.mpay.ps.codescanner.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static ProgressDialog showMessageDialog(Context hostActivity, int layoutId, int textId, String text, boolean cancelable) {
        return ProgressDialog.createMessageDialog(hostActivity, layoutId, textId, text, cancelable, null);
    }

    /**
     * Builds the dialog without showing it. The cancel listener is attached only when cancelable
     * is true, so a listener passed with false is dropped.
     */
    public static ProgressDialog createMessageDialog(Context hostActivity, int layoutId, int textId, String text, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(hostActivity, ResourceHelper.StyleRes.progressDialogStyle);
        dialog.setContentView(layoutId);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Null when textId is not in layoutId; the dialog then shows without the text.
        TextView msgView = (TextView)dialog.findViewById(textId);
        if (msgView != null) {
            msgView.setText(text);
        }
        // With false, neither the Back key nor any other cancel path closes the dialog, which
        // matches the listener being dropped below.
        dialog.setCancelable(cancelable);
        if (cancelListener != null && cancelable) {
            dialog.setOnCancelListener(cancelListener);
        }
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
