/*
 * Adapts a UITableViewModel to the table's data source calls: section and row counts, view types,
 * header and footer titles and cell models all come straight from the model. The table asks for a
 * row's view type, builds a cell for that type here, then binds the row by handing the cell its
 * model.
 */
package app.ralnovan.assistant.uitableview;

import app.ralnovan.assistant.uitableview.cell.EditTableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;

/**
 * Data source that shows a {@link UITableViewModel}: its sections, titles and cell models.
 */
public class TableViewDataSourceAdapter extends UITableViewDataSource {

    /**
     * Held by reference, so edits to the model reach the table only when it reloads or rebinds
     * rows.
     */
    private final UITableViewModel mModel;

    public TableViewDataSourceAdapter(UITableViewModel model) {
        mModel = model;
    }

    @Override
    public int numberOfSections(UITableView tableView) {
        return mModel.numberOfSections();
    }

    @Override
    public int numberOfRowsInSection(UITableView tableView, int section) {
        return mModel.numberOfRowsInSection(section);
    }

    @Override
    public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
        return mModel.viewTypeAtIndexPath(indexPath);
    }

    @Override
    public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
        return mModel.titleForHeaderInSection(section);
    }

    @Override
    public CharSequence titleForFooterInSection(UITableView tableView, int section) {
        return mModel.titleForFooterInSection(section);
    }

    @Override
    public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
        // Two view types get their own cell classes; every other type, built-in styles included,
        // gets a plain UITableViewCell, which lays out a built-in style or leaves an empty content
        // view.
        if (viewType == SwitchTableViewCell.VIEW_TYPE) {
            return new SwitchTableViewCell(tableView.getContext(), viewType);
        }
        if (viewType == EditTableViewCell.VIEW_TYPE) {
            return new EditTableViewCell(tableView.getContext(), viewType);
        }
        return new UITableViewCell<>(tableView.getContext(), viewType);
    }

    @Override
    public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
        // For a plain UITableViewCell, a null cell model leaves the previous text and accessory
        // shown, because setModelInternal returns early on null.
        cell.setModel(mModel.cellModelAtIndexPath(indexPath));
    }
}
