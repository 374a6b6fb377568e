/*
 * Keeps at most one non-cancelable progress dialog in a static field; showing a new one first
 * dismisses the old one.
 */
package com.dordavia.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** One app-wide loading dialog. */
public class SysAlertDialog {
    private static ProgressDialog loading;

    public static void showLoadingDialog(Context context, int messageRes) {
        cancelLoadingDialog();
        loading = new ProgressDialog(context);
        loading.setMessage(context.getString(messageRes));
        loading.setCancelable(false);
        loading.show();
    }

    public static void cancelLoadingDialog() {
        if (loading != null) {
            try {
                // Dismissing can throw, for example after the dialog's activity is gone. The error
                // is ignored and the field is cleared anyway.
                loading.dismiss();
            } catch (Exception ignored) {
            }
            loading = null;
        }
    }
}
