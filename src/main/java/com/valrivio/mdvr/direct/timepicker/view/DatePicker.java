/*
 * Lays out a date wheel group and a time wheel group side by side, and forwards every getter and
 * setter to the matching one, so callers see six fields from year to second. Months are 1 to 12 on
 * both input and output. Set year and month before day: the day limit is recalculated only when
 * year or month changes, and lowering that limit pulls a larger selected day down to the new
 * limit.
 */
package com.valrivio.mdvr.direct.timepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * 日期+时间选择器：左边 DatePicker2，右边 TimePicker
 */
public class DatePicker extends LinearLayout {
    private DatePicker2 mDatePicker;
    private TimePicker mTimePicker;

    public DatePicker(Context context) {
        super(context);
        init();
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mDatePicker = new DatePicker2(getContext());
        mTimePicker = new TimePicker(getContext());
        // The 16 dp gap is converted to pixels, so at density 2 it becomes 32 px.
        mTimePicker.setPadding((int) (16 * getResources().getDisplayMetrics().density), 0, 0, 0);
        addView(mDatePicker);
        addView(mTimePicker);
    }

    public void setCurrentYear(int year) {
        mDatePicker.setCurrentYear(year);
    }

    /**
     * @param month 1-12
     */
    public void setCurrentMonth(int month) {
        mDatePicker.setCurrentMonth(month);
    }

    public void setCurrentDay(int day) {
        mDatePicker.setCurrentDay(day);
    }

    public void setCurrentHour(int hour) {
        mTimePicker.setCurrentHour(hour);
    }

    public void setCurrentMinute(int minute) {
        mTimePicker.setCurrentMinute(minute);
    }

    public void setCurrentSecond(int second) {
        mTimePicker.setCurrentSecond(second);
    }

    public int getCurrentYear() {
        return mDatePicker.getCurrentYear();
    }

    /**
     * @return 1-12
     */
    public int getCurrentMonth() {
        return mDatePicker.getCurrentMonth();
    }

    public int getCurrentDay() {
        return mDatePicker.getCurrentDay();
    }

    public int getCurrentHour() {
        return mTimePicker.getCurrentHour();
    }

    public int getCurrentMinute() {
        return mTimePicker.getCurrentMinute();
    }

    public int getCurrentSeconds() {
        return mTimePicker.getCurrentSeconds();
    }
}
