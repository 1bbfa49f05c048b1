/*
 * A dialog whose view is built in onCreate from the message given to the constructor. Its cancel
 * listener disposes whatever Disposable was last passed to setDisposable.
 */
package com.pelsatra.reader.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelsatra.reader.R;

import io.reactivex.disposables.Disposable;

/**
 * Modal "working" dialog with a spinner and a message. Back cancels it; cancelling disposes the
 * request given to setDisposable, so the work shown stops with the dialog.
 */
public class LoadingDialog extends Dialog {

    private final String message;
    private Disposable disposable;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.CommonDialog);
        this.message = message;
        // Taps outside do not close it, but back still cancels it and so disposes the request.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A request that is already disposed is left alone.
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        });
    }

    /**
     * Null means cancelling only closes the dialog.
     */
    public void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        TextView text = findViewById(R.id.LoadingMessage);
        // A null or empty message hides the text, leaving only the spinner.
        if (TextUtils.isEmpty(message)) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(message);
        }
    }
}
