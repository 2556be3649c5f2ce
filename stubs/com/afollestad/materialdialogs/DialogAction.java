// Stand-in for the Material Dialogs library (see MaterialDialog).
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
