/*
 * Draws a row of line-shaped page indicators under a horizontally paging RecyclerView, one per
 * adapter item. getItemOffsets reserves a strip of bottomOffset pixels below each child.
 * onDrawOver centres the row in that strip and paints every dot in the inactive colour. It then
 * overlays the active colour on the first visible item's dot, split with the next dot in
 * proportion to how far that item has scrolled off. The adapter must be set and the layout manager
 * must be a LinearLayoutManager.
 */
package com.teltetix.inventivehr.common;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PageIndicatorDecoration extends RecyclerView.ItemDecoration {

    /**
     * Read once from the system resources. The sizes below are multiplied by it, so 16 at density
     * 2 gives 32 px.
     */
    private static final float density = Resources.getSystem().getDisplayMetrics().density;
    private final int bottomOffset;
    private final float strokeWidth;
    private final float dotLength;
    private final float dotSpacing;

    private final Interpolator interpolator;
    private final Paint paint;
    /**
     * ARGB colours; the inactive one is partly transparent, with alpha 0x66.
     */
    private int activeColor = 0xffd44b1e;
    private int inactiveColor = 0x66f58c69;

    public PageIndicatorDecoration() {
        bottomOffset = (int)(16 * density);
        strokeWidth = 2 * density;
        dotLength = 16 * density;
        dotSpacing = 4 * density;

        interpolator = new AccelerateDecelerateInterpolator();

        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every child gets this bottom inset, and the indicator is drawn inside it.
        outRect.bottom = bottomOffset;
    }

    /**
     * Draws the page indicator below the items.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int itemCount = parent.getAdapter().getItemCount();

        // center horizontally, calculate width and subtract half from center
        float totalLength = dotLength * itemCount;
        // Gaps sit only between dots; max keeps an empty adapter from producing a negative width.
        float paddingBetweenItems = Math.max(0, itemCount - 1) * dotSpacing;
        float indicatorTotalWidth = totalLength + paddingBetweenItems;
        // Example at density 1 with 3 items: width is 48 + 8 = 56, so on a 300 px parent the row
        // starts at x = 122.
        float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;

        // center vertically in the allotted space
        float indicatorPosY = parent.getHeight() - bottomOffset / 2F;

        drawInactiveDots(c, indicatorStartX, indicatorPosY, itemCount);

        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // The first visible item is treated as the active page.
        int activePosition = layoutManager.findFirstVisibleItemPosition();
        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }

        View activeChild = layoutManager.findViewByPosition(activePosition);
        int left = activeChild.getLeft();
        int width = activeChild.getWidth();

        // how far the active item has scrolled out, as a fraction of its width
        float progress = (float) (left * -1) / width;
        // Example: a child at left -50 with width 200 gives progress 0.25, which is then eased by
        // the accelerate-decelerate curve.
        float interpolatedProgress = interpolator.getInterpolation(progress);

        drawActiveDots(c, indicatorStartX, indicatorPosY, activePosition, interpolatedProgress, itemCount);
    }

    /**
     * Draws the highlighted indicator of the active page; while scrolling it
     * shrinks on the active page and grows on the next one.
     */
    private void drawActiveDots(Canvas c, float indicatorStartX, float indicatorPosY, int highlightPosition, float progress, int itemCount) {
        // draw the currently selected dot
        paint.setColor(activeColor);

        // Dot i starts i dot-plus-gap widths past the row start.
        float dotHighlightStartX = indicatorStartX + highlightPosition * (dotLength + dotSpacing);

        // Progress is exactly zero only when the active child sits flush with the left edge.
        if (progress == 0F) {
            // not scrolling, the whole active dot is highlighted
            float highlightStart = dotHighlightStartX;
            float highlightEnd = dotHighlightStartX + dotLength;
            c.drawLine(highlightStart, indicatorPosY, highlightEnd, indicatorPosY, paint);
        } else {
            // the remaining part of the active dot, depending on the progress
            float highlightStart = dotHighlightStartX + progress * dotLength;
            // length already moved over to the next dot
            float partialLength = dotLength * progress;

            // The highlight is trimmed from the left of the active dot while an equal length grows
            // at the start of the next dot, so the total highlighted length stays dotLength.
            c.drawLine(highlightStart, indicatorPosY, dotHighlightStartX + dotLength, indicatorPosY, paint);
            // On the last item there is no next dot, so only the shrinking part is drawn.
            if (highlightPosition < itemCount - 1) {
                // we are not on the last entry, highlight the start of the next dot
                float nextStart = dotHighlightStartX + (dotLength + dotSpacing);
                c.drawLine(nextStart, indicatorPosY, nextStart + partialLength, indicatorPosY, paint);
            }
        }
    }

    private void drawInactiveDots(Canvas c, float indicatorStartX, float indicatorPosY, int itemCount) {
        // draw the dots
        paint.setColor(inactiveColor);

        // Each step moves one dot plus one gap, matching the positions used in drawActiveDots.
        float itemWidth = (dotLength + dotSpacing);

        float start = indicatorStartX;
        for (int i = 0; i < itemCount; i++) {
            c.drawLine( start, indicatorPosY, start + dotLength, indicatorPosY, paint);
            start += itemWidth;
        }
    }

}
