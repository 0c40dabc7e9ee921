/*
 * A modal, non-cancelable dialog that shows update notes and an update button, and closes only
 * from its close button or from code. The constructor inflates the layout, sizes the window and
 * binds the views. Callers then supply the text through setUpdateContent and the button action
 * through setUpdateBtnClickListener.
 */
package com.zaltator.app.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zaltator.wristbandhrpro.R;

public class AppUpdateDialog extends Dialog {
    private TextView mContentTitleTextView;
    private TextView mContentTextView;
    private Button mUpdateBtn;

    public AppUpdateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        // Back presses and taps outside the window do not dismiss this dialog, so the close button
        // wired below is the in-dialog way out.
        setCancelable(false);
        setContentView(R.layout.dialog_appupdate);
        // Window attributes are applied after setContentView.
        setDialogWindowAttr(this);

        mContentTitleTextView = findViewById(R.id.appupdate_tv_contentTitle);
        mContentTextView = findViewById(R.id.appupdate_tv_updateContent);
        mUpdateBtn = findViewById(R.id.dialog_btn_positive);
        //cancel
        findViewById(R.id.appUpdate_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setDialogWindowAttr(Dialog dlg) {
        Window window = dlg.getWindow();
        // A dialog without a window keeps its default size and position.
        if (null == window)
            return;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The side margin comes from a dimension resource.
        lp.horizontalMargin = this.getContext().getResources().getDimension(R.dimen.dialogWindow_margin);
        dlg.getWindow().setAttributes(lp);
    }

    public void setUpdateContent(String upContent) {
        String formatContent = upContent;
        // Each semicolon gets a line break after it, so "a;b" shows as "a;" and "b" on two lines;
        // null or empty text is passed through unchanged.
        if (!TextUtils.isEmpty(upContent))
            formatContent = upContent.replace(";", ";\n");
        mContentTextView.setText(formatContent);
    }

    public void setUpdateBtnClickListener(View.OnClickListener btnClickListener) {
        // A null listener keeps whatever listener the button already has.
        if (btnClickListener != null)
            mUpdateBtn.setOnClickListener(btnClickListener);
    }
}
