/*
 * Helpers that build progress dialogs and show toasts.
 */
package com.brinera.massagemat.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class UiUtils {

    /** Shows and returns a progress dialog; title may be null. */
    public static ProgressDialog buildProgressDialog(Context context, String title, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(msg);
        // A touch outside doesn't close the dialog; the caller owns the returned dialog and must
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /** As above with string resources; titleId 0 means no title. */
    public static ProgressDialog buildProgressDialog(Context context, int titleId, int msgId) {
        // The resource form of the method above: a titleId of 0 becomes a null title, so no title
        // is set.
        return buildProgressDialog(context, titleId == 0 ? null : context.getString(titleId), context.getString(msgId));
    }

    public static void toast(Context context, boolean longTime, String msg) {
        Toast.makeText(context, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
