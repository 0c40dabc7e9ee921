/*
 * Builds a row with a switch pinned to the end and a title at the start that stops before the
 * switch. Binding sets the switch from the model's checked value. The change listener acts only
 * when the new state differs from checked: it stores the new state and then calls
 * onCheckedValueChangedListener if one is set.
 */
package app.ralnovan.assistant.uitableview.cell;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import app.ralnovan.assistant.uitableview.UITableViewCell;

/**
 * A title with a switch at the row's end. Toggling writes the new state into the model and then
 * tells the model's listener.
 */
public class SwitchTableViewCell extends UITableViewCell<SwitchTableViewCellModel> {

    public static final int VIEW_TYPE = 100;

    private Switch mSwitch;

    public SwitchTableViewCell(Context context, int viewType) {
        // The viewType argument is ignored; this cell always reports VIEW_TYPE.
        super(context, VIEW_TYPE);
    }

    @Override
    protected void createLayoutForCustom() {
        mSwitch = new Switch(getContext());
        // The generated id lets the title's START_OF rule refer to the switch.
        mSwitch.setId(View.generateViewId());
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Binding sets the model's own value, which changes nothing here.
                if (mModel != null && mModel.checked != isChecked) {
                    // The model is updated before the listener runs, so the listener reads the new
                    // value from the model it is passed.
                    mModel.checked = isChecked;
                    if (mModel.onCheckedValueChangedListener != null) {
                        mModel.onCheckedValueChangedListener.onCheckedValueChanged(mModel);
                    }
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        mContentView.addView(mSwitch, params);

        mTitleTextView = newTitleTextView();
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        // START_OF makes a long title end before the switch instead of running under it.
        params.addRule(RelativeLayout.START_OF, mSwitch.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        mContentView.addView(mTitleTextView, params);
    }

    @Override
    protected void setModelInternal(SwitchTableViewCellModel model) {
        super.setModelInternal(model);
        if (model != null) {
            // Only the switch state comes from the model here; the title is left to the
            // superclass.
            mSwitch.setChecked(model.checked);
        }
    }
}
