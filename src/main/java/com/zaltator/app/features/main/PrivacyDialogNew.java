/*
 * Consent dialog built in code: a WebView showing a locale-specific privacy page above a single
 * button. The page runs with JavaScript enabled and gets an "Android" object whose
 * setAcceptChecked stores the agreement and relabels the button. Pressing the button dismisses the
 * dialog and reports the last stored agreement. Each show makes the window fill the screen.
 */
package com.zaltator.app.features.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltator.wristbandhrpro.R;

import java.util.Locale;

public class PrivacyDialogNew extends Dialog {

    private WebView mWebView;
    private Button mSubmitBtn;

    /**
     * Written by the JavaScript bridge and read on click; stays false until the page reports
     * acceptance.
     */
    private boolean mAgreed = false;

    public interface Callback {
        void onSubmit(boolean check);
    }

    private Callback mCallback;

    public PrivacyDialogNew(@NonNull Context context, @NonNull Callback callback) {
        super(context);
        mCallback = callback;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView must run before the listener is set, because it is what creates mSubmitBtn.
        setContentView(onCreateView(getContext()));
        mSubmitBtn.setOnClickListener((view) -> {
            dismiss();
            if (mCallback != null) {
                mCallback.onSubmit(mAgreed);
            }
        });
        setupWebView();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    private View onCreateView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        mWebView = new WebView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;
        layout.addView(mWebView, params);

        mSubmitBtn = new Button(context);
        mSubmitBtn.setAllCaps(false);
        // Starts as Cancel, matching the initial false agreement.
        mSubmitBtn.setText(R.string.all_Cancel);
        layout.addView(mSubmitBtn, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        return layout;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // JavaScript must be on for the page to call Android.setAcceptChecked.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.loadUrl(fetchPrivacyFile());
        mWebView.addJavascriptInterface(new MyJsInterface(), "Android");
    }

    private String fetchPrivacyFile() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getContext().getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getContext().getResources().getConfiguration().locale;
        }
        String file;
        // Locale.equals compares language and country, so only plain German or Germany (and plain
        // French or France) match; de_AT, for example, gets privacy.html.
        if (locale.equals(Locale.GERMAN) || locale.equals(Locale.GERMANY)) {
            file = "file:///android_asset/privacy-de.html";
        } else if (locale.equals(Locale.FRENCH) || locale.equals(Locale.FRANCE)) {
            file = "file:///android_asset/privacy-fr.html";
        } else {
            file = "file:///android_asset/privacy.html";
        }
        return file;
    }

    @Override
    public void show() {
        super.show();
        adjustWidth();
    }

    private void adjustWidth() {
        Window window = getWindow();
        if (window != null){
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Full height, so the weighted WebView gets the height left above the button.
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    /**
     * Non-static so it can write mAgreed and reach the button of this dialog.
     */
    class MyJsInterface {
        @JavascriptInterface
        public void setAcceptChecked(boolean checked) {
            // Stored before the label post, so a click in between already reports the new value
            // even if the label has not changed yet.
            mAgreed = checked;

            // JavaScript calls arrive on a background thread; views must be updated on the UI thread
            mSubmitBtn.post(() -> {
                if (mAgreed) {
                    mSubmitBtn.setText(R.string.all_btn_submit);
                } else {
                    mSubmitBtn.setText(R.string.all_Cancel);
                }
            });

        }
    }
}
