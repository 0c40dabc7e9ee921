/*
 * Builds the sheet's view tree anew on each show(boolean), from the message and actions held at
 * that moment, so later changes take effect at the next show. buildPanel splits the actions into
 * two rounded white blocks, and newButton makes one row for each action. Each button dismisses the
 * sheet and then passes the sheet and the action to the action's handler. The window is
 * transparent, full width and sits at the bottom of the screen, so only the blocks and the panel's
 * padding show over the dimmed screen.
 */
package app.ralnovan.assistant.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ralnovan.assistant.R;
import app.ralnovan.assistant.utils.DimensionUtils;

import java.util.ArrayList;

/**
 * A full-width panel of actions at the bottom of the screen over a dimmed background: an
 * optional grey message, the default and destructive actions in the order added, then the
 * cancel actions in a block of their own. A tap on an action dismisses the sheet and then runs
 * the action's handler; a tap outside dismisses it. The sheet can be shown again after that.
 */
public class ActionSheet extends Dialog {

    /**
     * Height of every action row in dp; dp() converts it to pixels with the dialog's context.
     */
    private static final int BUTTON_HEIGHT_DP = 56;
    /**
     * Used both as the panel's padding around the blocks and as the gap between the two blocks.
     */
    private static final int MARGIN_DP = 8;

    /**
     * Kept in the order added; addAlertAction only appends, so an action added twice shows two
     * buttons.
     */
    private final ArrayList<AlertAction> mActions = new ArrayList<>();
    private final LinearLayout mPanel;
    /**
     * When null or empty, buildPanel adds no message view.
     */
    private CharSequence mMessage;

    public ActionSheet(Context context) {
        super(context);
        // Must be requested before setContentView adds content to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPanel = new LinearLayout(context);
        mPanel.setOrientation(LinearLayout.VERTICAL);
        int margin = dp(MARGIN_DP);
        mPanel.setPadding(margin, margin, margin, margin);
        setContentView(mPanel);

        Window window = getWindow();
        // Replaces the dialog's default frame, so the rounded corners of the blocks show over the
        // dimmed screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width and content height, together with bottom gravity, pin the panel to the bottom
        // edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        // A tap outside cancels the sheet, which dismisses it without calling any handler.
        setCanceledOnTouchOutside(true);
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
    }

    /**
     * Resolves the resource at once with the dialog's context, so the text is stored as a
     * CharSequence.
     */
    public void setMessage(@StringRes int message) {
        setMessage(getContext().getText(message));
    }

    public void addAlertAction(AlertAction action) {
        mActions.add(action);
    }

    /**
     * Shows the sheet with the message and actions set so far, sliding up when animated.
     */
    public void show(boolean animated) {
        // Rebuilding before show() lets the same sheet be shown again with actions added since the
        // last show.
        buildPanel();
        show();
        if (animated) {
            // A from-Y of 1 relative to the panel starts it one panel height lower. For example, a
            // 300 px panel starts 300 px down and slides to 0 over 250 ms.
            Animation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            slideUp.setDuration(250);
            mPanel.startAnimation(slideUp);
        }
    }

    private void buildPanel() {
        // Drops the blocks of the previous show, so repeated shows don't stack copies.
        mPanel.removeAllViews();
        LinearLayout actionBlock = newBlock();
        LinearLayout cancelBlock = newBlock();
        // The message is the first child of the action block. With a message and only cancel
        // actions, the action block still shows, holding just the message.
        if (!TextUtils.isEmpty(mMessage)) {
            TextView messageView = new TextView(getContext());
            messageView.setText(mMessage);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.as_actionsheet_message));
            messageView.setGravity(Gravity.CENTER);
            int padding = dp(16);
            messageView.setPadding(padding, padding, padding, padding);
            actionBlock.addView(messageView);
        }
        for (AlertAction action : mActions) {
            // Any style other than STYLE_CANCEL goes to the action block, including the default 0
            // and unknown values.
            LinearLayout block = action.mStyle == AlertAction.STYLE_CANCEL ? cancelBlock : actionBlock;
            block.addView(newButton(action), ViewGroup.LayoutParams.MATCH_PARENT, dp(BUTTON_HEIGHT_DP));
        }
        for (LinearLayout block : new LinearLayout[]{actionBlock, cancelBlock}) {
            if (block.getChildCount() > 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only a block that follows another gets the gap. With both blocks, the action
                // block gets 0 and the cancel block gets 8 dp; a cancel block on its own gets 0.
                params.topMargin = mPanel.getChildCount() > 0 ? dp(MARGIN_DP) : 0;
                mPanel.addView(block, params);
            }
        }
    }

    private LinearLayout newBlock() {
        LinearLayout block = new LinearLayout(getContext());
        block.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(12));
        block.setBackground(background);
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(ContextCompat.getColor(getContext(), R.color.as_separator));
        // A vertical LinearLayout draws its divider at the drawable's height, so this gives 1 px
        // separator lines.
        divider.setSize(0, 1);
        block.setDividerDrawable(divider);
        // Lines go only between children, never above the first or below the last.
        block.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        return block;
    }

    private TextView newButton(final AlertAction action) {
        TextView button = new TextView(getContext());
        button.setText(action.getTitle(getContext()));
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Only the destructive style changes the colour; cancel shares the default colour and
        // differs only by being bold.
        button.setTextColor(ContextCompat.getColor(getContext(), action.mStyle == AlertAction.STYLE_DESTRUCTIVE
                ? R.color.as_actionsheet_destructive : R.color.as_actionsheet_default));
        if (action.mStyle == AlertAction.STYLE_CANCEL) {
            button.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // Only the pressed state has a drawable, so at rest the block's white background shows
        // through.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(ContextCompat.getColor(getContext(), R.color.as_actionsheet_pressed)));
        button.setBackground(background);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the handler gets an already dismissed sheet and may show it,
                // or another dialog, again.
                dismiss();
                // An action with no handler only dismisses the sheet.
                if (action.mHandler != null) {
                    action.mHandler.onActionClicked(ActionSheet.this, action);
                }
            }
        });
        return button;
    }

    /**
     * Converts dp to pixels with DimensionUtils and the dialog's context.
     */
    private int dp(int dp) {
        return DimensionUtils.dp2px(getContext(), dp);
    }
}
