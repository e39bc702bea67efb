// Replacement written for this project (stand-in for the DialogV3 library): the base type of its dialogs.
package com.kongzue.dialog.util;

public abstract class BaseDialog {
}
