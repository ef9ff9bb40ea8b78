/*
 * Three number wheels, year 1970 to 2099, month 1 to 12 and day 1 to 31, built by
 * TimePicker.addPicker. The class listens to its own year and month wheels, so a user scroll
 * recalculates the day limit just as the setters do. Until the first such change, the day wheel
 * allows 31 in every month.
 */
package com.valrivio.mdvr.direct.timepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 日期选择器：年、月（1-12）、日三个滚轮，日的上限随年月变化
 */
public class DatePicker2 extends LinearLayout implements NumberPicker.OnValueChangeListener {
    private NumberPicker mYearPicker;
    private NumberPicker mMonthPicker;
    private NumberPicker mDayPicker;

    public DatePicker2(Context context) {
        super(context);
        init();
    }

    public DatePicker2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mYearPicker = TimePicker.addPicker(this, 1970, 2099, null);
        mMonthPicker = TimePicker.addPicker(this, 1, 12, "-");
        mDayPicker = TimePicker.addPicker(this, 1, 31, "-");
        mYearPicker.setOnValueChangedListener(this);
        mMonthPicker.setOnValueChangedListener(this);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        updateDayRange();
    }

    /**
     * 按当前年月设置日的上限，例如 2024-02 为 29
     */
    private void updateDayRange() {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields, so only the year, month and day set on the next
        // line count.
        c.clear();
        // Calendar months count from zero, which is why one is subtracted.
        c.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, 1);
        // Example: year 2023 with month 2 gives 28, and NumberPicker then lowers a selected 31 to
        // 28.
        mDayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setCurrentYear(int year) {
        mYearPicker.setValue(year);
        updateDayRange();
    }

    /**
     * @param month 1-12
     */
    public void setCurrentMonth(int month) {
        mMonthPicker.setValue(month);
        updateDayRange();
    }

    public void setCurrentDay(int day) {
        // Pass a day that does not exceed the limit set by the current year and month.
        mDayPicker.setValue(day);
    }

    public int getCurrentYear() {
        return mYearPicker.getValue();
    }

    /**
     * @return 1-12
     */
    public int getCurrentMonth() {
        return mMonthPicker.getValue();
    }

    public int getCurrentDay() {
        return mDayPicker.getValue();
    }
}
