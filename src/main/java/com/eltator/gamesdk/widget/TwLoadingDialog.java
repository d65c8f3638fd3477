/*
 * Keeps at most one ProgressDialog in a static field. Showing closes any current dialog before
 * opening a new one, and cancelling closes the dialog and clears the field, so repeated cancels do
 * nothing further.
 */
package com.eltator.gamesdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;

public class TwLoadingDialog {
    private static ProgressDialog loadingDialog;

    public static void showDialogForLoading(Activity activity, String msg, boolean cancelable) {
        cancelDialogForLoading();
        // For a null or finishing activity, the earlier dialog is still closed but no new one
        // replaces it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public static void cancelDialogForLoading() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }
}
