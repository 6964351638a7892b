/*
 * GridView that, when expanded, measures itself tall enough for every row and stores that height
 * in its layout params. It can then sit inside a scrolling parent with its own scrolling turned
 * off. When not expanded it measures normally.
 */
package com.elrirel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * 可以动态改变自身高度，比如项少的时候就短一些，多的时候就变高，需要外部指定不滑动
 */
public class ExpandableHeightGridView extends GridView
{

    public boolean expanded = false;

    public ExpandableHeightGridView(Context context)
    {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (isExpanded())
        {
            // Calculate entire height by providing a very large height hint.
            // View.MEASURED_SIZE_MASK represents the largest height possible.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            // The full content height becomes the fixed layout height. For example, 10 rows of 100
            // px with no spacing or padding give 1000 px.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Only stores the flag; it takes effect on the next measure pass, since no re-layout is
     * requested here.
     */
    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }
}
