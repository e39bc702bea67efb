// Replacement written for this project (stand-in for the DialogV3 library): an AlertDialog holding one EditText.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class InputDialog extends BaseDialog {
    private final AlertDialog dialog;
    private final EditText input;
    private OnInputDialogButtonClickListener okListener;
    private OnInputDialogButtonClickListener otherListener;
    private boolean shown;

    private InputDialog(AppCompatActivity activity, CharSequence title, CharSequence message,
                        CharSequence ok, CharSequence cancel, CharSequence other) {
        input = new EditText(activity);
        input.setId(android.R.id.edit);
        input.setSingleLine(true);
        // DialogSettings.style is never read here, so the dialog always has the platform
        // AlertDialog look in this stub, unlike DialogV3, where that global style setting picks
        // the dialog's theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setView(input)
                .setPositiveButton(ok, null)
                .setNegativeButton(cancel, null); // cancel just closes
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (other != null) {
            builder.setNeutralButton(other, null);
        }
        dialog = builder.create();
    }

    public static InputDialog show(AppCompatActivity activity, CharSequence title, CharSequence message,
                                   CharSequence ok, CharSequence cancel) {
        return show(activity, title, message, ok, cancel, null);
    }

    public static InputDialog show(AppCompatActivity activity, CharSequence title, CharSequence message,
                                   CharSequence ok, CharSequence cancel, CharSequence other) {
        InputDialog inputDialog = new InputDialog(activity, title, message, ok, cancel, other);
        inputDialog.show();
        return inputDialog;
    }

    public InputDialog setOnOkButtonClickListener(OnInputDialogButtonClickListener listener) {
        okListener = listener;
        return this;
    }

    public InputDialog setOnOtherButtonClickListener(OnInputDialogButtonClickListener listener) {
        otherListener = listener;
        return this;
    }

    public InputDialog setInputText(String text) {
        input.setText(text);
        input.setSelection(input.length());
        return this;
    }

    /** The static show() has already shown the dialog; a second call does nothing. */
    public void show() {
        if (shown) {
            return;
        }
        shown = true;
        dialog.show();
        // Replace the buttons' auto-dismiss so a listener returning true keeps the dialog open.
        bind(dialog.getButton(AlertDialog.BUTTON_POSITIVE), false);
        bind(dialog.getButton(AlertDialog.BUTTON_NEUTRAL), true);
    }

    private void bind(Button button, final boolean other) {
        if (button == null) {
            return;
        }
        button.setOnClickListener(v -> {
            OnInputDialogButtonClickListener listener = other ? otherListener : okListener;
            if (listener == null || !listener.onClick(this, v, input.getText().toString())) {
                dialog.dismiss();
            }
        });
    }
}
