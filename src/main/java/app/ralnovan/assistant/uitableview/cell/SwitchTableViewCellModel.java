/*
 * Holds a switch row's state: checked, which the cell sets on each user toggle, and the listener
 * the cell calls afterwards. Construction selects the switch cell type and turns off the pressed
 * highlight.
 */
package app.ralnovan.assistant.uitableview.cell;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

/**
 * Row with a switch. {@link #checked} follows the user's toggles.
 */
public class SwitchTableViewCellModel extends UITableViewCellModel {

    public boolean checked;
    public OnCheckedValueChangedListener onCheckedValueChangedListener;

    public SwitchTableViewCellModel() {
        viewType = SwitchTableViewCell.VIEW_TYPE;
        // 0 means pressing the row shows no highlight.
        selectionStyle = 0;
    }

    public interface OnCheckedValueChangedListener {
        void onCheckedValueChanged(SwitchTableViewCellModel model);
    }
}
