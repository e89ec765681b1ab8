/*
 * A two-button dialog with no title. Its title, message, button texts and click handlers are set
 * through chained setters, and each setter returns the dialog. setConfirmBtnGone leaves only the
 * cancel button.
 */
package com.lorriria.hsjx.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorriria.hsjx.R;

public class CancellationDialog extends Dialog {
    private final TextView titleTv;
    private final TextView messageTv;
    private final Button cancelBtn;
    private final Button confirmBtn;

    /**
     * The four views are looked up once, right after setContentView, so the setters may run before
     * or after show().
     */
    public CancellationDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cancellation);
        titleTv = findViewById(R.id.title_tv);
        messageTv = findViewById(R.id.message_tv);
        cancelBtn = findViewById(R.id.cancel_btn);
        confirmBtn = findViewById(R.id.confirm_btn);
    }

    public CancellationDialog setTitle(String title) {
        titleTv.setText(title);
        return this;
    }

    public CancellationDialog setMessage(String message) {
        messageTv.setText(message);
        return this;
    }

    /**
     * The given listener replaces any earlier one and is not wrapped, so the dialog stays open
     * unless the listener dismisses it.
     */
    public CancellationDialog setConfirmButton(String text, View.OnClickListener listener) {
        confirmBtn.setText(text);
        confirmBtn.setOnClickListener(listener);
        return this;
    }

    public CancellationDialog setCancelButton(String text, View.OnClickListener listener) {
        cancelBtn.setText(text);
        cancelBtn.setOnClickListener(listener);
        return this;
    }

    public CancellationDialog setConfirmBtnGone() {
        confirmBtn.setVisibility(View.GONE);
        return this;
    }
}
