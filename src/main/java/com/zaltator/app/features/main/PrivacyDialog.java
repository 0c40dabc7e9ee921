/*
 * Non-cancelable consent dialog with a checkbox and one button. Checking the box switches the
 * button label between submit and cancel; pressing it dismisses the dialog and reports whether the
 * box is checked. Each show stretches the window to the screen's width, with height wrapping its
 * content.
 */
package com.zaltator.app.features.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zaltator.wristbandhrpro.R;

public class PrivacyDialog extends Dialog {

    public interface Callback {
        void onSubmit(boolean check);
    }

    private Callback mCallback;
    private CheckBox mCheckBox;
    private Button mSubmitBtn;

    public PrivacyDialog(@NonNull Context context, Callback callback) {
        super(context);
        mCallback = callback;
        // Not cancelable, so the button is the only way to close it and the callback always learns
        // the choice.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        mCheckBox = findViewById(R.id.privacy_checkBox);
        mSubmitBtn = findViewById(R.id.privacy_btn_submit);

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                // Only the label changes; the button stays clickable either way and reports false
                // while unchecked.
                if (isCheck) {
                    mSubmitBtn.setText(R.string.all_btn_submit);
                } else {
                    mSubmitBtn.setText(R.string.all_Cancel);
                }
            }
        });

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed first, then the callback receives the box state; a null callback just
                // closes the dialog.
                dismiss();
                if (mCallback != null) {
                    mCallback.onSubmit(mCheckBox.isChecked());
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Runs on every show, after super.show, applying the full-width size.
        adjustWidth();
    }

    private void adjustWidth() {
        Window window = getWindow();
        if (window != null){
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }
}
