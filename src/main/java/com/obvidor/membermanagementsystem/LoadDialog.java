package com.obvidor.membermanagementsystem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 加载中对话框
 * <p>
 * At most one dialog per screen: the dialog is kept under the context that showed it, and dismiss
 * with the same context closes it. The map holds the contexts weakly, so a closed screen is not
 * kept alive by a dialog it never dismissed.
 */
public class LoadDialog {
    private static final Map<Context, ProgressDialog> DIALOGS = new WeakHashMap<>();

    /**
     * A second show on the same screen while its dialog is up does nothing, so dialogs never
     * stack. A finishing activity gets no dialog.
     */
    public static void show(Context context) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        ProgressDialog dialog = DIALOGS.get(context);
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        // Back may close it, a touch outside may not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        DIALOGS.put(context, dialog);
        dialog.show();
    }

    /**
     * Safe to call when nothing is showing: onFinished handlers dismiss without a matching show.
     */
    public static void dismiss(Context context) {
        if (context == null) {
            return;
        }
        ProgressDialog dialog = DIALOGS.remove(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
