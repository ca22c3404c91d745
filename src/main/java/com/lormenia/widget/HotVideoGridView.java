package com.lormenia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 热门视频: a GridView that measures all its rows, so it shows in full inside a ScrollView.
 */
public class HotVideoGridView extends GridView {

    public HotVideoGridView(Context context) {
        super(context);
    }

    public HotVideoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The two top bits of a MeasureSpec hold the mode, so the size must fit in 30 bits.
        // AT_MOST with this size makes every row measure and the grid take their summed height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
