/*
 * Shows a short toast with the given text on the given context, and both methods do exactly the
 * same.
 */
package com.fenteno.viddownloaderfb.helper;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public void showToast(Context ctx, String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }

    public void showToastMessage(Context ctx, String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }
}
