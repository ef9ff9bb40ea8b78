/*
 * Shows a modal dialog that asks for a password and compares the typed text with
 * MyApp.newInstance().getPassword(). Callers set the title, content, visibility flags and
 * listeners before the dialog is built, because onCreateDialog reads those fields only once. OK
 * with a matching password calls the OK listener and dismisses. A mismatch shows an error line and
 * leaves the dialog open. Cancel calls the cancel listener and dismisses. afterTextChanged enables
 * the OK button only while the text matches the password. The lifecycle overrides only log and
 * then delegate to the superclass.
 */
package com.valrivio.mdvr.direct.fragment.maintenance;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valrivio.mdvr.direct.MyApp;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

public class FragmentConfirmPasswordDialog extends DialogFragment implements View.OnClickListener, TextWatcher {
	
	private static final String TAG = "FragmentConfirmPasswordDialog";
	/**
	 * Gates every lifecycle and text-change log call in this class.
	 */
	private static final boolean DEBUG = true;
	
	/**
	 * Both flags are read only in onCreateDialog, where false maps to GONE, so changing them after
	 * the dialog is built has no visible effect.
	 */
	private boolean isVisibleTitle = true;
	private boolean isVisibleBtn = true;
	private String mTitle;
	private String mContent;
	
	private TextView mCommonTitleTextView;
	private TextView mCommonContentTextView;
	private EditText mPasswordEditText;
	private TextView mCommonErrorInfoTextView;
	
	private Button mOkButton;
	
    public interface onOkListener{
    	void okListener();
    }
    
    private onOkListener mOnOKListener;
    
    public interface onCancelListener{
    	void cancelListener();
    }
    
    private onCancelListener mOnCancelListener;
	
	public FragmentConfirmPasswordDialog(){
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(DEBUG)
			LogManager.v(TAG,"onCreate()");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(DEBUG)
			LogManager.v(TAG,"onCreateView()");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if(DEBUG)
			LogManager.v(TAG,"onCreateDialog()");
		Dialog mDialog = new Dialog(getActivity(),R.style.DialogStyle);
		LayoutInflater factory = getActivity().getLayoutInflater();
		View mView = factory.inflate(R.layout.confirm_password_dialog, null);
		// The whole title row is collapsed, not just the text, so the content moves up when the
		// title is hidden.
		mView.findViewById(R.id.common_title_layout).setVisibility(isVisibleTitle ? View.VISIBLE:View.GONE);
		mCommonTitleTextView = (TextView)mView.findViewById(R.id.common_title);
		// A null title or content keeps whatever text the layout defines.
		if(mTitle!=null){
			mCommonTitleTextView.setText(mTitle);
		}
		mCommonContentTextView  = (TextView)mView.findViewById(R.id.common_content);
		if(mContent!=null){
			mCommonContentTextView.setText(mContent);
		}
		mPasswordEditText = (EditText)mView.findViewById(R.id.restore_pwd_edit);
		mCommonErrorInfoTextView = (TextView)mView.findViewById(R.id.common_error_info);
		mView.findViewById(R.id.common_btn_layout).setVisibility(isVisibleBtn ? View.VISIBLE : View.GONE);
		mOkButton = (Button)mView.findViewById(R.id.common_ok_btn);
		mOkButton.setOnClickListener(this);
		mView.findViewById(R.id.common_cancel_btn).setOnClickListener(this);
		mDialog.setContentView(mView);
		Window win = mDialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setGravity(Gravity.CENTER);
		int x = win.getWindowManager().getDefaultDisplay().getWidth();
		int y = win.getWindowManager().getDefaultDisplay().getHeight();
		// Half the display in each dimension, e.g. a 1280x720 display gives a 640x360 window.
		lp.width = x/2;
		lp.height = y/2;
		win.setAttributes(lp);
		return mDialog;
	}
	
	public void setTitle(String title){
		mTitle = title;
    }
    
    public void setContent(String content){
    	mContent = content;
    }
    
    @Override  
    public void onClick(View mView) {  
        switch(mView.getId()){  
        case R.id.common_ok_btn:
        	// The stored password is fetched on every press, so it is compared against its value
        	// at click time.
        	String pwd = MyApp.newInstance().getPassword();
        	if(mPasswordEditText.getText().toString().equals(pwd)){
	        	// The dismiss sits inside this check, so a correct password with no OK listener
	        	// leaves the dialog open.
	        	if(mOnOKListener != null){
	        		mOnOKListener.okListener();
	        		this.dismiss();
	        	}
        	}else{
        		// The dialog stays open, and the error text remains while the user types again.
        		mCommonErrorInfoTextView.setText(R.string.password_error);
        	}
			break;
        case R.id.common_cancel_btn:
        	// As with OK, the dialog closes only when a cancel listener is set.
        	if(null!=mOnCancelListener){
        		mOnCancelListener.cancelListener();
        		this.dismiss();
        	}
            break;
        } 
    }
    
    public void setOnOKListener(onOkListener onOKListener){
    	mOnOKListener = onOKListener;
    }
    
    public void setOnCancelListener(onCancelListener onCancelListener){
    	mOnCancelListener = onCancelListener;
    }
    
    public void setVisibleTitle(boolean visible){
		isVisibleTitle = visible;
	}
	
	/**
	 * Controls the OK/Cancel row; like setVisibleTitle, it must be called before onCreateDialog.
	 */
	public void setVisisbleBtn(boolean visible){
		isVisibleBtn = visible;
	}

	@Override
	public void dismiss() {
		if(DEBUG)
			LogManager.v(TAG,"dismiss()");
		super.dismiss();
	}
	
	@Override
	public void onAttach(Activity activity) {
		if(DEBUG)
			LogManager.v(TAG,"onAttach()");
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		if(DEBUG)
			LogManager.v(TAG,"onDetach()");
		super.onDetach();
	}

	@Override
	public void onStart() {
		if(DEBUG)
			LogManager.v(TAG,"onStart()");
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(DEBUG)
			LogManager.v(TAG,"onSaveInstanceState()");
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStop() {
		if(DEBUG)
			LogManager.v(TAG,"onStop()");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		if(DEBUG)
			LogManager.v(TAG,"onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		if(DEBUG)
			LogManager.v(TAG,"onResume()");
		super.onResume();
	}

	@Override
	public void onPause() {
		if(DEBUG)
			LogManager.v(TAG,"onPause()");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if(DEBUG)
			LogManager.v(TAG,"onDestroy()");
		super.onDestroy();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		if(DEBUG)
			LogManager.d(TAG,"beforeTextChanged("+s+","+start+","+after+")");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(DEBUG)
			LogManager.d(TAG,"onTextChanged("+s+","+start+","+before+","+count+")");
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(DEBUG)
			LogManager.d(TAG,"afterTextChanged("+s+")");
		// Each edit compares the full current text with the stored password, e.g. typing "12" then
		// "123" when the password is "123" enables OK only on the third character.
		String pwd = MyApp.newInstance().getPassword();
		if(DEBUG)
			LogManager.d(TAG,"password match: "+s.toString().equals(pwd));
    	if(s.toString().equals(pwd)){
    		mOkButton.setEnabled(true);
    	}else{
    		// OK is disabled on any mismatch, so it is enabled exactly while the text equals the
    		// password.
    		if(mOkButton.isEnabled())
    			mOkButton.setEnabled(false);
    	}
	}
}
