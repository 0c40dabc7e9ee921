/*
 * Shows a single-line text field inside the base editor dialog and, on the positive action, packs
 * the typed name into the result bundle. create must be used to build the fragment, because
 * loadContentLayout reads the start time and the current name from the arguments that create
 * stores.
 */
package com.zaltator.app.features.agps.fragments;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaltator.app.features.base.EditorDialogFragment;
import com.zaltator.app.utils.Dimens;
import com.zaltator.wristbandhrpro.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Dialog that edits a track's name. Save returns the text under "ARGUMENT_MARK_NAME".
 */
public class RemarkEditorFragment extends EditorDialogFragment {

    private static final String ARGUMENT_START_TIME = "ARGUMENT_START_TIME";
    private static final String ARGUMENT_MARK_NAME = "ARGUMENT_MARK_NAME";

    private EditText mEditText;

    /**
     * A null currentName is allowed; the field then starts empty and shows only the start-time
     * hint.
     */
    public static RemarkEditorFragment create(long trackStartTime, String currentName) {
        Bundle arguments = new Bundle();
        arguments.putLong(ARGUMENT_START_TIME, trackStartTime);
        arguments.putString(ARGUMENT_MARK_NAME, currentName);
        RemarkEditorFragment fragment = new RemarkEditorFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The title, then the name field; an empty field shows the track's start time as its hint.
     */
    @Override
    protected void loadContentLayout() {
        getTitleTextView().setText(R.string.agps_remark_title);

        Bundle arguments = getArguments();
        mEditText = new EditText(getContext());
        mEditText.setSingleLine();
        // The hint uses the default locale with a medium date and a short time, and it is only a
        // hint: it is never returned as the name.
        mEditText.setHint(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(new Date(arguments.getLong(ARGUMENT_START_TIME))));
        String name = arguments.getString(ARGUMENT_MARK_NAME);
        if (name != null) {
            mEditText.setText(name);
            // Puts the cursor after the existing name, so typing extends it instead of starting at
            // the front.
            mEditText.setSelection(name.length());
        }
        int margin = Dimens.dp2px(getContext(), 16);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 16dp on the left, top and right and none below keep the field clear of the dialog edges
        // and the title.
        layoutParams.setMargins(margin, margin, margin, 0);
        mContentLayout.addView(mEditText, layoutParams);
    }

    @Override
    protected void onPositiveAction() {
        // A fresh bundle is built on every save and filled before super.onPositiveAction() runs,
        // so the base class sees the current text; an empty field gives "" rather than null.
        mResultData = new Bundle();
        mResultData.putString(ARGUMENT_MARK_NAME, mEditText.getText().toString());
        super.onPositiveAction();
    }
}
