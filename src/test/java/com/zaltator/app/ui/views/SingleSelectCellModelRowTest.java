package com.zaltator.app.ui.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;

/**
 * A single-select row as the profile and settings tables show it: title, chosen option as detail.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleSelectCellModelRowTest {

    @Test
    public void rowShowsTitleAndChosenOptionAndFollowsANewChoiceOnRowReload() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UITableView table = new UITableView(activity);
        activity.setContentView(table);

        SingleSelectCellModel genderModel = new SingleSelectCellModel();
        genderModel.setTitleText("Gender");
        genderModel.setOptionsArray(new String[]{"Male", "Female"});
        genderModel.setSelectedRow(0);
        UITableViewModel tableModel = new UITableViewModel();
        tableModel.appendNewSectionModel().addCellModel(genderModel);
        table.setTableViewDataSource(new TableViewDataSourceAdapter(tableModel));
        ShadowLooper.idleMainLooper();
        // child 0 is the section header
        assertEquals("Gender|Male|", texts(table.getChildAt(1)));

        genderModel.setSelectedRow(1);
        table.reloadRowAtIndexPath(null);
        table.reloadRowAtIndexPath(new NSIndexPath(0, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("Gender|Female|", texts(table.getChildAt(1)));
    }

    /**
     * The texts of the row's visible TextViews, from left to right.
     */
    private static String texts(View row) {
        List<TextView> textViews = new ArrayList<>();
        collectTextViews(row, textViews);
        Collections.sort(textViews, (a, b) -> Integer.compare(left(a), left(b)));
        StringBuilder builder = new StringBuilder();
        for (TextView textView : textViews) {
            builder.append(textView.getText()).append('|');
        }
        return builder.toString();
    }

    private static void collectTextViews(View view, List<TextView> textViews) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            textViews.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTextViews(((ViewGroup) view).getChildAt(i), textViews);
            }
        }
    }

    private static int left(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }
}
