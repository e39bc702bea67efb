/*
 * Shows text with one icon drawn above it, set in code through setTopDrawable.
 */
package com.dorreren.creat.home.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text with an icon above it.
 */
public class DrawableTextView extends AppCompatTextView {

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopDrawable(Drawable drawable) {
        // Intrinsic bounds, so the drawable needs no setBounds; passing null removes the icon, and
        // the left, right and bottom icons are cleared too.
        setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }
}
