/*
 * Draws a divider between the rows of a RecyclerView laid out by a LinearLayoutManager, vertical
 * or horizontal. getItemOffsets reserves a gap the size of the divider's intrinsic height or width
 * before every item except the one at adapter position 0. onDrawOver then paints the drawable into
 * exactly that gap for each visible child. Both ask the layout manager for the orientation on
 * every call, so once a divider is set, any other kind of layout manager makes them throw.
 */
package de.lr.intellitime.adapter.viewholder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Null when the theme supplies no list divider; then no gap is reserved and nothing is drawn.
     */
    private Drawable mDivider;

    public DividerItemDecoration(Context context, AttributeSet attrs) {
        // Reads android:listDivider from the given attributes and theme; the TypedArray must be
        // recycled once the drawable has been taken from it.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    public DividerItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (mDivider == null) return;
        // A position below 1 covers the first item and also a child that has no adapter position,
        // so neither of them gets a gap.
        if (parent.getChildPosition(view) < 1) return;

        // Only one side of the rect is set, top for vertical lists and left for horizontal ones,
        // so the gap always sits before the item.
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            outRect.top = mDivider.getIntrinsicHeight();
        } else {
            outRect.left = mDivider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent) {
        if (mDivider == null) {
            super.onDrawOver(c, parent);
            return;
        }

        // Initialization needed for definite assignment
        int left = 0, right = 0, top = 0, bottom = 0, size;
        int orientation = getOrientation(parent);
        int childCount = parent.getChildCount();

        if (orientation == LinearLayoutManager.VERTICAL) {
            size = mDivider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            // In a vertical list the divider spans the parent's width minus its padding, and a
            // horizontal list uses the padded height instead; the other two bounds are set per
            // child below.
            right = parent.getWidth() - parent.getPaddingRight();
        } else { //horizontal
            size = mDivider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        // Matches the offsets: no divider before the item at adapter position 0.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildPosition(child) < 1) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider fills the reserved gap just above the child's margin. For example, a
                // top of 120, a margin of 8 and a height of 2 give bounds 110 to 112.
                bottom = child.getTop() - params.topMargin;
                top = bottom - size;
            } else { //horizontal
                // As in the vertical case, the divider ends at the child's left edge less its left
                // margin; for example, a left of 300, a margin of 4 and a width of 2 give bounds
                // 294 to 296.
                right = child.getLeft() - params.leftMargin;
                left = right - size;
            }

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * Throws instead of assuming an orientation when the layout manager is not a
     * LinearLayoutManager.
     */
    private int getOrientation(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }
}
