/*
 * Builds its whole layout in code: Builder collects an optional title, message, button texts,
 * colors and listeners, and create() turns them into a vertical LinearLayout that becomes the
 * content view. Any part left null is left out. onCreate adds one rule of its own: a touch outside
 * does not cancel the dialog.
 */
package com.dorreren.creat.home.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框: a title, a message and up to two buttons. A button tap calls its listener and does
 * not close the dialog by itself; the listener decides.
 */
public class Dialog extends android.app.Dialog {

    /**
     * Private, so instances come only from Builder.create().
     */
    private Dialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Integer rather than int, so null means no color was set and the button keeps its theme
         * color; any int, 0 included, is taken as a real color.
         */
        private Integer positiveColor;
        private Integer negativeColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveButtonTextColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder setNegativeButtonTextColor(int color) {
            negativeColor = color;
            return this;
        }

        /**
         * Each call builds a new dialog and new views from the current fields, so one builder can
         * make several dialogs.
         */
        public Dialog create() {
            Dialog dialog = new Dialog(context);
            // 16 dp in pixels; at density 2 this is 32 px, so the bottom padding and the message's
            // vertical padding come to 16 px.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    context.getResources().getDisplayMetrics());
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad / 2);
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(18);
                root.addView(titleView);
            }
            if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setPadding(0, pad / 2, 0, pad / 2);
                root.addView(messageView);
            }
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            // Negative is added before positive and the row is end-aligned, so in a left-to-right
            // layout the positive button sits at the far right.
            addButton(dialog, buttons, negativeText, negativeColor, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            addButton(dialog, buttons, positiveText, positiveColor, positiveListener, DialogInterface.BUTTON_POSITIVE);
            root.addView(buttons);
            // Must come before setContentView, because requesting a window feature after the
            // content has been added throws.
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            return dialog;
        }

        private void addButton(Dialog dialog, LinearLayout parent, String text, Integer color,
                               DialogInterface.OnClickListener listener, int which) {
            // No text means no button. A null listener still gives a button, but tapping it does
            // nothing and the dialog stays open.
            if (text == null) {
                return;
            }
            Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
            button.setText(text);
            if (color != null) {
                button.setTextColor(color);
            }
            button.setOnClickListener((View v) -> {
                if (listener != null) {
                    // Passes this dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE, so one listener
                    // can serve both buttons by checking which.
                    listener.onClick(dialog, which);
                }
            });
            parent.addView(button);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key still cancels, since setCancelable keeps its default.
        setCanceledOnTouchOutside(false);
    }
}
