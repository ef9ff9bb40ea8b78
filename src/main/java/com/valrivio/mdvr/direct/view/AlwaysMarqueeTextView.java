/*
 * TextView that always reports itself focused, so a marquee set on it keeps scrolling without real
 * focus.
 */
package com.valrivio.mdvr.direct.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.RemoteViews;

/**
 * 因为跑马灯需要当前控件拥有焦点，才能滚动
 * 因此我们自定义使得这个控件可以始终拥有焦点
 * 等同于一般的textView类型
 */
@RemoteViews.RemoteView
public class AlwaysMarqueeTextView extends AppCompatTextView
{
    public AlwaysMarqueeTextView(Context context)
    {
        super(context);
    }

    //在配置文件中配置
    public AlwaysMarqueeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Only the focus query is overridden; actual focus handling and state stay unchanged.
     */
    @Override
    public boolean isFocused()
    {
        return true;
    }
}
