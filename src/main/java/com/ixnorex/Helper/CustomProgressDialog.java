/*
 * A Dialog with the custom_progress_dialog style and no title bar, showing custom_progress_layout.
 * requestWindowFeature must run before setContentView or the window feature is rejected.
 */
package com.ixnorex.Helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.ixnorex.R;

public class CustomProgressDialog extends Dialog {
    public CustomProgressDialog(Context context) {
        super(context, R.style.custom_progress_dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_progress_layout);
    }
}
