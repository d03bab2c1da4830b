package com.zenbevio.secure.widget.dialogs;

/**
 * Marks the object that drives a pay dialog's flow from outside the dialog.
 */
public interface DialogController {
}
