package app.ralnovan.assistant.uitableview.cell;

import android.text.InputFilter;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

/**
 * Row with a text field. The detail text is the field's text and follows what the user types.
 */
public class EditTableViewCellModel extends UITableViewCellModel {

    public String editHint;
    public InputFilter[] inputFilters;

    public EditTableViewCellModel() {
        viewType = EditTableViewCell.VIEW_TYPE;
    }

    /**
     * Never null: an empty field gives "".
     */
    @Override
    public CharSequence getDetailText() {
        CharSequence text = super.getDetailText();
        return text == null ? "" : text;
    }
}
