/*
 * Shows one of three pickers, chosen by style: date plus time, time only, or date only.
 * newInstance stores six values in the arguments Bundle, onCreate reads them back, and
 * onCreateDialog loads them into all three picker views but makes visible only the one that
 * matches style. OK builds a Calendar from the visible picker and hands its Date to the OK
 * listener. Both buttons then dismiss. The cancel listener fires either from the Cancel button or,
 * when Cancel was not used, from onDestroyView.
 */
package com.valrivio.mdvr.direct.fragment.maintenance;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.timepicker.view.DatePicker;
import com.valrivio.mdvr.direct.timepicker.view.DatePicker2;
import com.valrivio.mdvr.direct.timepicker.view.TimePicker;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择器 
 *
 */
public class FragmentDatePickerDialog extends DialogFragment implements View.OnClickListener {
	
	private static final String TAG = "FragmentDatePickerDialog";
	
	/**
	 * These keys link newInstance and onCreate; both must use the same names.
	 */
	private static final String DATE_YEAR = "curdate_year";
	private static final String DATE_MONTH = "curdate_month";
	private static final String DATE_DAY = "curdate_day";
	private static final String DATE_HOUR = "curdate_hour";
	private static final String DATE_MINUTE = "curdate_minute";
	private static final String DATE_SECOND = "curdate_second";
	
	public static final int STYLE_DATE = 0; //日期+时间对话框
	public static final int STYLE_TIME = 1; //时间对话框
	public static final int STYLE_DATE2 = 2;//日期对话框

	private int mYear, mMonth, mDay,mHour,mMinute,mSecond; // 日期
	
	private DatePicker mDatePicker; //时间日期选择器

	private TimePicker mTimePicker; //时间选择器

	private DatePicker2 mDatePicker2; //日期选择器
	
	private OnOkListener mOnOKListener;
	
	private OnCancelListener mOnCancelListener;
	
	private boolean mCancelHandled; //是否已通过取消按钮关闭
	
	/**
	 * Not saved in the arguments, so a recreated fragment falls back to STYLE_DATE; set it before
	 * the dialog is shown.
	 */
	private int style = STYLE_DATE; //显示模式 即日期，时间，日期+时间对话框
	
    public interface OnOkListener{
    	void onOkListener(Date date);
    }
    
    
    public interface OnCancelListener{
    	void onCancelListener();
    }
    
    /** 
     * @param year 年
     * @param month 月
     * @param day 日
     * @param hour 时
     * @param minute 分
     * @param second 秒
     * @return 时间日期选择器实例
     */  
    public static FragmentDatePickerDialog newInstance(int year, int month, int day,int hour,int minute,int second) {
    	LogManager.v(TAG,"Date is "+ year + "," + month + "," + day + "," + hour + ","+ minute + "," + second);
    	FragmentDatePickerDialog mFragmentDatePickerDialog = new FragmentDatePickerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(DATE_YEAR, year);
        bundle.putInt(DATE_MONTH, month);
        bundle.putInt(DATE_DAY, day);
        bundle.putInt(DATE_HOUR, hour);
        bundle.putInt(DATE_MINUTE, minute);
        bundle.putInt(DATE_SECOND, second);
        mFragmentDatePickerDialog.setArguments(bundle);
        return mFragmentDatePickerDialog;
    }
    
    /**
     * 设置对话框显示风格（日期，时间，日期+时间）
     * @param style 三种风格（STYLE_DATE,STYLE_TIME,STYLE_DATE2）
     */
    public void setDatePickerDialogStyle(int style){
    	this.style = style;
    	LogManager.v(TAG,"setDatePickerDialogStyle( "+style+" )");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Without arguments, e.g. when built with the bare constructor, all six fields stay 0.
        if (getArguments() != null) {
            mYear = getArguments().getInt(DATE_YEAR);
            mMonth = getArguments().getInt(DATE_MONTH);
            mDay = getArguments().getInt(DATE_DAY);
            mHour = getArguments().getInt(DATE_HOUR);
            mMinute = getArguments().getInt(DATE_MINUTE);
            mSecond = getArguments().getInt(DATE_SECOND);
            LogManager.v(TAG,"Date is "+mYear+","+mMonth+","+mDay+","+mHour+","+mMinute+","+mSecond);
        }
    }
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LogManager.v(TAG,"onCreateDialog( "+style+" )");
		Dialog mDialog = new Dialog(getActivity(), R.style.DialogStyle);
		LayoutInflater factory = getActivity().getLayoutInflater();
		View view = factory.inflate(R.layout.date_picker_dialog, null);
		view.findViewById(R.id.ok_btn).setOnClickListener(this);
		view.findViewById(R.id.cancel_btn).setOnClickListener(this);
		mTimePicker = (TimePicker) view.findViewById(R.id.timePicker);
		// All three pickers are filled regardless of style, so only visibility differs between the
		// modes.
		mTimePicker.setCurrentHour(mHour);
		mTimePicker.setCurrentMinute(mMinute);
		mTimePicker.setCurrentSecond(mSecond);
		mDatePicker2 = (DatePicker2) view.findViewById(R.id.datePicker2);
		mDatePicker2.setCurrentYear(mYear);
		mDatePicker2.setCurrentMonth(mMonth);
		mDatePicker2.setCurrentDay(mDay);
		mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);
		mDatePicker.setCurrentYear(mYear);
		mDatePicker.setCurrentMonth(mMonth);
		mDatePicker.setCurrentDay(mDay);
		mDatePicker.setCurrentHour(mHour);
		mDatePicker.setCurrentMinute(mMinute);
		mDatePicker.setCurrentSecond(mSecond);
		// Any style other than STYLE_TIME or STYLE_DATE2, including unknown values, shows the
		// date-plus-time picker; onClick uses the same fallback.
		if(style == STYLE_TIME){
			mTimePicker.setVisibility(View.VISIBLE);
		}else if(style == STYLE_DATE2){
			mDatePicker2.setVisibility(View.VISIBLE);
		}else{
			mDatePicker.setVisibility(View.VISIBLE);
		}
		mDialog.setContentView(view);
		Window win = mDialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setGravity(Gravity.CENTER);
		int x = win.getWindowManager().getDefaultDisplay().getWidth();
		int y = win.getWindowManager().getDefaultDisplay().getHeight();
		// Full display width and height minus 48 pixels, e.g. 1280x720 gives 1280x672.
		lp.width = x;
		lp.height = y-48;
		win.setAttributes(lp);
		return mDialog;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ok_btn:
			if(null != mOnOKListener){
				// Calendar.set below does not touch MILLISECOND, so the resulting Date keeps the
				// current time's milliseconds.
				Calendar c = Calendar.getInstance();
				if(style == STYLE_TIME){
					// The date fields are set to 0 here, so receivers should read only the hour,
					// minute and second from this Date.
					c.set(0, 0, 0, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(), mTimePicker.getCurrentSeconds());
				}else if(style == STYLE_DATE2){
					// The picker month is treated as 1-based and shifted to Calendar's 0-based
					// month, e.g. 3 becomes Calendar.MARCH (2); the time is fixed at midnight.
					c.set(mDatePicker2.getCurrentYear(), mDatePicker2.getCurrentMonth()-1, mDatePicker2.getCurrentDay(), 0, 0, 0);
				}else{
					c.set(mDatePicker.getCurrentYear(), mDatePicker.getCurrentMonth()-1, mDatePicker.getCurrentDay(), 
							mDatePicker.getCurrentHour(), mDatePicker.getCurrentMinute(), mDatePicker.getCurrentSeconds());
				}
				mOnOKListener.onOkListener(c.getTime());
			}
			break;
		case R.id.cancel_btn:
			if(null!=mOnCancelListener){
				mOnCancelListener.onCancelListener();
			}
			// Marks the cancel as done so that onDestroyView does not call the listener a second
			// time.
			mCancelHandled = true;
			break;
		}
		// Runs for every click, so OK dismisses even when no OK listener is set.
		this.dismiss();
	}
    
	@Override
	public void onDestroyView() {
		LogManager.v(TAG,"onDestroyView()");
		// This runs on every teardown, including after OK, where callers use the cancel listener to
		// restart their hide timer; after Cancel it has already fired and is skipped.
		if(!mCancelHandled && null!=mOnCancelListener){
    		mOnCancelListener.onCancelListener();
    	}
		super.onDestroyView();
	}
	
    public void setOnOKListener(OnOkListener listener) {
        mOnOKListener = listener;  
    }
    
    public void setOnCancelListener(OnCancelListener listener) {
        mOnCancelListener = listener;  
    }

}
