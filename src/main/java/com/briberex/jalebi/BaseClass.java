/*
 * Shows an AppCompat alert dialog and reports the outcome to an optional AlertDialogListener. The
 * short overload supplies "OK" and "Cancel" labels and delegates to the full one, which builds,
 * configures and shows the dialog.
 */
package com.briberex.jalebi;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

public class BaseClass {


    public void showAlertDialog(Context context, boolean isCancelable, String title, String message,
                         AlertDialogListener listener) {
        showAlertDialog(context, isCancelable, title, message, "OK", "Cancel", listener);
    }

    public void showAlertDialog(Context context, boolean isCancelable, String title, String message,
                                 String positiveButtonText, String negativeButtonText, final AlertDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(isCancelable);
        // A null or empty title or message is left unset, so the dialog has no title or message
        // area.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        // The positive button is always added, even with an empty label. The listener may be null,
        // so each callback checks it first.
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onPositiveButtonClick();
                }
            }
        });

        // The negative button is added only for a non-empty label.
        if (!TextUtils.isEmpty(negativeButtonText)) {
            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNegativeButtonClick();
                    }
                }
            });
        }

        final AlertDialog dialog = builder.create();
        if (dialog != null) {
            // A failed show, like a null dialog below, is reported as a negative click, so a
            // caller with a listener still gets a callback.
            try {
                dialog.show();
            } catch (Exception e) {
                if (listener != null) {
                    listener.onNegativeButtonClick();
                }
            }

        } else {
            if (listener != null) {
                listener.onNegativeButtonClick();
            }
        }
    }
}
