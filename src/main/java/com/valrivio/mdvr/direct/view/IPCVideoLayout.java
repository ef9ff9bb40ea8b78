/*
 * Lays out its children in a grid of equal cells sized from the cell count given to setChannel,
 * and forwards decoded frames to the IPCVideoView child whose channel matches. setChannel stores
 * the count and requests a new layout. The shared columns() and rows() helpers give onMeasure and
 * onLayout the same grid. Children are placed row by row in child order.
 */
package com.valrivio.mdvr.direct.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * IPCVideoView 的网格容器：setChannel 给出格子数，按 n 列排列（n×n 放得下全部格子）
 */
public class IPCVideoLayout extends ViewGroup
{
    /**
     * Number of grid cells. It starts at 1, so a layout that is never configured gives its first
     * child the full area.
     */
    private int mChannel = 1;

    public IPCVideoLayout(Context context)
    {
        super(context);
    }

    public IPCVideoLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public IPCVideoLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * @param channel 画面格数
     */
    public void setChannel(int channel)
    {
        mChannel = channel;
        requestLayout();
    }

    private int columns()
    {
        // Smallest square side that holds every cell. For example, 5 cells gives ceil(2.24) = 3
        // columns. A count of 0 or less gives 0 or NaN, which casts to 0 and is raised to 1.
        return Math.max(1, (int) Math.ceil(Math.sqrt(mChannel)));
    }

    private int rows()
    {
        // Ceiling division. For example, 5 cells in 3 columns gives (5 + 2) / 3 = 2 rows.
        return Math.max(1, (mChannel + columns() - 1) / columns());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Integer division drops the remainder, so 1000 px over 3 columns gives 333 px cells and
        // leaves 1 px unused.
        int cellWidth = MeasureSpec.makeMeasureSpec(width / columns(), MeasureSpec.EXACTLY);
        int cellHeight = MeasureSpec.makeMeasureSpec(height / rows(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).measure(cellWidth, cellHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int cols = columns();
        int cellWidth = (r - l) / cols;
        int cellHeight = (b - t) / rows();
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            // The column is index mod cols and the row is index div cols. With 3 columns, child 4
            // lands in column 1 of row 1.
            int left = (i % cols) * cellWidth;
            int top = (i / cols) * cellHeight;
            child.layout(left, top, left + cellWidth, top + cellHeight);
        }
    }

    /**
     * 把视频帧交给通道号相同的画面
     */
    public void RealPlayRGBFrame(int channel, byte[] bytes, int width, int height)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            // Children that are not IPCVideoView are skipped. Every matching child gets the same
            // frame, not only the first.
            if (child instanceof IPCVideoView && ((IPCVideoView) child).getmChannel() == channel)
            {
                ((IPCVideoView) child).setBitmap(bytes, width, height);
            }
        }
    }
}
