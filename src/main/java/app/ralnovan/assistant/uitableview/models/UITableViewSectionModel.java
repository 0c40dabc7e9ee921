/*
 * Holds one section's ordered cell models and its header and footer titles. The fields are
 * package-private so UITableViewModel reads them directly, and the constructor is package-private
 * so sections are made within this package, as appendNewSectionModel does.
 */
package app.ralnovan.assistant.uitableview.models;

import java.util.ArrayList;

/**
 * The rows and titles of one table section, made by {@link UITableViewModel#appendNewSectionModel()}.
 */
public class UITableViewSectionModel {

    final ArrayList<UITableViewCellModel> mCellModels = new ArrayList<>();
    CharSequence mHeaderTitle;
    CharSequence mFooterTitle;

    UITableViewSectionModel() {
    }

    public void addCellModel(UITableViewCellModel cellModel) {
        mCellModels.add(cellModel);
    }

    public void addCellModel(int index, UITableViewCellModel cellModel) {
        // index must lie from 0 to the current size, else IndexOutOfBoundsException; rows from
        // index on move down one.
        mCellModels.add(index, cellModel);
    }

    public void removeCellModel(UITableViewCellModel cellModel) {
        // Removes only the first entry equal to cellModel; nothing changes if it is absent.
        mCellModels.remove(cellModel);
    }

    public UITableViewCellModel getCellModel(int row) {
        return mCellModels.get(row);
    }

    public void clear() {
        // Only rows are removed; header and footer titles stay.
        mCellModels.clear();
    }

    public void setSectionHeaderTitle(CharSequence title) {
        mHeaderTitle = title;
    }

    public void setSectionFooterTitle(CharSequence title) {
        mFooterTitle = title;
    }
}
