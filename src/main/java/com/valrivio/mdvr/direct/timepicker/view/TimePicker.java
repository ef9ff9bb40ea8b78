/*
 * Three wheels for hour 0 to 23 and for minute and second 0 to 59, with colon separators between
 * them. The static addPicker is also used by DatePicker2, so any change to it affects both wheel
 * groups.
 */
package com.valrivio.mdvr.direct.timepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * 时间选择器：时、分、秒三个滚轮
 */
public class TimePicker extends LinearLayout {
    private NumberPicker mHourPicker;
    private NumberPicker mMinutePicker;
    private NumberPicker mSecondPicker;

    public TimePicker(Context context) {
        super(context);
        init();
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mHourPicker = addPicker(this, 0, 23, null);
        mMinutePicker = addPicker(this, 0, 59, ":");
        mSecondPicker = addPicker(this, 0, 59, ":");
    }

    /**
     * 在 parent 里加一个两位数显示的滚轮，separator 不为空时先加分隔符。
     * 滚轮用深色主题（浅色文字），对话框背景是深色的
     */
    static NumberPicker addPicker(LinearLayout parent, int min, int max, String separator) {
        // Both the separator and the wheel are created with this Holo-themed context.
        Context context = new ContextThemeWrapper(parent.getContext(), android.R.style.Theme_Holo);
        if (separator != null) {
            TextView textView = new TextView(context);
            textView.setText(separator);
            parent.addView(textView);
        }
        NumberPicker picker = new NumberPicker(context);
        picker.setMaxValue(max);
        picker.setMinValue(min);
        // 用 displayedValues 显示两位数（Formatter 在首次显示时不会作用到中间的输入框）
        String[] values = new String[max - min + 1];
        // Entry i labels the value min + i, so the array length must equal max - min + 1. For
        // example, 0 to 59 gives "00" to "59", while 1970 stays "1970" because %02d only pads
        // numbers shorter than two digits. Changing min or max later needs a new array.
        for (int i = 0; i < values.length; i++) {
            values[i] = String.format("%02d", min + i);
        }
        picker.setDisplayedValues(values);
        // 不弹出输入法
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker);
        return picker;
    }

    public void setCurrentHour(int hour) {
        mHourPicker.setValue(hour);
    }

    public void setCurrentMinute(int minute) {
        mMinutePicker.setValue(minute);
    }

    public void setCurrentSecond(int second) {
        mSecondPicker.setValue(second);
    }

    public int getCurrentHour() {
        return mHourPicker.getValue();
    }

    public int getCurrentMinute() {
        return mMinutePicker.getValue();
    }

    public int getCurrentSeconds() {
        return mSecondPicker.getValue();
    }
}
