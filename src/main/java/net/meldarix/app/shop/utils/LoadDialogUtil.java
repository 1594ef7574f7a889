/*
 * A lazily created singleton holds the one current progress dialog. The int and no-argument
 * overloads resolve their text and pass it to the String overload, which does all the work.
 * dismissLoadDialog clears the field, so the next show builds a new dialog.
 */
package net.meldarix.app.shop.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import net.meldarix.app.shop.R;

/**
 * The one loading dialog of the app: showing it again replaces the one that is open.
 */
public class LoadDialogUtil {
    private static LoadDialogUtil instance;
    private ProgressDialog dialog;

    private LoadDialogUtil() {
    }

    public static synchronized LoadDialogUtil getInstance() {
        if (instance == null) {
            instance = new LoadDialogUtil();
        }
        return instance;
    }

    public void showLoadDialog(Context context) {
        showLoadDialog(context, context.getString(R.string.load_title));
    }

    public void showLoadDialog(Context context, int resId) {
        showLoadDialog(context, context.getString(resId));
    }

    public void showLoadDialog(Context context, String message) {
        dismissLoadDialog();
        // A finishing activity can no longer host a window, so no dialog is made; the earlier one
        // is already gone.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        // Back cannot close it; only dismissLoadDialog does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismissLoadDialog() {
        if (dialog != null) {
            // dismiss can throw once the hosting window is gone; the error is printed and the
            // reference is still cleared.
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = null;
        }
    }
}
