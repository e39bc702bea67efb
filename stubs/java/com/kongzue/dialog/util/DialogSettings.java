// Replacement written for this project (stand-in for the DialogV3 library): global dialog settings.
package com.kongzue.dialog.util;

public class DialogSettings {

    public enum STYLE {
        STYLE_KONGZUE
    }

    public static STYLE style = STYLE.STYLE_KONGZUE;

    // The stand-in dialogs use the platform look, so there is nothing to set up.
    public static void init() {
    }
}
