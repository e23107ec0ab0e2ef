package com.garretro.roadgid.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the cells of a grid: the given px to the right of and below every cell.
 */
public class MySpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public MySpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Left and top stay 0, so the first column and row sit against the edge. Every cell, the
        // last ones too, gets space on its right and bottom.
        outRect.right = space;
        outRect.bottom = space;
    }
}
