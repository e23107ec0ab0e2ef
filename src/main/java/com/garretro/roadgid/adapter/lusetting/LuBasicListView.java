/*
 * A ListView with no vertical scrollbar and zero-height dividers that measures itself tall enough
 * to hold every row.
 */
package com.garretro.roadgid.adapter.lusetting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class LuBasicListView extends ListView {
    public LuBasicListView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public LuBasicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LuBasicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so the size is shifted right by two:
        // 2147483647 >> 2 gives 536870911, which fits the size field, and AT_MOST with that bound
        // lets the list report the full height of all rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setVerticalScrollBarEnabled(false);
        setDividerHeight(0);
    }
}
