package app.ralnovan.assistant.uitableview;

/**
 * Supplies a {@link UITableView} with its sections, rows, cells and section titles.
 */
public abstract class UITableViewDataSource {

    /**
     * Header or footer height meaning "no header or footer at all": no title and no gap.
     */
    public static final int HEIGHT_NONE = -7;

    /**
     * Header or footer height meaning "as the title needs": a small gap without a title.
     */
    public static final int HEIGHT_AUTOMATIC = -1;

    public int numberOfSections(UITableView tableView) {
        return 1;
    }

    public abstract int numberOfRowsInSection(UITableView tableView, int section);

    /**
     * A built-in UITableViewCell.VIEW_TYPE_*, or any other value that is not negative.
     */
    public abstract int viewTypeForCell(UITableView tableView, NSIndexPath indexPath);

    /**
     * Called once for each cell the table creates. A null result gets an empty cell.
     */
    public abstract UITableViewCell createTableViewCell(UITableView tableView, int viewType);

    public abstract void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath);

    public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
        return null;
    }

    public CharSequence titleForFooterInSection(UITableView tableView, int section) {
        return null;
    }

    /**
     * {@link #HEIGHT_NONE}, {@link #HEIGHT_AUTOMATIC}, or a height in pixels.
     */
    public int heightForHeaderInSection(UITableView tableView, int section) {
        return HEIGHT_AUTOMATIC;
    }

    public int heightForFooterInSection(UITableView tableView, int section) {
        return HEIGHT_AUTOMATIC;
    }
}
