/*
 * Builds a row with the title at the start, vertically centred, and a single-line, borderless text
 * field filling the rest after a 16 dp margin. Binding a model copies its hint, input filters and
 * detail text into the field while mBinding is raised, so the text watcher does not write that
 * text straight back into the model. Any later edit by the user is copied into the model's detail
 * text on each change. setModelInternal dereferences mEditText, so it relies on
 * createLayoutForCustom having built the field first.
 */
package app.ralnovan.assistant.uitableview.cell;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.ralnovan.assistant.uitableview.DimensionUtils;
import app.ralnovan.assistant.uitableview.UITableViewCell;

/**
 * A title followed by a one-line text field. Typed text is written into the model's detail text.
 */
public class EditTableViewCell extends UITableViewCell<EditTableViewCellModel> {

    public static final int VIEW_TYPE = 101;

    private EditText mEditText;
    private boolean mBinding;

    public EditTableViewCell(Context context, int viewType) {
        // The viewType argument is ignored; this cell always reports VIEW_TYPE.
        super(context, VIEW_TYPE);
    }

    @Override
    protected void createLayoutForCustom() {
        mTitleTextView = newTitleTextView();
        // The generated id lets the field's END_OF rule place the field after the title.
        mTitleTextView.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        mContentView.addView(mTitleTextView, params);

        mEditText = new EditText(getContext());
        mEditText.setSingleLine(true);
        // A null background drops the field's default drawn background, so the field shows only
        // its text inside the row.
        mEditText.setBackground(null);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mEditText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // mBinding is true only while setModelInternal writes the model's own text, so
                // that programmatic change is not echoed back into the model.
                if (mModel != null && !mBinding) {
                    mModel.setDetailText(s.toString());
                }
            }
        });
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.END_OF, mTitleTextView.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMarginStart(DimensionUtils.dp2px(getContext(), 16));
        mContentView.addView(mEditText, params);
    }

    public EditText getEditText() {
        return mEditText;
    }

    @Override
    protected void setModelInternal(EditTableViewCellModel model) {
        super.setModelInternal(model);
        if (model != null) {
            mBinding = true;
            mEditText.setHint(model.editHint);
            // An empty array clears any filters set for a model bound earlier, since setFilters
            // replaces the whole array.
            mEditText.setFilters(model.inputFilters == null ? new InputFilter[0] : model.inputFilters);
            // setText runs afterTextChanged before it returns, so the flag must still be up here
            // and is lowered only after this line.
            mEditText.setText(model.getDetailText());
            mBinding = false;
        }
    }
}
