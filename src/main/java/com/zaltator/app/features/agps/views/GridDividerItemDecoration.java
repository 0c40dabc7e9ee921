/*
 * Draws grid lines between the cells of a RecyclerView that uses a GridLayoutManager.
 * getItemOffsets reserves a gap to the right of and below every item. onDraw then paints bars into
 * those gaps in two passes: one places a bar left of each item outside the first column, the other
 * places a bar above each item outside the first row. Both passes share one Paint and one scratch
 * Rect.
 */
package com.zaltator.app.features.agps.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider Decoration for GridLayoutManager
 *
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private int mDividerColor = Color.BLACK;
    private int mDividerWidthH = 1;
    private int mDividerWidthV = 1;
    private Paint mPaintHorizontal = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch rectangle that both draw passes overwrite for each child, so drawing allocates no
     * Rect per item.
     */
    private Rect mBounds = new Rect();

    public GridDividerItemDecoration() {
        // Keeps the paint in step with the default color; setDividerColor updates both together.
        mPaintHorizontal.setColor(mDividerColor);
    }

    /**
     * set divider's color
     * @param mDividerColor, divider's color
     */
    public void setDividerColor(int mDividerColor) {
        this.mDividerColor = mDividerColor;
        mPaintHorizontal.setColor(mDividerColor);
    }

    /**
     * set vertical divider's width
     */
    public void setDividerWidthH(int mDividerWidthH) {
        this.mDividerWidthH = mDividerWidthH;
    }

    /**
     * set horizontal divider's width
     */
    public void setDividerWidthV(int mDividerWidthV) {
        this.mDividerWidthV = mDividerWidthV;
    }

    /**
     * Get the span count in the GridLayoutManager
     * @param parent, the RecyclerView
     */
    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager mgr = parent.getLayoutManager();
        // The cast throws ClassCastException unless the layout manager is a GridLayoutManager.
        GridLayoutManager glm = (GridLayoutManager) mgr;
        return glm.getSpanCount();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets mDividerWidthH of space on its right and mDividerWidthV below it;
        // negative widths become zero offsets.
        outRect.set(0, 0, Math.max(0, mDividerWidthH), Math.max(0,mDividerWidthV));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Drawing in onDraw rather than onDrawOver places the bars beneath the item views.
        super.onDraw(c, parent, state);

        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }


    /**
     * Draws the bars between columns: a bar mDividerWidthH wide just left of each item's decorated
     * left edge. Items in the first column are skipped. With spanCount 3, positions 0, 3 and 6 get no
     * bar.
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        int spanCount = getSpanCount(parent);
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if(parent.getChildAdapterPosition(child) % spanCount == 0)
            {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, mBounds);

            // Adding the translation keeps the bar attached to an item while it animates. With
            // decorated left 100, no translation and width 2, the bar spans x 98 to 100, inside
            // the previous item's right gap.
            int right = mBounds.left + Math.round(child.getTranslationX());
            int left = right - mDividerWidthH;

            c.drawRect(left, mBounds.top, right, mBounds.bottom, mPaintHorizontal);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        int spanCount = getSpanCount(parent);
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            // Integer division marks the first row: with spanCount 3, positions 0, 1 and 2 give 0
            // and get no bar.
            if(parent.getChildAdapterPosition(child) / spanCount == 0) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, mBounds);

            final int right = mBounds.right;
            final int left = mBounds.left;
            // The bar ends at the item's decorated top, shifted by its vertical translation, and
            // spans the item's full decorated width, so it fills the bottom gap of the item above.
            final int bottom = mBounds.top + Math.round(child.getTranslationY());
            final int top = bottom - mDividerWidthV;
            c.drawRect(left, top, right, bottom, mPaintHorizontal);
        }
    }
}
