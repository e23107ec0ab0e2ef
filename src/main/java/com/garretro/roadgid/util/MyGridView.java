/*
 * A GridView that ignores its parent's height limit so that it grows to show every row instead of
 * scrolling.
 */
package com.garretro.roadgid.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
 
    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The size is shifted right by two because a MeasureSpec keeps its mode in the top two
		// bits.
		int mShouldHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, mShouldHeight);
	}
}
