/*
 * Shows a centered confirm dialog built from the common_dialog layout, with a title, a message and
 * OK/cancel buttons. The host creates it through a factory, which stores the button labels and the
 * cancel visibility in the arguments. It then calls the setters for title, content, visibility and
 * listeners before showing it. onCreate reads the arguments back, and onCreateDialog applies every
 * field once while building the views. Button clicks reach onClick, which runs the matching
 * callback and closes the dialog, while back presses and outside touches cannot close it.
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

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

/**
 * The fragment itself listens for clicks on both buttons, so onClick tells them apart by view id.
 */
public class FragmentCommonDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "FragmentCommonDialog";

    private static final boolean DEBUG = true;

    private Button mOkBtn = null;
    private Button mCancelBtn = null;

    /**
     * Set only in onCreate when arguments exist; while false, the layout's own button labels stay,
     * and the yes/no defaults below are always overwritten before use.
     */
    private boolean isChangedBtnText = false;
    private String mOkBtnText = "yes";
    private String mCancelBtnText = "no";
    private onOkListener mOnOKListener;
    private onCancelListener mOnCancelListener;
    /**
     * These flags and the title/content strings are read only in onCreateDialog, so the setters
     * must run before the dialog is built; later changes never reach views already inflated.
     */
    private boolean isVisibleTitle = true;
    private boolean isVisibleBtn = true;
    private boolean isVisibleCancelBtn = true;

    private String mTitle;
    private TextView mCommonTitleTextView;

    private String mContent;
    private TextView mCommonContentTextView;

    public FragmentCommonDialog() {
    }

    /**
     * Both factories keep the labels in the fragment arguments, which onCreate reads back; this
     * overload stores no cancel flag, so the cancel button stays visible through the default of
     * true used there.
     */
    public static FragmentCommonDialog newInstance(String str0, String str1) {
        FragmentCommonDialog f = new FragmentCommonDialog();
        Bundle args = new Bundle();
        args.putString("okBtnText", str0);
        args.putString("cancelBtnText", str1);
        f.setArguments(args);
        return f;
    }

    /**
     * Passing false for isShowCancel hides the cancel button, leaving a one-button dialog.
     */
    public static FragmentCommonDialog newInstance(String str0, String str1, boolean isShowCancel) {
        FragmentCommonDialog f = new FragmentCommonDialog();
        Bundle args = new Bundle();
        args.putString("okBtnText", str0);
        args.putString("cancelBtnText", str1);
        args.putBoolean("isShowCancel", isShowCancel);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        LogManager.v(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        // With no arguments, as with the plain constructor, the layout's labels and a visible
        // cancel button are kept.
        if (getArguments() != null) {
            isChangedBtnText = true;
            mOkBtnText = getArguments().getString("okBtnText");
            mCancelBtnText = getArguments().getString("cancelBtnText");
            isVisibleCancelBtn = getArguments().getBoolean("isShowCancel", true);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogManager.v(TAG, "onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LogManager.v(TAG, "onCreateDialog()");

        // On recreation from saved state the dialog asks to be dismissed, since title, content,
        // flags and listeners sit in plain fields that are neither in the arguments nor in the
        // saved bundle; a dialog is still built and returned below.
        if (savedInstanceState != null)
            this.dismiss();

        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.common_dialog, null);

        // GONE removes the title row from the layout entirely; a null title or content leaves the
        // layout's own text in place.
        dialogView.findViewById(R.id.common_title_layout).setVisibility(isVisibleTitle ? View.VISIBLE : View.GONE);
        mCommonTitleTextView = (TextView) dialogView.findViewById(R.id.common_title);
        if (mTitle != null)
            mCommonTitleTextView.setText(mTitle);

        mCommonContentTextView = (TextView) dialogView.findViewById(R.id.common_content);
        if (mContent != null)
            mCommonContentTextView.setText(mContent);

        mOkBtn = (Button) dialogView.findViewById(R.id.common_ok_btn);
        mCancelBtn = (Button) dialogView.findViewById(R.id.common_cancel_btn);

        if (!isVisibleCancelBtn) {
            mCancelBtn.setVisibility(View.GONE);
        }

        if (isChangedBtnText) {
            mOkBtn.setText(mOkBtnText);
            mCancelBtn.setText(mCancelBtnText);
        }

        dialogView.findViewById(R.id.common_btn_layout).setVisibility(isVisibleBtn ? View.VISIBLE : View.GONE);
        dialogView.findViewById(R.id.common_ok_btn).setOnClickListener(this);
        dialogView.findViewById(R.id.common_cancel_btn).setOnClickListener(this);
        dialog.setContentView(dialogView);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The window is half the display each way using integer division, e.g. a 1280x720 display
        // gives a centered 640x360 window.
        int width = window.getWindowManager().getDefaultDisplay().getWidth();
        int height = window.getWindowManager().getDefaultDisplay().getHeight();
        p.width = width / 2;
        p.height = height / 2;
        window.setAttributes(p);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming every back key event, down and up, stops back from cancelling;
                // together with the outside-touch rule below, only the buttons can close the
                // dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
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
    public void onClick(View view) {

        // Each button dismisses only after its listener has run; if no listener is registered for
        // that button, the click does nothing and the dialog stays open.
        switch (view.getId()) {

        case R.id.common_ok_btn:
            if (mOnOKListener != null) {
                mOnOKListener.okListener();
                FragmentCommonDialog.this.dismiss();
            }
            break;

        case R.id.common_cancel_btn:
            if (mOnCancelListener != null) {
                mOnCancelListener.cancelListener();
                FragmentCommonDialog.this.dismiss();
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

    /*****************************************
     *                                       *
     * life cycle method                     *
     *                                       *
     ******************************************/

    @Override
    public void dismiss() {
        // Each lifecycle override below only logs its name at verbose level and then defers to the
        // superclass.
        LogManager.v(TAG, "dismiss()");
        super.dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        LogManager.v(TAG, "onAttach()");
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {

        LogManager.v(TAG, "onDetach()");
        super.onDetach();
    }

    @Override
    public void onStart() {
        LogManager.v(TAG, "onStart()");
        super.onStart();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        LogManager.v(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);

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
    public void onResume() {

        LogManager.v(TAG, "onResume()");
        super.onResume();

    }

    @Override
    public void onPause() {

        LogManager.v(TAG, "onPause()");
        super.onPause();

    }

    @Override
    public void onDestroy() {

        LogManager.v(TAG, "onDestroy()");
        super.onDestroy();

    }

    /**
     * Single-method callbacks the host passes in through setOnOKListener and setOnCancelListener,
     * run just before the dialog dismisses.
     */
    public interface onOkListener {
        public void okListener();
    }

    public interface onCancelListener {
        public void cancelListener();
    }

}
