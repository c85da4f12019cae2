package com.garritia.intelligence.assistant.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.garritia.intelligence.assistant.R;

/**
 * A spinner shown while a long task runs; the task's owner dismisses it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_loading_dialog);
        setCancelable(false);
    }
}
