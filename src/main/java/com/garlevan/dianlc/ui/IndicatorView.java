/*
 * Horizontal scroll container for a row of tabs; setup smoothly scrolls so the selected tab's left
 * edge is at the start of the view.
 */
package com.garlevan.dianlc.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 标签栏：横向滚动的标签容器
 */
public class IndicatorView extends HorizontalScrollView {

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scrolls to the selected tab of the row. */
    public void setup(Context context, int selected, LinearLayout tabs) {
        View tab = tabs.getChildAt(selected);
        // An index past the row gives null from getChildAt and scrolls to 0; e.g. selected 2 with
        // a left of 240 scrolls to x 240.
        smoothScrollTo(tab == null ? 0 : tab.getLeft(), 0);
    }
}
