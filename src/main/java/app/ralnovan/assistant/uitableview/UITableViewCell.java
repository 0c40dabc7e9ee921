package app.ralnovan.assistant.uitableview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ralnovan.assistant.R;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

/**
 * One row of a {@link UITableView}. The built-in view types lay out an optional image, a title, a
 * detail text and an accessory; any other view type, and every cell inflated from XML, starts
 * with an empty content view that {@link #createLayoutForCustom()} or the XML children fill.
 * <p>
 * Layers: the cell (a FrameLayout) holds mForegroundLayout, which holds mContentView. Children
 * inflated from XML are direct children of the cell, above mForegroundLayout.
 */
public class UITableViewCell<M extends UITableViewCellModel> extends FrameLayout {

    public static final int VIEW_TYPE_DEFAULT = 0;
    public static final int VIEW_TYPE_VALUE1 = 1;
    public static final int VIEW_TYPE_SUBTITLE = 3;
    public static final int VIEW_TYPE_DEFAULT_SELECTABLE = 4;

    private static final int VIEW_TYPE_CUSTOM = -1;

    protected M mModel;
    protected RelativeLayout mForegroundLayout;
    protected RelativeLayout mContentView;
    protected TextView mTitleTextView;
    protected TextView mDetailTextView;

    private ImageView mImageView;
    private ImageView mAccessoryView;
    private int mViewType;
    private boolean mOwnsBackground;
    /**
     * 0 none, 1 a line under the row (the table draws it).
     */
    int mSeparatorStyle = 1;

    public UITableViewCell(Context context) {
        super(context);
        initialize(VIEW_TYPE_CUSTOM);
    }

    public UITableViewCell(Context context, int viewType) {
        super(context);
        initialize(viewType);
    }

    public UITableViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(VIEW_TYPE_CUSTOM);
    }

    public UITableViewCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(VIEW_TYPE_CUSTOM);
    }

    /**
     * Inflates a layout whose root element is a UITableViewCell subclass.
     */
    public static UITableViewCell instanceFromLayout(Context context, @LayoutRes int layoutId) {
        return (UITableViewCell) LayoutInflater.from(context).inflate(layoutId, null, false);
    }

    private void initialize(int viewType) {
        mViewType = viewType;
        // A background given in XML stays; otherwise the cell is white and greys while pressed.
        mOwnsBackground = getBackground() == null;
        setSelectionStyle(1);

        mForegroundLayout = new RelativeLayout(getContext());
        addView(mForegroundLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mContentView = new RelativeLayout(getContext());
        mContentView.setMinimumHeight(dp(44));
        mContentView.setPadding(dp(16), dp(6), dp(16), dp(6));
        mContentView.setGravity(Gravity.CENTER_VERTICAL);
        mForegroundLayout.addView(mContentView,
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        switch (viewType) {
            case VIEW_TYPE_DEFAULT:
            case VIEW_TYPE_VALUE1:
            case VIEW_TYPE_SUBTITLE:
            case VIEW_TYPE_DEFAULT_SELECTABLE:
                createLayoutForStyle(viewType);
                break;
            default:
                createLayoutForCustom();
                break;
        }
    }

    /**
     * Builds the views of a cell whose view type is not a built-in style. mContentView and
     * mForegroundLayout exist already; the subclass's own field initialisers have not run yet.
     */
    protected void createLayoutForCustom() {
    }

    private void createLayoutForStyle(int viewType) {
        mImageView = new ImageView(getContext());
        mImageView.setId(View.generateViewId());
        mImageView.setVisibility(GONE);
        RelativeLayout.LayoutParams params = rule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        params.setMarginEnd(dp(15));
        mContentView.addView(mImageView, params);

        mAccessoryView = new ImageView(getContext());
        mAccessoryView.setId(View.generateViewId());
        mAccessoryView.setVisibility(GONE);
        params = rule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        params.setMarginStart(dp(8));
        mContentView.addView(mAccessoryView, params);

        mTitleTextView = newTitleTextView();
        if (viewType == VIEW_TYPE_SUBTITLE) {
            LinearLayout texts = new LinearLayout(getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(mTitleTextView);
            mDetailTextView = newDetailTextView();
            mDetailTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            texts.addView(mDetailTextView);
            params = rule(RelativeLayout.END_OF, mImageView.getId());
            params.addRule(RelativeLayout.START_OF, mAccessoryView.getId());
            mContentView.addView(texts, params);
        } else {
            int titleEnd = mAccessoryView.getId();
            if (viewType == VIEW_TYPE_VALUE1) {
                mDetailTextView = newDetailTextView();
                mDetailTextView.setId(View.generateViewId());
                mContentView.addView(mDetailTextView, rule(RelativeLayout.START_OF, titleEnd));
                titleEnd = mDetailTextView.getId();
            }
            params = rule(RelativeLayout.END_OF, mImageView.getId());
            params.addRule(RelativeLayout.START_OF, titleEnd);
            mContentView.addView(mTitleTextView, params);
        }
    }

    /**
     * Vertically centred params with one more rule; a rule whose anchor is GONE falls back to the
     * parent's edge.
     */
    private static RelativeLayout.LayoutParams rule(int verb, int anchor) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(verb, anchor);
        params.alignWithParent = true;
        return params;
    }

    protected TextView newTitleTextView() {
        return newTextView(17, R.color.uitableview_color_title);
    }

    protected TextView newDetailTextView() {
        return newTextView(16, R.color.uitableview_color_detail);
    }

    private TextView newTextView(int sp, int color) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setTextColor(ContextCompat.getColor(getContext(), color));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    public void setModel(M model) {
        mModel = model;
        setModelInternal(model);
    }

    /**
     * Shows the model's title, detail text, accessory and selection style. Subclasses call super
     * first and then fill their own views.
     */
    protected void setModelInternal(M model) {
        if (model == null) {
            return;
        }
        setTitleText(model.getTitleText());
        setDetailText(model.getDetailText());
        if (model.accessoryType != -7) {
            setAccessoryType(model.accessoryType);
        }
        setSelectionStyle(model.selectionStyle);
    }

    public void setTitleText(CharSequence text) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(text);
        }
    }

    public void setDetailText(CharSequence text) {
        if (mDetailTextView != null) {
            mDetailTextView.setText(text);
        }
    }

    /**
     * The image left of the title; null hides it.
     */
    public void setImageDrawable(Drawable drawable) {
        if (mImageView != null) {
            mImageView.setImageDrawable(drawable);
            mImageView.setVisibility(drawable == null ? GONE : VISIBLE);
        }
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    /**
     * 0 none, 3 disclosure indicator, 4 checkmark.
     */
    public void setAccessoryType(int accessoryType) {
        if (mAccessoryView == null) {
            return;
        }
        int drawable = accessoryType == 3 ? R.drawable.uitableview_accessory_disclosure
                : accessoryType == 4 ? R.drawable.uitableview_accessory_checkmark : 0;
        mAccessoryView.setImageResource(drawable);
        mAccessoryView.setVisibility(drawable == 0 ? GONE : VISIBLE);
    }

    /**
     * 0 no line under this row, 1 a line (the default).
     */
    public void setSeparatorStyle(int separatorStyle) {
        mSeparatorStyle = separatorStyle;
    }

    /**
     * 0 no highlight while pressed, 1 grey highlight.
     */
    private void setSelectionStyle(int selectionStyle) {
        if (mOwnsBackground) {
            setBackgroundResource(selectionStyle == 0
                    ? R.color.uitableview_color_cell : R.drawable.uitableview_cell_background);
        }
    }

    /**
     * The table selects a row through this. A VIEW_TYPE_DEFAULT_SELECTABLE cell shows a
     * checkmark while selected.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (mViewType == VIEW_TYPE_DEFAULT_SELECTABLE) {
            setAccessoryType(selected ? 4 : 0);
        }
    }

    private int dp(int dp) {
        return DimensionUtils.dp2px(getContext(), dp);
    }
}
