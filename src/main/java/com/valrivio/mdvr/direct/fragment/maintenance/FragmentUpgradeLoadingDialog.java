/*
 * Shows a modal dialog that either tracks an upgrade's progress or waits on a loading task, with
 * one message line and one button. The factory methods put the arguments in a Bundle, onCreate
 * copies them into fields, and onCreateDialog builds the views from those fields. The button's
 * Boolean tag says whether a click should still ask the registered onCancelListener to cancel;
 * setProgress at 100% and setErrorCode both clear it. setProgress and setErrorCode act on views
 * made in onCreateDialog, so they only take effect after the dialog exists.
 */
package com.valrivio.mdvr.direct.fragment.maintenance;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.common.ErrorCode;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

public class FragmentUpgradeLoadingDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

    private final static String TAG = "FragmentUpgradeLoadingDialog";
    private final static boolean DEBUG = true;

    /**
     * Callers pass these values as the int type argument; any other value makes a button click do
     * nothing.
     */
    private final static int TYPE_UPGRADE = 1;
    private final static int TYPE_LOADING = 2;

    private ProgressBar mUpgradeProgressBar;
    private TextView mProgressValueTextView;
    private TextView mTipErrorInfoTextView;
    private Button mOkButton;
    private String mInfo = "";
    private int mType = TYPE_UPGRADE;
    /**
     * Used as a packed color value passed straight to setTextColor, not as a resource id.
     */
    private int mColor;

    // Wait to cancel
    private ProgressBar mWaitProgressBar;
    private boolean mOkButtonIsShow = true;

    /**
     * Leaves out "isShowOkBtn", so onCreate falls back to true and the button is shown.
     */
    public static FragmentUpgradeLoadingDialog newInstance(String info, int type, int color) {
        FragmentUpgradeLoadingDialog fragmentUpgradeLoadingDialog = new FragmentUpgradeLoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("info", info);
        bundle.putInt("type", type);
        bundle.putInt("color", color);
        fragmentUpgradeLoadingDialog.setArguments(bundle);
        return fragmentUpgradeLoadingDialog;
    }

    public static FragmentUpgradeLoadingDialog newInstance(String info, int type, int color , boolean isShowOkBtn) {
        FragmentUpgradeLoadingDialog fragmentUpgradeLoadingDialog = new FragmentUpgradeLoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("info", info);
        bundle.putInt("type", type);
        bundle.putInt("color", color);
        bundle.putBoolean("isShowOkBtn", isShowOkBtn);
        fragmentUpgradeLoadingDialog.setArguments(bundle);
        return fragmentUpgradeLoadingDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (DEBUG) LogManager.d(TAG, "onCreateDialog()");
        // When the fragment is being recreated from saved state it dismisses itself at once. A
        // Dialog is still built and returned below, because this method must return one.
        if(savedInstanceState != null){
            if (DEBUG) LogManager.d(TAG, "onCreateDialog(savedInstanceState)");
            dismiss();
        }
        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.upgrade_loading, null);
        mUpgradeProgressBar = (ProgressBar) contentView.findViewById(R.id.upgrade_progressbar);
        mProgressValueTextView = (TextView) contentView.findViewById(R.id.progress_value_textview);
        mTipErrorInfoTextView = (TextView) contentView.findViewById(R.id.upgrade_tip_info_textview);
        mTipErrorInfoTextView.setText(mInfo);
        mTipErrorInfoTextView.setTextColor(mColor);
        mOkButton = (Button) contentView.findViewById(R.id.back_to_login_button);
        mOkButton.setOnClickListener(this);
        // true means a click in loading mode still goes through the cancel handshake; setProgress
        // and setErrorCode later set it to false.
        mOkButton.setTag(true);
        if(!mOkButtonIsShow){
            mOkButton.setVisibility(View.GONE);
        }
        
        mWaitProgressBar = (ProgressBar) contentView.findViewById(R.id.back_to_wait_progressbar);
        dialog.setContentView(contentView);
        dialog.setOnKeyListener(this);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);// 对话框的位置 居中
        dialog.setCanceledOnTouchOutside(false); //点击对话框外，不隐藏
        // The dialog is sized to half the default display in each direction, for example 1920x1080
        // gives 960x540.
        int width = window.getWindowManager().getDefaultDisplay().getWidth();
        int height = window.getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = width/2;
        layoutParams.height = height/2;
        window.setAttributes(layoutParams);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (DEBUG) LogManager.d(TAG, "onClick()");
        if (v.getId() == R.id.back_to_login_button) {
            if (mType == TYPE_UPGRADE) {
                dismiss();
            } else if (mType == TYPE_LOADING) {
                // Cancel handshake: the button is swapped for a wait spinner and the listener gets
                // a callback, and only that callback dismisses the dialog. With the tag false, or
                // no listener set, the dialog closes at once.
                if ((Boolean) v.getTag() && mOnCancelListener != null) {
                    mWaitProgressBar.setVisibility(View.VISIBLE);
                    v.setVisibility(View.GONE);
                    mOnCancelListener.cancelListener(new onWaitCancelListener() {
                        @Override
                        public void waitCancelListener() {
                            // dismiss() can throw IllegalStateException if it runs after the host
                            // has saved its state; the exception is dropped, so a late callback
                            // leaves the dialog untouched.
                            try {
                                dismiss();
                            } catch (Exception e) {

                            }
                        }
                    });
                } else {
                    dismiss();
                }
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (DEBUG) LogManager.d(TAG, "onKey(" + keyCode + "," + event + ")");
        // Consumes every back key event, both down and up, so back never closes the dialog; other
        // keys go on to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    private onCancelListener mOnCancelListener;

    public onCancelListener getmOnCancelListener() {
        return mOnCancelListener;
    }

    public void setmOnCancelListener(onCancelListener mOnCancelListener) {
        this.mOnCancelListener = mOnCancelListener;
    }

    /**
     * The implementer starts the cancel and must call waitCancelListener on the callback it
     * receives when done, since that call is what dismisses the dialog.
     */
    public interface onCancelListener {
        void cancelListener(onWaitCancelListener onWaitCancelListener);
    }

    public interface onWaitCancelListener {
        void waitCancelListener();
    }

    /**
     * Does nothing until onCreateDialog has made the views. From 100 on, the button is relabeled
     * and its tag set to false, so the next click just closes the dialog.
     */
    public void setProgress(int progress) {
        if(mProgressValueTextView != null && mUpgradeProgressBar != null){
            mUpgradeProgressBar.setProgress(progress);
            mProgressValueTextView.setText(progress + "%");
            if (progress >= 100) {
                mOkButton.setTag(false);
                if (getActivity() != null) {
                    mOkButton.setText(getActivity().getResources().getString(R.string.close));
                }
            }
        }
    }

    /**
     * Unlike setProgress this does not check for null views, so it needs the dialog to have been
     * created. It always shows the button and sets its tag to false, which turns it into a plain
     * close button.
     */
    public void setErrorCode(int result) {
        if(mOkButton.getVisibility() != View.VISIBLE){
            mOkButton.setVisibility(View.VISIBLE);
        }
        if (DEBUG) LogManager.d(TAG, "setErrorCode(result)");
        mTipErrorInfoTextView.setText(ErrorCode.parseCode(result));
        // true selects the success color and false the failure color; the color is only applied
        // while attached, because getResources needs an Activity.
        boolean bRet = ErrorCode.parseCodeColor(result);
        if(bRet){
            if (getActivity() != null) {
                mTipErrorInfoTextView.setTextColor(getResources().getColor(R.color.execute_success));
            }
        }else{
            if (getActivity() != null) {
                mTipErrorInfoTextView.setTextColor(getResources().getColor(R.color.execute_failed));
            }
        }
        mOkButton.setTag(false);
        if (getActivity() != null) {
            mOkButton.setText(getActivity().getResources().getString(R.string.ok));
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (DEBUG) LogManager.d(TAG, "onAttach()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) LogManager.d(TAG, "onCreate()");
        if (getArguments() != null) {
            mInfo = getArguments().getString("info");
            mType = getArguments().getInt("type");
            mColor = getArguments().getInt("color");
            mOkButtonIsShow = getArguments().getBoolean("isShowOkBtn" , true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG) LogManager.d(TAG, "onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (DEBUG) LogManager.d(TAG, "onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) LogManager.d(TAG, "onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DEBUG) LogManager.d(TAG, "onPause()");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (DEBUG) LogManager.d(TAG, "onSaveInstanceState()");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (DEBUG) LogManager.d(TAG, "onStop()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (DEBUG) LogManager.d(TAG, "onDestroyView()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DEBUG) LogManager.d(TAG, "onDestroy()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (DEBUG) LogManager.d(TAG, "onDetach()");
    }

    public void setCancelBtnGone(boolean isGone){
        mOkButtonIsShow = isGone;
    }
}
