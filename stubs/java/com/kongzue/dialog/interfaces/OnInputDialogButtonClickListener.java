// Replacement written for this project (stand-in for the DialogV3 library): input dialog button callback.
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnInputDialogButtonClickListener {
    /** Returning true keeps the dialog open, false closes it. */
    boolean onClick(BaseDialog baseDialog, View v, String inputStr);
}
