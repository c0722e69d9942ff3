package com.dc.angry.plugin_dc_protocol.dialog;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of protocol dialogs on screen, newest last. Used from the UI thread.
 */
public class DialogUtils {
    private static final DialogUtils INSTANCE = new DialogUtils();

    private final List<Dialog> dialogs = new ArrayList<>();

    public static DialogUtils getInstance() {
        return INSTANCE;
    }

    /** Puts dialog on top of the stack and shows it. */
    public void showDialog(Dialog dialog) {
        dialogs.add(dialog);
        dialog.show();
    }

    /** Takes dialog off the stack and dismisses it if it is showing. */
    public void dismissDialog(Dialog dialog) {
        dialogs.remove(dialog);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public int getDialogSize() {
        return dialogs.size();
    }

    /** The newest dialog, or null. */
    public Dialog getTopDialog() {
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }
}
