/*
 * Shows an ActionSheet in a Robolectric activity and taps its buttons by their text. It checks
 * that a tap dismisses the sheet before the action's handler runs, that only the tapped action
 * reaches the handler, and that the same sheet can be shown again afterwards.
 */
package app.ralnovan.assistant.actionsheet;

import static app.ralnovan.assistant.Views.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionSheetTest {

    @Test
    public void tappedActionDismissesTheSheetAndRunsItsHandlerAndTheSheetShowsAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<AlertAction> clicked = new ArrayList<>();
        // Starts true, so the assertion below fails unless the handler ran and saw the sheet
        // already hidden.
        final boolean[] showingInHandler = {true};
        ActionHandler handler = new ActionHandler() {
            @Override
            public void onActionClicked(@NonNull ActionSheet sheet, @NonNull AlertAction action) {
                showingInHandler[0] = sheet.isShowing();
                clicked.add(action);
            }
        };
        ActionSheet sheet = new ActionSheet(activity);
        sheet.setMessage("Delete the record?");
        AlertAction delete = new AlertAction(2, "Delete", handler);
        sheet.addAlertAction(delete);
        sheet.addAlertAction(new AlertAction(1, "Cancel", null));

        sheet.show(true);
        View panel = sheet.getWindow().getDecorView();
        assertTrue(sheet.isShowing());
        assertTrue(findText(panel, "Delete the record?") != null);
        findText(panel, "Delete").performClick();
        // The first tap is checked only after the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(sheet.isShowing());
        assertFalse(showingInHandler[0]);
        assertEquals(1, clicked.size());
        assertSame(delete, clicked.get(0));

        sheet.show(false);
        assertTrue(sheet.isShowing());
        findText(sheet.getWindow().getDecorView(), "Cancel").performClick();
        // There is no idling here, so this tap must hide the sheet at once.
        assertFalse(sheet.isShowing());
        // Cancel has a null handler, so the count stays at the one Delete tap.
        assertEquals(1, clicked.size());
    }
}
