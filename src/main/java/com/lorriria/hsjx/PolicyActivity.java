package com.lorriria.hsjx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * Shows the agreement at the extra "agreement_url". Agree gives RESULT_OK; refuse or back gives
 * RESULT_CANCELED. The int extra "show_agreebtn" 0 hides agree.
 */
public class PolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        String url = getIntent().getStringExtra("agreement_url");
        if (url != null) {
            ((WebView) findViewById(R.id.policy_web)).loadUrl(url);
        }
        View agree = findViewById(R.id.agree_btn);
        if (getIntent().getIntExtra("show_agreebtn", 1) == 0) {
            agree.setVisibility(View.GONE);
        }
        agree.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.refuse_btn).setOnClickListener(v -> finish());
    }
}
