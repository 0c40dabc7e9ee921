package app.ralnovan.assistant.uitableview;

/**
 * Position of a row in a {@link UITableView}: its section and its row inside that section.
 */
public class NSIndexPath {

    public final int section;
    public final int row;

    public NSIndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NSIndexPath)) {
            return false;
        }
        NSIndexPath other = (NSIndexPath) o;
        return section == other.section && row == other.row;
    }

    @Override
    public int hashCode() {
        return section * 31 + row;
    }
}
