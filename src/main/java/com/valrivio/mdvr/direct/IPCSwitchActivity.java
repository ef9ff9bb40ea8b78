/*
 * Hosts FragmentIPCVideoView for switching the IPC channel, built from MyApp's channel data and
 * the start index passed in the FIRST_CHANNEL extra. OK finishes with an intent whose "return"
 * extra is 0, while cancel and the Back key finish without setting a result. loadingView and
 * unLoadingView show and hide the progress overlay by posting to it, so the change runs on the UI
 * thread whichever thread calls them.
 */
package com.valrivio.mdvr.direct;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.valrivio.mdvr.direct.fragment.preferences.FragmentIPCVideoView;

/**
 * IPC通道切换界面
 */
public class IPCSwitchActivity extends AppCompatActivity implements
        View.OnClickListener, DialogInterface.OnKeyListener {
    private static final String TAG = "IPCSwitchActivity";
    private final static boolean DEBUG = true;
    private Button mOkBtn;
    private Button mCancelBtn;
    private FrameLayout mProgressBarLayout;
    public static final String FIRST_CHANNEL = "first_channel";
    private FragmentIPCVideoView mFragmentIPCVideoView;
    /**
     * 16 is also the fallback in onCreate when the intent carries no FIRST_CHANNEL extra, e.g. a
     * plain start gives index 16.
     */
    private int mFirstChannelIndex = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipc_switch);
        mOkBtn = (Button) findViewById(R.id.ipc_bind_ok_btn);
        mOkBtn.setOnClickListener(this);
        mCancelBtn = (Button) findViewById(R.id.ipc_bind_cancel_btn);
        mCancelBtn.setOnClickListener(this);
        mProgressBarLayout = (FrameLayout)findViewById(R.id.ipc_bind_progressBar);
        MyApp app = (MyApp) getApplication();
        mFirstChannelIndex = getIntent().getIntExtra(FIRST_CHANNEL, 16);
        mFragmentIPCVideoView = FragmentIPCVideoView.newInstance(app.getChannel(), mFirstChannelIndex);
        // replace discards whatever fragment is already in the container, such as one restored
        // after recreation, leaving only this new instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.ipc_switch_container, mFragmentIPCVideoView).commit();
    }

    public void back() {
        onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState() outState=" + outState);
        super.onSaveInstanceState(outState);
        if(outState == null) {
            outState = new Bundle();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ipc_bind_ok_btn:
                Intent intent = new Intent();
                intent.putExtra("return", 0);
                // Result code 0 equals the default that cancel leaves behind, so callers can tell
                // OK apart only by the presence of the "return" extra.
                setResult(0, intent);
                finish();
                break;
            case R.id.ipc_bind_cancel_btn:

                finish();
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP)
                finish();
        } else {
            return false;
        }
        return true;
    }

    public void removeFragmentIPCVideoView() {
        // Removes the instance created in onCreate; the field keeps referring to it afterwards.
        getSupportFragmentManager().beginTransaction().remove(mFragmentIPCVideoView).commit();
    }


    /**
     * 加载中
     */
    public void loadingView() {
        // post queues the visibility change on the view's UI thread, so these two methods may be
        // called from background work.
        mProgressBarLayout.post(new Runnable() {

            @Override
            public void run() {
                mProgressBarLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 加载完成,撤消加载进度条
     */
    public void unLoadingView() {
        mProgressBarLayout.post(new Runnable() {

            @Override
            public void run() {
                mProgressBarLayout.setVisibility(View.GONE);

            }
        });
    }

}
