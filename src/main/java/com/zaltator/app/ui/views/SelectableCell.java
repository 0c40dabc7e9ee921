/*
 * Makes a table cell whose accessory type follows its selected state: 4 while selected and 0
 * otherwise, updated on every setSelected call.
 */
package com.zaltator.app.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.wristbandhrpro.R;

public class SelectableCell extends UITableViewCell<UITableViewCellModel> {

    public static final int VIEW_TYPE = R.id.cell_viewType_selectableCell;

    /**
     * The viewType argument is ignored; VIEW_TYPE_DEFAULT is always passed to the base class.
     */
    public SelectableCell(Context context, int viewType) {
        super(context, VIEW_TYPE_DEFAULT);
    }

    public SelectableCell(Context context) {
        super(context);
    }

    public SelectableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        // super runs first so that isSelected already reports the new state when onSelected reads
        // it.
        super.setSelected(selected);
        onSelected();
    }

    @Override
    protected void setModelInternal(UITableViewCellModel model) {
        super.setModelInternal(model);
    }

    private void onSelected() {
        if(isSelected()) {
            this.setAccessoryType(4);
        }
        else {
            this.setAccessoryType(0);
        }
    }
}
