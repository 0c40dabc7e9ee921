package app.ralnovan.assistant.actionsheet;

import android.support.annotation.NonNull;

public interface ActionHandler {

    /**
     * Called after the sheet was dismissed by a tap on the action.
     */
    void onActionClicked(@NonNull ActionSheet sheet, @NonNull AlertAction action);
}
