/*
 * Holds the loading, logo and debug views and updates them. setLoadingView must run before
 * setProgress or showTips, and setLogoView before hideLoading, because those methods use the
 * stored views without a check.
 */
package com.lorriria.driverlibrary.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorriria.driverlibrary.util.ConsoleLogUtil;

/**
 * The loading panel's progress and tips, the logo panel and the debug view.
 */
public class MainView {
    private final Activity activity;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView tipsText;
    private View logoPanel;
    /**
     * Toggled by the console button. It lasts as long as this MainView.
     */
    private boolean showConsole;

    public MainView(Activity activity) {
        this.activity = activity;
    }

    public void setLoadingView(ProgressBar progressBar, TextView progressText, TextView tipsText) {
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.tipsText = tipsText;
    }

    /**
     * With a notch the panel is padded below it, by the status bar's height.
     */
    public void setLogoView(View panel, ImageView logo, boolean hasNotchScreen) {
        logoPanel = panel;
        if (logo != null) {
            logo.setVisibility(View.VISIBLE);
        }
        if (hasNotchScreen) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // The status bar height is added to the existing top padding, for example 10px plus
            // 24px gives 34px. Calling this twice adds the height twice.
            panel.setPadding(panel.getPaddingLeft(), panel.getPaddingTop() + activity.getResources().getDimensionPixelSize(id),
                    panel.getPaddingRight(), panel.getPaddingBottom());
        }
    }

    /**
     * The text shows the version; the button toggles ConsoleLogUtil's lines in it.
     */
    public void setDebugView(TextView debugText, Button consoleButton, String version) {
        debugText.setText("v" + version);
        consoleButton.setOnClickListener(v -> {
            showConsole = !showConsole;
            // The lines are a snapshot taken at the click and do not update as new lines are
            // logged.
            debugText.setText(showConsole ? ConsoleLogUtil.getLines() : "v" + version);
        });
    }

    public void setProgress(int progress, int max, String text, String tips) {
        // The max is set first because setProgress clamps to the current max. With an old max of
        // 100, a progress of 150 against a new max of 200 would otherwise show as 100.
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        progressText.setText(text);
        tipsText.setText(tips);
    }

    public void showTips(String tips) {
        tipsText.setText(tips);
    }

    public void hideLoading() {
        logoPanel.setVisibility(View.GONE);
    }
}
