package app.ralnovan.assistant.uitableview.models;

import app.ralnovan.assistant.uitableview.UITableViewCell;

/**
 * What one table row shows. A row is built by the cell type given by {@link #viewType}.
 */
public class UITableViewCellModel {

    public int viewType = UITableViewCell.VIEW_TYPE_DEFAULT;

    /**
     * 0 none, 3 disclosure indicator, 4 checkmark; -7 leaves the accessory to the cell.
     */
    public int accessoryType;

    /**
     * 0 no highlight while pressed, 1 highlight.
     */
    public int selectionStyle = 1;

    public int tag;

    protected CharSequence detailText;

    private CharSequence mTitleText;
    private int mCellId;

    public CharSequence getTitleText() {
        return mTitleText;
    }

    public void setTitleText(CharSequence titleText) {
        mTitleText = titleText;
    }

    public CharSequence getDetailText() {
        return detailText;
    }

    public void setDetailText(CharSequence detailText) {
        this.detailText = detailText;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setSelectionStyle(int selectionStyle) {
        this.selectionStyle = selectionStyle;
    }

    public int getCellId() {
        return mCellId;
    }

    public void setCellId(int cellId) {
        mCellId = cellId;
    }
}
