/*
 * Shows a modal dialog for entering or editing a device's name, IP address, port and web port, and
 * reports the values to a caller-supplied listener. The caller sets the title, the starting field
 * values and the listeners before showing it. onCreateDialog copies those fields into the inflated
 * views, so setter calls made after that never reach an open dialog. Each field is validated when
 * it gains or loses focus and again, in order, when OK is tapped. Only if all four pass is the OK
 * listener called with the texts and the title, after which the dialog closes; Cancel calls its
 * optional listener and closes.
 */
package com.valrivio.mdvr.direct.fragment.login;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.util.RegexUtil;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

public class FragmentLoginDeviceDialog extends DialogFragment implements View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = "FragmentLoginDeviceDialog";
    /**
     * Compile-time switch for the verbose logging in the overrides below; those overrides only log
     * and then defer to the superclass.
     */
    private static final boolean DEBUG = true;
    
    private Button mOkButton;
    private Button mCancelButton;
    private EditText mNameEditText;
    private EditText mIpEditText;
    private EditText mPortEditText;
    private EditText mWebPortEditText;

    private TextView mTitleTextView;
    /**
     * Null unless setTitle was called; when set, it replaces the layout's title text and is handed
     * back unchanged to the OK listener, which lets the caller tell which mode opened the dialog.
     */
    private String mTitle;
    
    /**
     * Starting texts used when setDeviceInfo is not called: empty name and IP, port 9006, web port
     * 80.
     */
    private String mName = "";
    private String mIp = "";
    private String mPort = "9006";
    private String mWebPort = "80";

    public FragmentLoginDeviceDialog() {
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DEBUG) LogManager.v(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG) LogManager.v(TAG, "onCreateView()");
        // Keeps the default view; the dialog's content is built and set in onCreateDialog instead.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (DEBUG) LogManager.v(TAG, "onCreateDialog()");
        // Builds a plain Dialog with the app's style, and every view and listener is wired below
        // before it is returned.
        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        
        View container = getActivity().getLayoutInflater().inflate(R.layout.login_device_dialog, null);

        mTitleTextView = (TextView) container.findViewById(R.id.manual_dialog_title);
        if (mTitle != null) {
            mTitleTextView.setText(mTitle);
        }
        
        // Both buttons share onClick, which branches on the view id, so what a tap does follows
        // the id and not the field that holds the button.
        mOkButton = (Button) container.findViewById(R.id.manual_cancel_btn);
        mOkButton.setOnClickListener(this);

        mCancelButton = (Button) container.findViewById(R.id.manual_ok_btn);
        mCancelButton.setOnClickListener(this);

        mNameEditText = (EditText) container.findViewById(R.id.manual_device_name);
        // Each edit text reports focus changes to onFocusChange, which validates it; the EditText
        // cast there relies on only these four views being registered.
        mNameEditText.setOnFocusChangeListener(this);
        mNameEditText.setText(mName);

        mIpEditText = (EditText) container.findViewById(R.id.manual_device_ip);
        mIpEditText.setOnFocusChangeListener(this);
        mIpEditText.setText(mIp);

        mPortEditText = (EditText) container.findViewById(R.id.manual_device_port);
        mPortEditText.setOnFocusChangeListener(this);
        mPortEditText.setText(mPort);
        
        mWebPortEditText = (EditText) container.findViewById(R.id.manual_device_web_port);
        mWebPortEditText.setOnFocusChangeListener(this);
        mWebPortEditText.setText(mWebPort);
        if (DEBUG) LogManager.d(TAG, "mName="+mName+", mIp="+mIp+", mPort="+mPort+", mWebPort="+mWebPort);

        dialog.setContentView(container);
        
        // Set dialog window size and position.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Touches beside the window don't close it, so a stray tap can't discard typed values.
        dialog.setCanceledOnTouchOutside(false);
        
        window.getWindowManager().getDefaultDisplay().getWidth();
        window.getWindowManager().getDefaultDisplay().getHeight();
        // Position and size come from dimension resources, cast from float pixels to int; the y
        // offset is negated before the attributes are applied.
        layoutParams.x = (int) getResources().getDimension(R.dimen.login_manual_dialog_left);
        layoutParams.y = -(int) getResources().getDimension(R.dimen.login_manual_dialog_top);
        layoutParams.width = (int) getResources().getDimension(R.dimen.login_manual_dialog_width);
        layoutParams.height = (int) getResources().getDimension(R.dimen.login_manual_dialog_height);

        window.setAttributes(layoutParams);
        
        return dialog;
    }
    
    /**
     * Only has an effect if called before the dialog is created, since mTitle is read in
     * onCreateDialog; the value is also passed back through okListener.
     */
    public void setTitle(String title) {
        mTitle = title;
    }
    
    /**
     * Sets the texts the four fields start with; like setTitle, it only takes effect if called
     * before onCreateDialog runs.
     */
    public void setDeviceInfo(String name, String ip, String port, String webPort) {
        mName = name;
        mIp = ip;
        mPort = port;
        mWebPort = webPort;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Cancel runs the optional cancel listener before closing, with no validation.
        case R.id.manual_cancel_btn:
            if (mOnCancelListener != null) {
                mOnCancelListener.cancelListener();
            }
            dismiss();
            break;
            
        case R.id.manual_ok_btn:
            // With no OK listener the tap does nothing and the dialog stays open.
            if (mOnOKListener == null) {
                break;
            }
            
            // The || chain stops at the first failing field, in the order name, IP, port, web
            // port, so only that field gets a fresh error and the dialog stays open; for example,
            // an empty name leaves the IP field unchecked.
            if (!verify(mNameEditText) || !verify(mIpEditText) || !verify(mPortEditText) || !verify(mWebPortEditText)) {
                break;
            }
            
            // Values are read from the views again rather than from mName and its siblings, which
            // hold only the starting texts.
            mOnOKListener.okListener(mNameEditText.getText().toString(),
                                     mIpEditText.getText().toString(),
                                     mPortEditText.getText().toString(),
                                     mWebPortEditText.getText().toString(),
                                     mTitle);
            dismiss();
            break;
        }
    }

    /**
     * Called only from onClick after all four fields pass verify; it receives the raw field texts
     * plus mTitle.
     */
    private onOkListener mOnOKListener;
    public void setOnOKListener(onOkListener listener) {
        mOnOKListener = listener;
    }
    public interface onOkListener {
        public void okListener(String name, String ip, String port, String webPort, String title);
    }
    
    /**
     * Optional; onClick checks it for null before calling it.
     */
    private onCancelListener mOnCancelListener;
    public void setOnCancelListener(onCancelListener listener) {
        mOnCancelListener = listener;
    }
    public interface onCancelListener {
        public void cancelListener();
    }

    
    @Override
    public void dismiss() {
        if (DEBUG) LogManager.v(TAG, "dismiss()");
        super.dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        if (DEBUG) LogManager.v(TAG, "onAttach()");
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        if (DEBUG) LogManager.v(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onResume() {
        if (DEBUG) LogManager.v(TAG, "onResume()");
        super.onResume();
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gaining and losing focus, so a required-field error can appear as soon as
        // an empty field is focused.
        verify(v);
    }
    
    /**
     * Returns false and sets an error on the field if its text is empty or fails that field's
     * check; otherwise it clears any earlier error and returns true. The name only needs to be
     * non-empty, the IP must satisfy RegexUtil.matchIpForRegex, and both ports must parse as an
     * int.
     */
    public boolean verify(View v) {
        EditText eText = (EditText) v;
        String value = eText.getText().toString();
        if (value == null || value.length() == 0) {
            eText.setError(getResources().getString(R.string.required));
            return false;
        }
        
        switch (v.getId()) {
        case R.id.manual_device_name:
            break;
            
        case R.id.manual_device_ip:
            if (!RegexUtil.matchIpForRegex(value)) {
                eText.setError(getResources().getString(R.string.ip_format_error));
                return false;
            }
            break;
            
        case R.id.manual_device_port:
            // Integer.valueOf accepts any decimal int, sign included: "9006" passes, while "90a6"
            // or "99999999999" (beyond int range) throw and show the nan error.
            try {
                Integer.valueOf(value);
            } catch (NumberFormatException e) {
                eText.setError(getResources().getString(R.string.nan));
                return false;
            }
            break;
            
        case R.id.manual_device_web_port:
            try {
                Integer.valueOf(value);
            } catch (NumberFormatException e) {
                eText.setError(getResources().getString(R.string.nan));
                return false;
            }
            break;
        }
        // Reached only when every check passed, so this clears an error left by an earlier failed
        // check.
        eText.setError(null);

        return true;
    }
    
    @Override
    public void onPause() {
        if (DEBUG) LogManager.v(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (DEBUG) LogManager.v(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        if (DEBUG) LogManager.v(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (DEBUG) LogManager.v(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (DEBUG) LogManager.v(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (DEBUG) LogManager.v(TAG, "onDetach()");
        super.onDetach();
    }

}
