/*
 * A dialog with no title that shows an agreement page in a WebView and passes its cancel and
 * confirm taps to one listener. The dialog itself neither dismisses nor decides anything.
 */
package com.lorriria.hsjx.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorriria.hsjx.R;

public class CancelAgreementDialog extends Dialog {
    private AgreementListener agreementListener;

    public interface AgreementListener {
        void onAgreementCancel(View view);

        void onAgreementcConfirm(View view);
    }

    public CancelAgreementDialog(Context context, String agreementUrl) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cancel_agreement);
        WebView webView = findViewById(R.id.agreement_web);
        webView.setWebViewClient(new WebViewClient());
        if (agreementUrl != null) {
            webView.loadUrl(agreementUrl);
        }
        // The listener is read only when a button is tapped, so setAgreementListener must be
        // called before any tap, or the click throws a NullPointerException.
        findViewById(R.id.cancel_btn).setOnClickListener(view -> agreementListener.onAgreementCancel(view));
        findViewById(R.id.confirm_btn).setOnClickListener(view -> agreementListener.onAgreementcConfirm(view));
    }

    public void setAgreementListener(AgreementListener listener) {
        agreementListener = listener;
    }
}
