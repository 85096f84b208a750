/*
 * Shows a message as a short Android toast on the given context.
 */
package com.obvidor.membermanagementsystem;

import android.content.Context;
import android.widget.Toast;

/**
 * 吐司提示
 */
public class NToast {

    public static void shortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
