package app.ralnovan.assistant.uitableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ralnovan.assistant.R;

/**
 * A grouped table: sections of rows, each section between a header and a footer, on a grey
 * background. A {@link UITableViewDataSource} gives the rows and their cells, a
 * {@link UITableViewDelegate} hears the taps, and with swipe actions enabled a
 * {@link UITableViewDelegate.SwipeDelegate} gives the buttons a row reveals when swiped left.
 * <p>
 * The adapter's items are, for each section: its header, its rows, its footer.
 */
public class UITableView extends RecyclerView {

    private static final int TYPE_HEADER = -1;
    private static final int TYPE_FOOTER = -2;

    private UITableViewDataSource mDataSource;
    private UITableViewDelegate mDelegate;
    private final TableAdapter mAdapter = new TableAdapter();
    private final RowSwiper mSwiper;

    /**
     * 0 taps only, 1 a tap also selects its row (one at a time).
     */
    private int mSelectionMode;
    private NSIndexPath mSelectedIndexPath;

    /**
     * Adapter position of each section's header, and each section's row count.
     */
    private int[] mSectionStarts = new int[0];
    private int[] mRowCounts = new int[0];
    private int mItemCount;

    private boolean mSectionHeaderSeparatorEnable = true;
    private boolean mSectionFooterSeparatorEnable = true;
    private final Paint mSeparatorPaint = new Paint();
    private final int mSeparatorHeight;

    public UITableView(Context context) {
        this(context, null);
    }

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        if (getBackground() == null) {
            setBackgroundResource(R.color.uitableview_color_background);
        }
        setClipToPadding(false);
        setPadding(getPaddingLeft(), dp(16), getPaddingRight(), dp(16));
        mSeparatorPaint.setColor(ContextCompat.getColor(context, R.color.uitableview_color_separator));
        mSeparatorHeight = Math.max(1, Math.round(getResources().getDisplayMetrics().density / 2));
        mSwiper = new RowSwiper(this);
        addItemDecoration(new Separators());
        addItemDecoration(mSwiper);
        setAdapter(mAdapter);
    }

    public void setTableViewDataSource(UITableViewDataSource dataSource) {
        mDataSource = dataSource;
        reload();
    }

    public UITableViewDataSource getTableViewDataSource() {
        return mDataSource;
    }

    public void setTableViewDelegate(UITableViewDelegate delegate) {
        mDelegate = delegate;
    }

    public void setSwipeDelegate(UITableViewDelegate.SwipeDelegate swipeDelegate) {
        mSwiper.mDelegate = swipeDelegate;
    }

    public void setSwipeActionEnabled(boolean enabled) {
        mSwiper.mEnabled = enabled;
        if (!enabled) {
            mSwiper.reset();
        }
    }

    /**
     * Whether a row being swiped keeps the parents from taking the gesture.
     */
    public void setDisallowParentInterceptWhenSwiping(boolean disallow) {
        mSwiper.mDisallowParentIntercept = disallow;
    }

    /**
     * 0 (the default): taps only. 1: single selection, a tap selects its row.
     */
    public void setSelectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
    }

    /**
     * Marks the selected row without telling the delegate; the data may come later.
     */
    public void presetSelectedCell(NSIndexPath indexPath) {
        int previous = positionOf(mSelectedIndexPath);
        mSelectedIndexPath = indexPath;
        showSelection();
        if (previous >= 0) {
            mAdapter.notifyItemChanged(previous);
        }
        int current = positionOf(indexPath);
        if (current >= 0 && current != previous) {
            mAdapter.notifyItemChanged(current);
        }
    }

    /**
     * The row selected by a tap or by {@link #presetSelectedCell}, or null.
     */
    public NSIndexPath getLastSelectedIndexPath() {
        return mSelectedIndexPath;
    }

    /**
     * Asks the data source again for everything and rebinds every row.
     */
    public void reload() {
        int sections = mDataSource == null ? 0 : mDataSource.numberOfSections(this);
        mSectionStarts = new int[sections];
        mRowCounts = new int[sections];
        int position = 0;
        for (int section = 0; section < sections; section++) {
            mSectionStarts[section] = position;
            mRowCounts[section] = mDataSource.numberOfRowsInSection(this, section);
            position += mRowCounts[section] + 2;
        }
        mItemCount = position;
        mSwiper.reset();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The same full reload as {@link #reload()}; the flag changes nothing.
     */
    public void reload(boolean flag) {
        reload();
    }

    /**
     * The same full reload as {@link #reload()}; the flags change nothing.
     */
    public void reload(boolean flag1, boolean flag2) {
        reload();
    }

    /**
     * Rebinds one row; null or a path outside the table does nothing.
     */
    public void reloadRowAtIndexPath(NSIndexPath indexPath) {
        int position = positionOf(indexPath);
        if (position >= 0) {
            mAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Space above the first section, in pixels.
     */
    public void setContentTopOffset(int offset) {
        setPadding(getPaddingLeft(), offset, getPaddingRight(), getPaddingBottom());
    }

    /**
     * Space below the last section, in pixels.
     */
    public void setContentBottomOffset(int offset) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), offset);
    }

    /**
     * Whether a full-width line runs above each section's first row.
     */
    public void setSectionHeaderSeparatorEnable(boolean enable) {
        mSectionHeaderSeparatorEnable = enable;
        invalidate();
    }

    /**
     * Whether a full-width line runs below each section's last row.
     */
    public void setSectionFooterSeparatorEnable(boolean enable) {
        mSectionFooterSeparatorEnable = enable;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return mSwiper.onInterceptTouchEvent(e) || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return mSwiper.onTouchEvent(e) || super.onTouchEvent(e);
    }

    private int sectionAt(int position) {
        int section = mSectionStarts.length - 1;
        while (section > 0 && mSectionStarts[section] > position) {
            section--;
        }
        return section;
    }

    /**
     * The path of the row at this adapter position; null for a header, a footer or no position.
     */
    NSIndexPath indexPathAt(int position) {
        if (position < 0 || position >= mItemCount) {
            return null;
        }
        int section = sectionAt(position);
        int row = position - mSectionStarts[section] - 1;
        return row < 0 || row >= mRowCounts[section] ? null : new NSIndexPath(section, row);
    }

    private int positionOf(NSIndexPath indexPath) {
        if (indexPath == null || indexPath.section < 0 || indexPath.section >= mRowCounts.length
                || indexPath.row < 0 || indexPath.row >= mRowCounts[indexPath.section]) {
            return -1;
        }
        return mSectionStarts[indexPath.section] + 1 + indexPath.row;
    }

    private void onCellClicked(ViewHolder holder) {
        NSIndexPath indexPath = indexPathAt(holder.getAdapterPosition());
        if (indexPath == null) {
            return;
        }
        UITableViewCell cell = (UITableViewCell) holder.itemView;
        if (mDelegate != null) {
            mDelegate.onTableViewCellClicked(this, cell, indexPath);
        }
        if (mSelectionMode == 1) {
            int previous = positionOf(mSelectedIndexPath);
            mSelectedIndexPath = indexPath;
            showSelection();
            if (previous >= 0 && previous != holder.getAdapterPosition()) {
                mAdapter.notifyItemChanged(previous);
            }
            if (mDelegate != null) {
                mDelegate.onTableViewCellSelected(this, cell, indexPath);
            }
        }
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            NSIndexPath indexPath = indexPathAt(getChildAdapterPosition(child));
            if (indexPath != null) {
                child.setSelected(indexPath.equals(mSelectedIndexPath));
            }
        }
    }

    private void bindSectionTitle(TextView view, int section, boolean header) {
        CharSequence title = header ? mDataSource.titleForHeaderInSection(this, section)
                : mDataSource.titleForFooterInSection(this, section);
        int height = header ? mDataSource.heightForHeaderInSection(this, section)
                : mDataSource.heightForFooterInSection(this, section);
        if (height == UITableViewDataSource.HEIGHT_NONE) {
            title = null;
            height = 0;
        } else if (height <= 0) {
            height = title != null ? ViewGroup.LayoutParams.WRAP_CONTENT : dp(header ? 18 : 8);
        }
        view.setText(title);
        view.getLayoutParams().height = height;
    }

    private int dp(int dp) {
        return DimensionUtils.dp2px(getContext(), dp);
    }

    private static class Holder extends ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private class TableAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return mItemCount;
        }

        @Override
        public int getItemViewType(int position) {
            int section = sectionAt(position);
            int row = position - mSectionStarts[section] - 1;
            if (row < 0) {
                return TYPE_HEADER;
            }
            if (row == mRowCounts[section]) {
                return TYPE_FOOTER;
            }
            return mDataSource.viewTypeForCell(UITableView.this, new NSIndexPath(section, row));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                TextView title = new TextView(getContext());
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                title.setTextColor(ContextCompat.getColor(getContext(), R.color.uitableview_color_section_title));
                boolean header = viewType == TYPE_HEADER;
                title.setPadding(dp(16), dp(header ? 20 : 6), dp(16), dp(header ? 6 : 12));
                title.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                return new Holder(title);
            }
            UITableViewCell cell = mDataSource.createTableViewCell(UITableView.this, viewType);
            if (cell == null) {
                cell = new UITableViewCell<>(getContext(), viewType);
            }
            if (cell.getLayoutParams() == null) {
                cell.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final Holder holder = new Holder(cell);
            // Through the cell's own setOnClickListener, which a cell may override to keep taps.
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCellClicked(holder);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int section = sectionAt(position);
            int row = position - mSectionStarts[section] - 1;
            if (row < 0 || row == mRowCounts[section]) {
                bindSectionTitle((TextView) holder.itemView, section, row < 0);
                return;
            }
            UITableViewCell cell = (UITableViewCell) holder.itemView;
            NSIndexPath indexPath = new NSIndexPath(section, row);
            mSwiper.onBindRow(cell);
            mDataSource.onBindTableViewCell(UITableView.this, cell, indexPath);
            cell.setSelected(indexPath.equals(mSelectedIndexPath));
        }
    }

    /**
     * Hairlines: under every row but a section's last (unless its cell has separator style 0),
     * and full width above a section's first row and below its last.
     */
    private class Separators extends ItemDecoration {
        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, State state) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                NSIndexPath indexPath = indexPathAt(getChildAdapterPosition(child));
                if (indexPath == null) {
                    continue;
                }
                float left = child.getLeft() + child.getTranslationX();
                float right = child.getRight() + child.getTranslationX();
                float top = child.getTop() + child.getTranslationY();
                float bottom = child.getBottom() + child.getTranslationY();
                if (indexPath.row == 0 && mSectionHeaderSeparatorEnable) {
                    canvas.drawRect(left, top, right, top + mSeparatorHeight, mSeparatorPaint);
                }
                if (indexPath.row == mRowCounts[indexPath.section] - 1) {
                    if (mSectionFooterSeparatorEnable) {
                        canvas.drawRect(left, bottom - mSeparatorHeight, right, bottom, mSeparatorPaint);
                    }
                } else if (((UITableViewCell) child).mSeparatorStyle != 0) {
                    canvas.drawRect(left + dp(16), bottom - mSeparatorHeight, right, bottom, mSeparatorPaint);
                }
            }
        }
    }
}
