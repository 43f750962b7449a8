/*
 * Adds an equal gap in pixels on every side of each RecyclerView item.
 */
package com.dratetia.hdwallpaper;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Leaves the given number of dp of space around each item
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration
{
    private final int spacing;

    public SpacingItemDecoration(Context context, float spacingDp)
    {
        // Converted from dp once and rounded. For example, 4 dp at density 2.0 gives 8 px, so
        // neighbouring items sit 16 px apart.
        spacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
            context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
