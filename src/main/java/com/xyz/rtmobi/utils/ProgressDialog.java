/*
 * Progress dialog with no title that the user cannot dismiss, showing the dialog_progress layout
 * on a transparent window background; the code that shows it must also dismiss it.
 */
package com.xyz.rtmobi.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.xyz.rtmobi.R;

public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context);
        setTheme();
    }

    private void setTheme() {
        // The window feature must be requested before setContentView, or Android throws at
        // runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancelable off, the Back key and outside taps do not close the dialog.
        setCancelable(false);

    }
}
