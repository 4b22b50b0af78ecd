/*
 * Callback pair that BaseClass.showAlertDialog invokes for its two dialog outcomes.
 */
package com.briberex.jalebi;

public interface AlertDialogListener {

    void onPositiveButtonClick();

    void onNegativeButtonClick();
}
