/*
 * Shows a full-screen loading dialog from the exit_loading layout that the user cannot close. The
 * fragment registers itself as the dialog's key listener and swallows every key, and the layout
 * offers no buttons here, so closing it is left to the code holding the fragment.
 */
package com.valrivio.mdvr.direct.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

public class FragmentExitLoadingDialog extends DialogFragment implements DialogInterface.OnKeyListener {

    private static final String TAG = "FragmentUpgradeLoadingDialog";

    private static final boolean DEBUG = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A dialog restored from saved state asks to be dismissed instead of staying on screen.
        if (savedInstanceState != null)
            this.dismiss();

        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        dialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.exit_loading, null));
        dialog.setOnKeyListener(this);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        int width = window.getWindowManager().getDefaultDisplay().getWidth();
        int height = window.getWindowManager().getDefaultDisplay().getHeight();
        // Width and height equal the display size, so the window covers the whole screen.
        p.width = width;
        p.height = height;
        window.setAttributes(p);
        return dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Returning true for every key, back included, keeps the dialog open; the key is only
        // logged.
        LogManager.v(TAG, "onKey(" + keyCode + "," + event + ")");
        return true;
    }

}
