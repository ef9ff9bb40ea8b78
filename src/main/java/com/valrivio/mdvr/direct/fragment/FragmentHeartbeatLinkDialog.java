/*
 * Shows a centered one-button notice built from the same common_dialog layout, whose OK button
 * starts MainActivity's ExitAsyncTask. The host sets title, content, visibility flags and an OK
 * listener before showing it, and onCreateDialog copies those fields into the views once. It also
 * hides the cancel button and relabels OK. Back is swallowed by onKey and outside touches are
 * ignored, so OK is the only way the user can leave it.
 */
package com.valrivio.mdvr.direct.fragment;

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
import android.widget.TextView;

import com.valrivio.mdvr.direct.MainActivity;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.util.LogcatFileManager;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

/**
 * The fragment is both the click listener for the OK button and the key listener for its dialog.
 */
public class FragmentHeartbeatLinkDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {
    private static final String TAG = "FragmentHeartbeatLinkDialog";

    private static final boolean DEBUG = true;

    private Button mOkButton;

    private onOkListener mOnOKListener;
    private onCancelListener mOnCancelListener;
    /**
     * Starts as an empty string rather than null, so unless setTitle is called the title view is
     * cleared instead of keeping the layout's text; setTitle(null) keeps the layout text.
     */
    private String mTitle = "";
    private TextView mCommonTitleTextView;

    /**
     * Like the title, the content and visibility flags are read only when the dialog is built, so
     * setters called after showing have no visible effect.
     */
    private String mContent;
    private TextView mCommonContentTextView;
    private boolean isVisibleTitle = true;
    private boolean isVisibleBtn = true;

    public FragmentHeartbeatLinkDialog() {

    }

    /*******************************************************
     * 
     * life cycle methods
     * 
     ********************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {

        LogManager.v(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogManager.v(TAG, "onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LogManager.v(TAG, "onCreateDialog()");

        // A restored instance asks to be dismissed, because its fields are not in the arguments or
        // the saved bundle.
        if (savedInstanceState != null)
            this.dismiss();

        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.common_dialog, null);

        dialogView.findViewById(R.id.common_title_layout).setVisibility(isVisibleTitle ? View.VISIBLE : View.GONE);
        mCommonTitleTextView = (TextView) dialogView.findViewById(R.id.common_title);
        if (mTitle != null)
            mCommonTitleTextView.setText(mTitle);

        mCommonContentTextView = (TextView) dialogView.findViewById(R.id.common_content);
        if (mContent != null)
            mCommonContentTextView.setText(mContent);

        dialogView.findViewById(R.id.common_btn_layout).setVisibility(isVisibleBtn ? View.VISIBLE : View.GONE);
        mOkButton = (Button) dialogView.findViewById(R.id.common_ok_btn);
        mOkButton.setOnClickListener(this);
        // The OK label is fixed here, and the cancel button is made GONE, so a user cannot tap it
        // and the cancel branch of onClick is not reached from the screen.
        mOkButton.setText("ok");

        Button cancelBtn = (Button) dialogView.findViewById(R.id.common_cancel_btn);
        cancelBtn.setVisibility(View.GONE);
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Outside touches, and back presses through onKey, cannot cancel the notice.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(this);
        int width = window.getWindowManager().getDefaultDisplay().getWidth();
        int height = window.getWindowManager().getDefaultDisplay().getHeight();
        // Half the display each way with integer division, e.g. 1080x1920 gives a 540x960 window.
        p.width = width / 2;
        p.height = height / 2;
        window.setAttributes(p);

        return dialog;
    }

    /**
     * set the dialog title
     * 
     * @param str
     */
    public void setTitle(String str) {
        this.mTitle = str;
    }

    /**
     * set the dialog message
     * 
     * @param str
     */
    public void setContent(String str) {
        this.mContent = str;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        LogManager.v(TAG, "onKey(" + keyCode + "," + event + ")");
        // Every back event is consumed so back cannot close the notice; other keys return false
        // and get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

        case R.id.common_ok_btn:
            // The OK listener is tested for presence here, but its method is not invoked. When one
            // is set and the host is MainActivity, a fixed line goes to the log file, and the
            // activity's inner ExitAsyncTask starts with no parameters. The dialog then dismisses
            // for any host. With no listener, the click does nothing.
            if (mOnOKListener != null) {
                if (getActivity() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    LogcatFileManager.getInstance().writeTxtToFile("FragmentHeartbeatLinkDialog点击断网提示框后退出");
                    // executeOnExecutor runs the task on the executor from BaseBiz.getMultiExe()
                    // rather than AsyncTask's default one.
                    mainActivity.new ExitAsyncTask().executeOnExecutor(BaseBiz.getMultiExe(), new Void[] {});
                }
                this.dismiss();
            }
            break;

        case R.id.common_cancel_btn:
            if (mOnCancelListener != null) {
                mOnCancelListener.cancelListener();
                this.dismiss();
            }
            break;
        }
    }

    /**
     * Listener to be called when the OK button of the dialog is clicked.
     * 
     * @param listener
     */
    public void setOnOKListener(onOkListener listener) {
        this.mOnOKListener = listener;
    }

    /**
     * Listener to be called when the cancel button of the dialog is clicked.
     * 
     * @param listener
     */
    public void setOnCancelListener(onCancelListener listener) {
        this.mOnCancelListener = listener;
    }

    public void setVisibleTitle(boolean flag) {
        isVisibleTitle = flag;
    }

    public void setVisisbleBtn(boolean flag) {
        isVisibleBtn = flag;
    }

    /**
     * The lifecycle overrides below log their name and defer to the superclass; onResume logs at
     * debug level, the rest at verbose.
     */
    @Override
    public void onAttach(Activity activity) {
        LogManager.v(TAG, "onAttach()");
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        LogManager.v(TAG, "onStart()");
        super.onStart();

    }

    @Override
    public void onResume() {

        LogManager.d(TAG, "onResume()");
        super.onResume();

    }

    @Override
    public void onPause() {

        LogManager.v(TAG, "onPause()");
        super.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        LogManager.v(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);

    }

    @Override
    public void dismiss() {
        LogManager.v(TAG, "dismiss()");
        super.dismiss();
    }

    @Override
    public void onStop() {

        LogManager.v(TAG, "onStop()");
        super.onStop();

    }

    @Override
    public void onDestroyView() {

        LogManager.v(TAG, "onDestroyView()");
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {

        LogManager.v(TAG, "onDestroy()");
        super.onDestroy();

    }

    @Override
    public void onDetach() {

        LogManager.v(TAG, "onDetach()");
        super.onDetach();
    }

    /*******************************************************
     * 
     * interface
     * 
     ********************************************************/

    public interface onOkListener {
        public void okListener();
    }

    public interface onCancelListener {
        /**
         * Called from the cancel branch of onClick just before the dialog dismisses.
         */
        public void cancelListener();
    }

}
