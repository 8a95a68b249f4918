/*
 * Leaves a gap of dividerHeight pixels under every RecyclerView item and paints a horizontal line
 * across that gap once the items are drawn. getItemOffsets makes the gap, and onDrawOver fills it
 * from the left padding to the right padding. The line is drawn with a Paint whose stroke width
 * equals the height, so it covers the gap exactly. setColor changes that same Paint, so the new
 * color appears the next time the list draws.
 */
package ru.mitabex.mytreenotes.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight;
    private Paint dividerPaint;

    public ListDividerDecoration(int height, int color) {
        this.dividerHeight = height;

        dividerPaint = new Paint();
        dividerPaint.setColor(color);
        dividerPaint.setStrokeWidth(dividerHeight);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom inset is set, and the base result is overwritten, so every item gets the
        // gap, the last one included.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The gap starts below the child's bottom margin. The stroke is centred half a height
            // lower: with height 4 and a bottom of 100, the line is drawn at y 102 and covers 100
            // to 104.
            float top = (float) (child.getBottom() + params.bottomMargin);
            c.drawLine(left, top + dividerHeight / 2f, right, top + dividerHeight / 2f, dividerPaint);
        }
    }

    public void setColor(int color) {
        dividerPaint.setColor(color);
    }
}
