/*
 * Dialog fragment that builds its whole layout in code. A root RelativeLayout holds a vertical
 * content column; subclasses add their views to it through loadContentLayout, and a row of Cancel
 * and Save buttons is then appended at the bottom. showForResult records the caller and a request
 * code, then shows the dialog. Either button sets resultCode, dismisses the dialog and reports
 * requestCode, resultCode and mResultData back to the caller through its onFragmentResult. The
 * caller is held only weakly, so no report is made once it is gone.
 */
package com.zaltator.app.features.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ralnovan.assistant.fragment.ASFragment;
import app.ralnovan.assistant.utils.DimensionUtils;

import com.zaltator.protocolz5.R;

import java.lang.ref.WeakReference;

public class EditorDialogFragment extends DialogFragment
{
    protected Button mPositiveButton;
    protected Button mNegativeButton;
    protected TextView mTitleTextView;
    /**
     * Vertical column inside mRootLayout. Subclass views and the action row are appended to it in
     * that order, and the lazily created title is inserted at index 0.
     */
    protected LinearLayout mContentLayout;
    protected RelativeLayout mRootLayout;
    protected LinearLayout mActionLayout;

    /**
     * Held weakly so an open dialog does not keep the calling fragment alive. It stays null until
     * showForResult runs; in that case the actions only dismiss the dialog.
     */
    private WeakReference<ASFragment> attachedFragment;
    public int requestCode = 0;
    protected int resultCode = 0;
    /**
     * Extra data that subclasses may fill before an action fires. It is sent as-is, possibly null,
     * with either result code.
     */
    protected Bundle mResultData;

    ///////////////////////////////////////////////////////////////////////////
    // Static
    ///////////////////////////////////////////////////////////////////////////

    public static TextView createDefaultTitleTextView(Context context)
    {
        // The title has white centred text on the accent color and is at least 44 dp tall,
        // converted to pixels for this context's display density.
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.color.colorAccent);
        textView.setMinimumHeight(DimensionUtils.dp2px(context, 44));
        return textView;
    }

    /**
     * Creates the title on the first call and inserts it at index 0 so it sits above all content.
     * mContentLayout must already exist, so call this from loadContentLayout or later, never
     * before onCreateView.
     */
    protected TextView getTitleTextView()
    {
        if (mTitleTextView == null) {
            mTitleTextView = createDefaultTitleTextView(getContext());
            mContentLayout.addView(mTitleTextView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return mTitleTextView;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Override
    ///////////////////////////////////////////////////////////////////////////

    protected Button defaultActionButton()
    {
        // Both minimum-height setters are cleared, one on TextView and one on View, so neither
        // limit from the button style forces extra height. The buttons then size to their text
        // plus padding.
        Button actionButton = new Button(getContext());
        actionButton.setMinHeight(0);
        actionButton.setMinimumHeight(0);
        actionButton.setTextColor(Color.WHITE);
        return actionButton;
    }

    /**
     * Hook for subclasses to fill mContentLayout. It runs before loadActionLayout, so anything it
     * adds appears above the buttons; the default adds nothing.
     */
    protected void loadContentLayout()
    {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The layout is built in code rather than inflated, so the inflater and container are not
        // used.
        mRootLayout = new RelativeLayout(getContext());

        mContentLayout = new LinearLayout(requireContext());
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        mRootLayout.addView(mContentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Order matters because both steps append to mContentLayout: content first, then the
        // button row below it.
        loadContentLayout();
        loadActionLayout();

        return mRootLayout;
    }

    protected void loadActionLayout()
    {
        // A 16 dp margin surrounds the row and separates the two buttons, and each button gets 8
        // dp of vertical padding; both values are converted to pixels.
        int margin = DimensionUtils.dp2px(requireContext(), 16);
        int p8 = DimensionUtils.dp2px(requireContext(), 8);

        mActionLayout = new LinearLayout(getContext());
        mActionLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams actionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionLayoutParams.setMargins(margin, margin, margin, margin);
        mContentLayout.addView(mActionLayout, actionLayoutParams);

        mNegativeButton = defaultActionButton();
        mNegativeButton.setPadding(0, p8, 0, p8);
        mNegativeButton.setText(com.zaltator.wristbandhrpro.R.string.all_Cancel);
        mNegativeButton.setBackgroundResource(com.zaltator.wristbandhrpro.R.drawable.agps_btn_dialog_cancel);
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onNegativeAction();
            }
        });
        // Width 0 with weight 1 on both buttons splits the row evenly. The right margin on Cancel
        // alone leaves a single gap between them. For example, a 360 px row with a 48 px margin
        // gives each button 156 px.
        LinearLayout.LayoutParams negativeLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        negativeLayoutParams.weight = 1f;
        negativeLayoutParams.rightMargin = margin;
        mActionLayout.addView(mNegativeButton, negativeLayoutParams);

        mPositiveButton = defaultActionButton();
        mPositiveButton.setText(com.zaltator.wristbandhrpro.R.string.all_btn_Save);
        mPositiveButton.setPadding(0, p8, 0, p8);
        mPositiveButton.setBackgroundResource(com.zaltator.wristbandhrpro.R.drawable.agps_btn_dialog_save);
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onPositiveAction();
            }
        });
        LinearLayout.LayoutParams positiveLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        positiveLayoutParams.weight = 1f;
        mActionLayout.addView(mPositiveButton, positiveLayoutParams);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Helper
    ///////////////////////////////////////////////////////////////////////////

    public void showForResult(int requestCode, @NonNull ASFragment fragment)
    {
        // Stores the caller and request code before showing so the action handlers can report
        // back. The fragment must be attached, because requireFragmentManager throws otherwise.
        // The class's simple name is used as the fragment tag.
        this.attachedFragment = new WeakReference<>(fragment);
        this.requestCode = requestCode;
        this.show(fragment.requireFragmentManager(), this.getClass().getSimpleName());
    }

    ///////////////////////////////////////////////////////////////////////////
    // Action Handler
    ///////////////////////////////////////////////////////////////////////////

    protected void onPositiveAction()
    {
        // The result code is set before dismissing. The caller is notified only if showForResult
        // stored one and it is still reachable.
        this.resultCode = Activity.RESULT_OK;
        dismiss();

        /* 传递 Fragment 参数 */
        if (this.attachedFragment != null && this.attachedFragment.get() != null) {
            this.attachedFragment.get().onFragmentResult(requestCode, resultCode, mResultData);
        }
    }

    protected void onNegativeAction()
    {
        // Same flow as onPositiveAction but with RESULT_CANCELED. mResultData is still passed, so
        // callers should check resultCode before using it.
        this.resultCode = Activity.RESULT_CANCELED;
        dismiss();

        if (this.attachedFragment != null && this.attachedFragment.get() != null) {
            this.attachedFragment.get().onFragmentResult(requestCode, resultCode, mResultData);
        }
    }
}
