/*
 * Builds and shows a custom-layout alert dialog with a title, a message and up to two buttons. The
 * shorter showDialog overloads pass null for the cancel callback and then for the title, and all
 * of them end in the eight-argument method. That method shows the dialog first, then swaps in the
 * alert layout and wires the buttons. Any button whose text is null is hidden along with the
 * divider, and the remaining button gets the single-button background.
 */
package com.netease.mpay.ps.codescanner.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.codescanner.common.Logging;

public class AlertHelper {

    private Context context;

    public AlertHelper(Context context) {
        super();
        this.context = context;
    }

    public void showDialog(final String message, final String positiveText,
                           final DialogInterface.OnClickListener positiveListener, final String negativeText,
                           final DialogInterface.OnClickListener negativeListener, final boolean cancelable) {
        // Delegates with no cancel callback, so a back-key or outside-touch cancel notifies no
        // one.
        showDialog(message, positiveText, positiveListener, negativeText, negativeListener, cancelable, null);
    }

    public void showDialog(final String message, final String positiveText,
                           final DialogInterface.OnClickListener positiveListener,
                           final String negativeText, final DialogInterface.OnClickListener negativeListener,
                           final boolean cancelable, final CancelCallback cancelCallback, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);
        final AlertDialog dialog = builder.create();
        // The dialog is shown before its layout is set. If show throws, for example
        // BadTokenException when the window token is no longer valid, the method returns with
        // nothing shown and no listener called.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // ignore this exception
            return;
        } catch (Exception ex) {
            Logging.logStackTrace(ex);
            return;
        }
        dialog.setContentView(ResourceHelper.LayoutRes.loginAlertDialog);
        // A transparent window background and centre gravity leave only the custom layout's own
        // background visible, centred on screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.CENTER);
        TextView alertTitle = (TextView) dialog.findViewById(ResourceHelper.IdRes.alertTitle);
        // A null title falls back to the attention string resource, while an empty string is shown
        // as given.
        alertTitle.setText(title == null ? context.getString(ResourceHelper.StringRes.attention) : title);
        TextView alertMessage = (TextView) dialog.findViewById(ResourceHelper.IdRes.alertMessage);
        alertMessage.setText(message);
        Button btnPositive = (Button) dialog.findViewById(ResourceHelper.IdRes.alertPositive);
        if (positiveText != null) {
            btnPositive.setText(positiveText);
            // A click runs the caller's listener, if there is one, with this dialog and
            // BUTTON_POSITIVE, and then dismisses the dialog.
            btnPositive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            // With no positive text, the button and the divider are hidden, so the negative button
            // stands alone.
            btnPositive.setVisibility(View.GONE);
            View btnDividingLine = dialog.findViewById(ResourceHelper.IdRes.buttonDividingLine);
            btnDividingLine.setVisibility(View.GONE);
        }
        Button btnNegative = (Button) dialog.findViewById(ResourceHelper.IdRes.alertNegative);
        if (negativeText != null) {
            btnNegative.setText(negativeText);
            btnNegative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            // A null negative text hides the button and divider in the same way, so if both texts
            // are null no button stays visible.
            btnNegative.setVisibility(View.GONE);
            View btnDividingLine = dialog.findViewById(ResourceHelper.IdRes.buttonDividingLine);
            btnDividingLine.setVisibility(View.GONE);
        }
        // onCancel fires only for back-key or outside-touch cancels. Button clicks dismiss
        // without calling it.
        if (cancelable && cancelCallback != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelCallback.onCancel();
                }
            });
        }
        // The lone button gets the single-button background. When positive text is null, the
        // negative button gets it even if it is hidden too. When both texts are given, neither
        // background changes.
        if (positiveText == null) {
            btnNegative.setBackgroundResource(ResourceHelper.DrawableRes.alertDialogSingleButton);
        } else if (negativeText == null) {
            btnPositive.setBackgroundResource(ResourceHelper.DrawableRes.alertDialogSingleButton);
        }
    }

    /**
     * Takes every option except the title, which falls back to the attention string.
     */
    public void showDialog(final String message, final String positiveText,
                           final DialogInterface.OnClickListener positiveListener, final String negativeText,
                           final DialogInterface.OnClickListener negativeListener, final boolean cancelable,
                           final CancelCallback cancelCallback) {

        showDialog(message, positiveText, positiveListener, negativeText, negativeListener, cancelable, cancelCallback, null);
    }

    /**
     * Notified when a cancelable dialog is cancelled, not when a button closes it.
     */
    public interface CancelCallback {
        void onCancel();
    }
}
