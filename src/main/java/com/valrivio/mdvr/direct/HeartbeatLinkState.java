/*
 * Process-wide holder for the heartbeat connection status that passes status changes to registered
 * listeners and shows or dismisses one warning dialog. setmConnectStatus stores the value and, for
 * statuses 2, 3 and 4, notifies every listener in registration order; status 2 also dismisses the
 * dialog. A new listener is told the current status as soon as it registers, and unregisterAll
 * drops both the listeners and the dialog.
 */
package com.valrivio.mdvr.direct;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.valrivio.mdvr.direct.fragment.FragmentHeartbeatLinkDialog;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 心跳包断开连接时通知监听者
 *
 */

public class HeartbeatLinkState {
    private static final String TAG = "HeartbeatLinkState";
    private static HeartbeatLinkState me;
    private FragmentHeartbeatLinkDialog dialog;
    /**
     * Starts at 2, the value setmConnectStatus hides the dialog for, so a listener that registers
     * before any update receives 2.
     */
    private int mConnectStatus = 2;
    private List<OnHeartbeatLinkStateListener> mLinkStateList = new ArrayList<OnHeartbeatLinkStateListener>();

    public static HeartbeatLinkState newInstance() {
        if (me == null) {
            me = new HeartbeatLinkState();
        }
        return me;
    }

    /**
     * 显示断开连接对话框,提示用户
     */
    public void showDisLinkedDialog(Context ctx, FragmentManager fragmentManager) {
        // A dialog already on screen is kept, so repeated disconnect events do not stack dialogs;
        // a leftover that is not visible is dismissed first.
        if (dialog != null && dialog.isVisible()) {
            return;
        }
        hideDisLinkedDialog();
        LogManager.d(TAG, "showDisLinkedDialog()");
        dialog = new FragmentHeartbeatLinkDialog();
        String title = ctx.getResources().getString(R.string.dialog_title_warning);
        dialog.setTitle(title);
        dialog.setOnOKListener(new FragmentHeartbeatLinkDialog.onOkListener() {

            @Override
            public void okListener() {
                // Both buttons dismiss and clear the reference, so the next show call builds a
                // fresh dialog instead of returning early.
                dialog.dismiss();
                dialog = null;

            }
        });
        dialog.setOnCancelListener(new FragmentHeartbeatLinkDialog.onCancelListener() {

            @Override
            public void cancelListener() {
                dialog.dismiss();
                dialog = null;
            }
        });

        dialog.setTitle(ctx.getResources().getString(R.string.dialog_title_warning));
        dialog.setContent(ctx.getResources().getString(R.string.dialog_heartbeat_link_state));

        dialog.show(fragmentManager, TAG);

    }

    /**
     * 强制隐藏断开连接对话框
     */
    public void hideDisLinkedDialog() {
        LogManager.d(TAG, "hideDisLinkedDialog()");
        // If dismiss throws, the reference is still cleared so a later showDisLinkedDialog is not
        // blocked by a stale dialog.
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            dialog = null;
        }

    }

    public int getmConnectStatus() {
        return mConnectStatus;
    }

    public void setmConnectStatus(int mConnectStatus) {
        LogManager.d(TAG, "setmConnectStatus( " + mConnectStatus + " )");
        this.mConnectStatus = mConnectStatus;
        // Any value other than 2, 3 or 4 is stored and returned by getmConnectStatus but reaches
        // no listener.
        if (mConnectStatus == 2) {
            hideDisLinkedDialog();
            for (OnHeartbeatLinkStateListener listener : mLinkStateList) {
                listener.onHeartbeatLinkStateNotify(mConnectStatus);
            }
        } else if (mConnectStatus == 4) {
            for (OnHeartbeatLinkStateListener listener : mLinkStateList) {
                listener.onHeartbeatLinkStateNotify(mConnectStatus);
            }
        } else if (mConnectStatus == 3) {
            for (OnHeartbeatLinkStateListener listener : mLinkStateList) {
                listener.onHeartbeatLinkStateNotify(mConnectStatus);
            }
        }
    }

    public void registerHeartbeatLinkStateListener(OnHeartbeatLinkStateListener listener) {
        LogManager.d(TAG, "registerHeartbeatLinkStateListener()");
        if (listener != null) {
            // The list allows duplicates: registering a listener twice makes it notified twice,
            // and each unregister call removes one entry.
            mLinkStateList.add(listener);
            // The immediate callback lets a new listener match the current status without waiting
            // for the next change.
            listener.onHeartbeatLinkStateNotify(mConnectStatus);
        }
    }

    public void unregisterHeartbeatLinkStateListener(OnHeartbeatLinkStateListener listener) {
        LogManager.d(TAG, "unregisterHeartbeatLinkStateListener()");
        if (listener != null && mLinkStateList.contains(listener)) {
            mLinkStateList.remove(listener);
        }
    }

    public void unregisterAll() {
        hideDisLinkedDialog();
        mLinkStateList.clear();
    }

    public interface OnHeartbeatLinkStateListener {
        void onHeartbeatLinkStateNotify(int connectStatus);
    }

}
