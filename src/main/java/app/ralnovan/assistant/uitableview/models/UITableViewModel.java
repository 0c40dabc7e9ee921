/*
 * Keeps a table's content as an ordered list of section models, each holding its cell models and
 * titles, and answers count, view type, cell and title queries from it. Counts, titles and cell
 * lookups check bounds and give 0 or null outside the model, while getSectionModel indexes the
 * list directly. Removal and reverse lookup locate rows through the same bounds check and identity
 * scan.
 */
package app.ralnovan.assistant.uitableview.models;

import java.util.ArrayList;

import app.ralnovan.assistant.uitableview.NSIndexPath;

/**
 * The sections and rows of a table, as cell models.
 */
public class UITableViewModel {

    /**
     * Sections are only appended, so a section's number is its position in this list.
     */
    private final ArrayList<UITableViewSectionModel> mSectionModels = new ArrayList<>();

    public UITableViewSectionModel appendNewSectionModel() {
        UITableViewSectionModel sectionModel = new UITableViewSectionModel();
        mSectionModels.add(sectionModel);
        return sectionModel;
    }

    public UITableViewSectionModel getSectionModel(int section) {
        // No bounds check: an index outside 0 to size minus 1 throws IndexOutOfBoundsException.
        return mSectionModels.get(section);
    }

    public int numberOfSections() {
        return mSectionModels.size();
    }

    /**
     * 0 for a section that does not exist.
     */
    public int numberOfRowsInSection(int section) {
        // With 2 sections, section 2 or -1 gives 0 instead of throwing.
        return section >= 0 && section < mSectionModels.size() ? mSectionModels.get(section).mCellModels.size() : 0;
    }

    public int viewTypeAtIndexPath(NSIndexPath indexPath) {
        return cellModelAtIndexPath(indexPath).viewType;
    }

    /**
     * Null for a path outside the model.
     */
    public UITableViewCellModel cellModelAtIndexPath(NSIndexPath indexPath) {
        // numberOfRowsInSection is 0 for a missing section, so this one row check also rejects bad
        // sections: section 5 of 2 has count 0, and no row passes 0 <= row < 0.
        if (indexPath == null || indexPath.row < 0 || indexPath.row >= numberOfRowsInSection(indexPath.section)) {
            return null;
        }
        return mSectionModels.get(indexPath.section).mCellModels.get(indexPath.row);
    }

    public CharSequence titleForHeaderInSection(int section) {
        return section >= 0 && section < mSectionModels.size() ? mSectionModels.get(section).mHeaderTitle : null;
    }

    public CharSequence titleForFooterInSection(int section) {
        return section >= 0 && section < mSectionModels.size() ? mSectionModels.get(section).mFooterTitle : null;
    }

    public void removeCellModel(NSIndexPath indexPath) {
        if (cellModelAtIndexPath(indexPath) != null) {
            // Removal is by index, so every later row in that section moves up one and its path's
            // row drops by one.
            mSectionModels.get(indexPath.section).mCellModels.remove(indexPath.row);
        }
    }

    /**
     * Path of this very model object, or null if the table does not hold it.
     */
    public NSIndexPath indexPathForCellModel(UITableViewCellModel cellModel) {
        // Sections are scanned in order, then rows, comparing with ==, so a different object with
        // equal content is not found and the cost grows with the total row count.
        for (int section = 0; section < mSectionModels.size(); section++) {
            ArrayList<UITableViewCellModel> cellModels = mSectionModels.get(section).mCellModels;
            for (int row = 0; row < cellModels.size(); row++) {
                if (cellModels.get(row) == cellModel) {
                    return new NSIndexPath(section, row);
                }
            }
        }
        return null;
    }
}
