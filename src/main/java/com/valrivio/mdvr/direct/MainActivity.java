/*
 * Hosts the main screen after login, with five tabs. The system and personal parameter tabs share
 * one preferences fragment in a web layer. Maintenance and playback go into a native layer, and
 * the preview tab opens a full-screen activity instead. The activity is also the device SDK
 * listener: it turns event progress callbacks into "taskManager" broadcasts, which its own
 * receiver passes to file, playback and notification views, and it watches heartbeat status to
 * raise a disconnect dialog. Wi-Fi changes are compared with the MAC address held by MyApp. Logout
 * goes through a confirmation dialog, ExitAsyncTask, finish() and freeSystemResource(), which
 * undoes the registrations made in onCreate and resets shared static state.
 */
package com.valrivio.mdvr.direct;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixnovia.net.AccInfo;
import com.ixnovia.net.AccelInfo;
import com.ixnovia.net.IOInfo;
import com.ixnovia.net.IRegisterIOTCListener;
import com.ixnovia.net.OBDInfo;
import com.ixnovia.net.PBInfo;
import com.ixnovia.net.PluseInfo;
import com.ixnovia.net.PunchCardInfo;
import com.ixnovia.net.SensorInfo;
import com.ixnovia.net.SimpleGPSInfo;
import com.ixnovia.net.StateInfo;
import com.ixnovia.net.VehicleInfo;
import com.ixnovia.net.X6Info;
import com.google.gson.Gson;
import com.seldetor.BlackBox.BlackBoxAccelFrame;
import com.seldetor.BlackBox.BlackBoxAlarmFrame;
import com.seldetor.BlackBox.BlackBoxGpsFrame;
import com.seldetor.BlackBox.BlackBoxStateFrame;
import com.valrivio.mdvr.direct.biz.LoginBizImpl;
import com.valrivio.mdvr.direct.biz.ProfileImpl;
import com.valrivio.mdvr.direct.common.ErrorCode;
import com.valrivio.mdvr.direct.entity.TaskEntity;
import com.valrivio.mdvr.direct.fragment.FragmentCommonDialog;
import com.valrivio.mdvr.direct.fragment.FragmentExitLoadingDialog;
import com.valrivio.mdvr.direct.fragment.live.FragmentLive;
import com.valrivio.mdvr.direct.fragment.maintenance.FragmentMaintenance;
import com.valrivio.mdvr.direct.fragment.maintenance.FragmentMaintenanceConfig;
import com.valrivio.mdvr.direct.fragment.maintenance.FragmentMaintenanceFileData;
import com.valrivio.mdvr.direct.fragment.maintenance.FragmentMaintenanceStorage;
import com.valrivio.mdvr.direct.fragment.maintenance.FragmentUpgradeLoadingDialog;
import com.valrivio.mdvr.direct.fragment.playback.FragmentPlayback;
import com.valrivio.mdvr.direct.fragment.playback.FragmentPlaybackAlarm;
import com.valrivio.mdvr.direct.fragment.preferences.FragmentPreferences;
import com.valrivio.mdvr.direct.timeline.NotifyManager;
import com.valrivio.mdvr.direct.util.LogcatFileManager;
import com.valrivio.mdvr.direct.util.ScheduleService;
import com.valrivio.mdvr.direct.util.TaskManager;
import com.valrivio.mdvr.direct.util.WifiUitl;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.entity.RecordStatusEntity;
import com.valrivio.mdvr.direct.video.preview.utils.BitmapCache;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements OnFragmentInteractionListener, View.OnClickListener, IRegisterIOTCListener {

    private static final String TAG = "MainActivity";
    private static final boolean DEBUG = true;
    /**
     * Indexes into fragments and the values mCurrentItem takes. PROFILE has no fragment of its own
     * (fragments[1] is null) because the profile tab reuses the preferences fragment with web page
     * 2.
     */
    private static final int PREFERENCE = 0;
    private static final int PROFILE = 1;
    private static final int MAINTENANCE = 2;
    private static final int PREVIEW = 3;
    private static final int PLAYBACK = 4;
    /**
     * Bundle key under which onSaveInstanceState stores mCurrentItem, so onCreate can reopen the
     * same tab after re-creation.
     */
    private static final String CURRENT_ITEM = "currentItem";
    private Fragment[] fragments;
    /**
     * Tab that init() selects by simulating a click; it starts at PREFERENCE and is overwritten
     * from the saved bundle when the activity is re-created.
     */
    private int mCurrentItem = 0;
    private RelativeLayout profileRelativeLayout;
    private RelativeLayout maintenanceRelativeLayout;
    private RelativeLayout paramsRelativeLayout;
    private RelativeLayout previewRelativeLayout;
    private RelativeLayout playbackRelativeLayout;
    /**
     * Last tab view handled by onTabselected; onTabunSelected clears its highlight, and the
     * heartbeat monitor posts its delayed check on this view.
     */
    private View mCurrentTableView;
    private Point mScreenPoint = new Point();
    /**
     * Both receivers are registered in onCreate and the fields are set to null once unregistered,
     * so freeSystemResource and onDestroy each unregister at most once between them.
     */
    private BroadcastReceiver mProgressReceiver = new ProgerssReceiver();
    private BroadcastReceiver wifiReceiver = new WifiReceiver();
    /**
     * Latest heartbeat status from the SDK, starting at 2; it is volatile because the ten-second
     * monitor thread in receiveHearbeatInfo reads it away from the main thread.
     */
    private volatile int mConnectStatus = 2;
    /**
     * True from onSaveInstanceState until the next onCreate or onResume; while it is set, the
     * disconnect dialog is not shown and a Wi-Fi device mismatch only sets isWifiExit.
     */
    private boolean isOnSaved = false;
    /**
     * Set by setWifiState when Wi-Fi joins a different device while state is saved; onResume then
     * starts ExitAsyncTask.
     */
    private boolean isWifiExit = false;
    private FrameLayout mWebFrameLayout;
    private FrameLayout mUnWebFrameLayout;
    /**
     * Overlay for page switches; it stays null until init() finds it, which is why the show and
     * hide methods check it first.
     */
    private RelativeLayout mPageSwitchProgressBar;
    /**
     * Most recently shown upgrade dialog; setUpgradeProgress and setUpgradeErrorCode send their
     * updates to it.
     */
    private FragmentUpgradeLoadingDialog mFragmentUpgradeLoadingDialog;
    //默认
    private String mIOName[] = {"RED WARN", "YELLOW WARN", "LEFT TURN", "RIGHT TURN", "STOP ARM", "BRAKES", "PRONT DOOR", "REAR DOOR"};
    //默认
    private String mIOShortName[] = {"RW", "YW", "LT", "RT", "SA", "BK", "FD", "RD"};

    /**
     * Works in a fixed order. It resets shared state (heartbeat status, bitmap cache), builds the
     * fragments, restores the saved tab index, inflates the layout, registers both receivers and
     * the SDK listener, and starts ScheduleService. Only then does it call init(), which needs the
     * views and mCurrentItem to be in place already.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogManager.v(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //保存状态标志
        isOnSaved = false;
        //设置心跳连接状态
        HeartbeatLinkState.newInstance().setmConnectStatus(mConnectStatus);
        //Bitmap清空
        BitmapCache.removeAllBitmap();
        //fragment初始化
        fragments = new Fragment[]{
                FragmentPreferences.newInstance(null, null),
                null,
                FragmentMaintenance.newInstance(null, null),
                FragmentLive.newInstance(null, null),
                FragmentPlayback.newInstance(null, null)
        };

        //恢复当前选中的页面
        if (savedInstanceState != null) {
            // A re-created activity starts with no pending Wi-Fi exit, and the restored
            // mCurrentItem makes init() reopen the tab that was showing.
            isWifiExit = false;
            mCurrentItem = savedInstanceState.getInt(CURRENT_ITEM);
        }
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must come before the findViewById calls below and in init().
        setContentView(R.layout.activity_main);
        //web层,用来显示PROFILE, PREFERENCE
        mWebFrameLayout = (FrameLayout) findViewById(R.id.web_container);
        //原生层,存放PREVIEW,PLAYBACK,MAINTENANCE
        mUnWebFrameLayout = (FrameLayout) findViewById(R.id.unweb_container);
        //监听进度
        registerReceiver(mProgressReceiver, new IntentFilter("taskManager"), TaskManager.PERMISSION, null);

        //监听wifi状态变化
        IntentFilter filter = new IntentFilter();
        // Of these four actions, WifiReceiver acts only on NETWORK_STATE_CHANGED_ACTION.
        filter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
        //启动定时服务
        Intent intent = new Intent(MainActivity.this, ScheduleService.class);
        // Stopped again in freeSystemResource.
        startService(intent);
        //注册事件
        BaseBiz.registerIOTCListener(MainActivity.this);
        //获取屏幕的分辨率大小
        getWindow().getWindowManager().getDefaultDisplay().getSize(mScreenPoint);

        init();

    }

    /**
     * Wires each tab to onClick, and for the tab whose index matches mCurrentItem simulates a
     * click straight away. A fresh start therefore opens system parameters, and a re-created
     * activity reopens its saved tab. It then starts loading the IO names and disables playback in
     * installer mode.
     */
    public void init() {
        //系统参数
        paramsRelativeLayout = (RelativeLayout) findViewById(R.id.params_relativelayout);
        paramsRelativeLayout.setOnClickListener(this);
        if (mCurrentItem == PREFERENCE) {
            this.onClick(paramsRelativeLayout);
        }

        //个人参数
        profileRelativeLayout = (RelativeLayout) findViewById(R.id.profile_relativelayout);
        profileRelativeLayout.setOnClickListener(this);
        if (mCurrentItem == PROFILE) {
            this.onClick(profileRelativeLayout);
        }

        //运维系统
        maintenanceRelativeLayout = (RelativeLayout) findViewById(R.id.maintenance_relativelayout);
        maintenanceRelativeLayout.setOnClickListener(this);
        if (mCurrentItem == MAINTENANCE) {
            this.onClick(maintenanceRelativeLayout);
        }

        //实时预览
        previewRelativeLayout = (RelativeLayout) findViewById(R.id.preview_relativelayout);
        previewRelativeLayout.setOnClickListener(this);
        if (mCurrentItem == PREVIEW) {
            this.onClick(previewRelativeLayout);
        }

        //视频回放
        playbackRelativeLayout = (RelativeLayout) findViewById(R.id.playback_relativelayout);
        playbackRelativeLayout.setOnClickListener(this);
        if (mCurrentItem == PLAYBACK) {
            this.onClick(playbackRelativeLayout);
        }

        //切换时的progerssBar
        mPageSwitchProgressBar = (RelativeLayout) findViewById(R.id.main_progressBar);

        //获取IO配置状态信息
        getIOIOStatusInfo();

        //安装工码不支持回放
        if (MyApp.newInstance().isInstallerMode()) {
            // A disabled view delivers no click from touch, so the user cannot open the playback
            // tab by tapping it.
            playbackRelativeLayout.setEnabled(false);
        }
    }

    /**
     * Queries the device's IO configuration on BaseBiz's single executor and overwrites the
     * default names slot by slot with each entry's NAME and NSER values. Whatever was parsed is
     * handed to MyApp in the finally block, so the defaults are still published when the query or
     * the parsing fails.
     */
    private void getIOIOStatusInfo() {
        //启动异步线程获取io状态信息
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                try {
                    ProfileImpl profile = new ProfileImpl();
                    String mIOStatusInfo[] = profile.queryIOStatusInfo();
                    LogManager.d(TAG, "mIOStatusInfo=" + mIOStatusInfo[0]);
                    // Only the first element of the query result is read; a null there keeps all
                    // the defaults.
                    if (mIOStatusInfo[0] != null) {
                        JSONObject obj = new JSONObject(mIOStatusInfo[0]);
                        if (obj.has("IO")) {
                            String info = obj.getString("IO");
                            JSONArray ioInfo = new JSONArray(info);
                            LogManager.d(TAG, "ioInfo.length()=" + ioInfo.length());
                            // Entry i replaces slot i of both arrays, and an entry without NAME or
                            // NSER keeps the default for that slot. A JSON array longer than eight
                            // entries throws at index 8; the catch then ends the loop with the
                            // earlier slots already replaced.
                            for (int i = 0, len = ioInfo.length(); i < len; i++) {
                                JSONObject childObj = ioInfo.getJSONObject(i);
                                //名称描述
                                if (childObj.has("NAME")) {
                                    mIOName[i] = childObj.getString("NAME");
                                }
                                //短名称
                                if (childObj.has("NSER")) {
                                    mIOShortName[i] = childObj.getString("NSER");
                                }
                                LogManager.d(TAG, "mIOName[" + i + "]=" + mIOName[i] + " mIOShortName[" + i + "]=" + mIOShortName[i]);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure, so MyApp always receives the arrays this
                    // activity holds, filled as far as parsing got.
                    MyApp mMyApp = MyApp.newInstance();
                    mMyApp.setmIOName(mIOName);
                    mMyApp.setmIOShortName(mIOShortName);
                    LogManager.d(TAG, "mIOName = " + Arrays.toString(mIOName));
                    LogManager.d(TAG, "mIOShortName = " + Arrays.toString(mIOShortName));
                }
            }
        });
    }

    //获取IO名称
    public String[] getmIOName() {
        // Returns the activity's own array, which the background query in getIOIOStatusInfo may
        // still be filling.
        return mIOName;
    }

    //获取短IO名称
    public String[] getmIOShortName() {
        return mIOShortName;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every tab click first clears the previous tab's highlight, then selects the new tab.
     */
    @Override
    public void onClick(View v) {
        onTabunSelected();
        onTabselected(v);
    }

    /**
     * Clears the selected state of whichever tab mCurrentTableView points to; before the first
     * selection it does nothing.
     */
    public synchronized void onTabunSelected() {
        // Both tab methods are synchronized on the activity, so an unselect and a select cannot
        // interleave.
        View lastView = mCurrentTableView;
        if (lastView != null) {
            switch (lastView.getId()) {
                case R.id.maintenance_relativelayout:
                    maintenanceRelativeLayout.setSelected(false);
                    break;
                case R.id.profile_relativelayout:
                    profileRelativeLayout.setSelected(false);
                    break;
                case R.id.playback_relativelayout:
                    playbackRelativeLayout.setSelected(false);
                    break;
                case R.id.preview_relativelayout:
                    previewRelativeLayout.setSelected(false);
                    break;
                case R.id.params_relativelayout:
                    paramsRelativeLayout.setSelected(false);
                    break;
            }
        }
    }

    /**
     * Switches to the tab for view v. Preference and profile show the shared preferences fragment
     * in the web layer, on page 1 or page 2. Maintenance and playback go into the native layer
     * after a 200 ms delay. Preview opens FullScreenPreviewActivity for request code 1 and swaps
     * no layers. Only these five ids update mCurrentTableView.
     */
    public synchronized void onTabselected(View v) {
        boolean flag = false;
        switch (v.getId()) {
            case R.id.params_relativelayout:
                //系统参数
                mCurrentItem = PREFERENCE;
                paramsRelativeLayout.setSelected(true);
                ((FragmentPreferences) fragments[PREFERENCE]).setWebPage(1, fragments[PREFERENCE].isAdded(), false);
                // The fragment is added to web_container only once and reused on later visits;
                // setWebPage was told just above whether it is already added.
                if (!fragments[PREFERENCE].isAdded()) {
                    // commitAllowingStateLoss can run after onSaveInstanceState, where a plain
                    // commit() would throw IllegalStateException.
                    getSupportFragmentManager().beginTransaction().replace(R.id.web_container, fragments[PREFERENCE]).commitAllowingStateLoss();
                }
                mWebFrameLayout.setVisibility(View.VISIBLE);
                mUnWebFrameLayout.setVisibility(View.GONE);
                flag = true;
                break;
            case R.id.profile_relativelayout:
                //个性化配置
                mCurrentItem = PROFILE;
                profileRelativeLayout.setSelected(true);
                ((FragmentPreferences) fragments[PREFERENCE]).setWebPage(2, fragments[PREFERENCE].isAdded(), false);
                // Profile reuses the preferences fragment; fragments[PROFILE] is null and is not
                // touched.
                if (!fragments[PREFERENCE].isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.web_container, fragments[PREFERENCE]).commit();
                }
                mWebFrameLayout.setVisibility(View.VISIBLE);
                mUnWebFrameLayout.setVisibility(View.GONE);
                flag = true;
                break;
            case R.id.maintenance_relativelayout:
                //运维管理
                mCurrentItem = MAINTENANCE;
                maintenanceRelativeLayout.setSelected(true);
                ((FragmentPreferences) fragments[PREFERENCE]).setWebPage(1, fragments[PREFERENCE].isAdded(), true);
                // The maintenance fragment is kept in fragments and added only if it is not
                // already present.
                if (!fragments[MAINTENANCE].isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.unweb_container, fragments[MAINTENANCE]).commit();
                }
                // The layer swap runs 200 ms after the fragment transaction is committed, so the
                // native layer becomes visible only then.
                mWebFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebFrameLayout.setVisibility(View.GONE);
                        mUnWebFrameLayout.setVisibility(View.VISIBLE);
                    }
                }, 200);
                flag = true;
                break;
            case R.id.playback_relativelayout:
                //视频回放,每次新建fragment
                mCurrentItem = PLAYBACK;
                playbackRelativeLayout.setSelected(true);
                ((FragmentPreferences) fragments[PREFERENCE]).setWebPage(1, fragments[PREFERENCE].isAdded(), true);
                // A new FragmentPlayback is created on every visit, so nothing from an earlier
                // playback visit is carried over.
                getSupportFragmentManager().beginTransaction().replace(R.id.unweb_container, FragmentPlayback.newInstance(null, null)).commit();
                mWebFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebFrameLayout.setVisibility(View.GONE);
                        mUnWebFrameLayout.setVisibility(View.VISIBLE);
                    }
                }, 200);
                flag = true;
                break;
            case R.id.preview_relativelayout:
                //视频预览
                mCurrentItem = PREVIEW;
                previewRelativeLayout.setSelected(true);
                ((FragmentPreferences) fragments[PREFERENCE]).setWebPage(1, fragments[PREFERENCE].isAdded(), true);
                // Preview leaves both layers as they are; onActivityResult with request code 1
                // decides what shows on return.
                Intent intent = new Intent(MainActivity.this, FullScreenPreviewActivity.class);
                intent.putExtra("activeChannel", 0);
                startActivityForResult(intent, 1);
                flag = true;
                break;
        }
        // An unknown view id leaves flag false, so the previous tab stays recorded.
        if (flag) {
            mCurrentTableView = v;
        }
    }

    /**
     * Request code 1 comes back from FullScreenPreviewActivity, started by the preview tab or
     * toPreview, and always lands on the system parameters tab. Request code 3 is forwarded to the
     * playback fragment held in fragments, but only if it is added.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogManager.d(TAG, "onActivityResult(" + requestCode + ")");
        if (requestCode == 1) {
            // Posted to the view's queue, so the tab switch runs on the main thread after the
            // result has been delivered.
            paramsRelativeLayout.post(new Runnable() {
                @Override
                public void run() {
                    // If the preferences fragment is already on web page 1, it is refreshed in
                    // place and the tab state is set by hand. Going through onClick would call
                    // setWebPage again.
                    if (((FragmentPreferences) fragments[PREFERENCE]).mCurrentWebPage == 1) {
                        //当前已是系统参数页面,只刷新
                        MainActivity.this.onTabunSelected();
                        MainActivity.this.mCurrentItem = PREFERENCE;
                        paramsRelativeLayout.setSelected(true);
                        ((FragmentPreferences) fragments[PREFERENCE]).refresh();
                        mWebFrameLayout.setVisibility(View.VISIBLE);
                        mUnWebFrameLayout.setVisibility(View.GONE);

                        // Set by hand because onTabselected, which normally records the tab, is
                        // not called on this path.
                        MainActivity.this.mCurrentTableView = paramsRelativeLayout;
                    } else {
                        //个性化设置的时候进入这里
                        MainActivity.this.onClick(paramsRelativeLayout);
                    }
                }
            });
        } else if (requestCode == 3) {
            //视频回放
            if (fragments[PLAYBACK].isAdded()) {
                ((FragmentPlayback) fragments[PLAYBACK]).setActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Puts the preview fragment into the native container and opens full-screen preview on channel
     * 0 with request code 1; tab selection and layer visibility are left unchanged.
     */
    public void toPreview() {
        getSupportFragmentManager().beginTransaction().replace(R.id.unweb_container, fragments[PREVIEW]).commit();
        Intent intent = new Intent(MainActivity.this, FullScreenPreviewActivity.class);
        intent.putExtra("activeChannel", 0);
        startActivityForResult(intent, 1);
    }

    /**
     * Back never leaves the screen directly; it asks for logout confirmation through
     * backPressed().
     */
    @Override
    public void onBackPressed() {
        LogManager.d(TAG, "onBackPressed()");
        backPressed();
    }

    @Override
    protected void onStart() {
        LogManager.v(TAG, "onStart()");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        LogManager.v(TAG, "onRestart()");
        super.onRestart();
    }

    /**
     * Clears isOnSaved, then completes a Wi-Fi exit that setWifiState had to postpone while state
     * was saved.
     */
    @Override
    protected void onResume() {
        //回复标志
        isOnSaved = false;
        LogManager.v(TAG, "onResume()");
        super.onResume();
        if (isWifiExit) {
            LogcatFileManager.getInstance().writeTxtToFile("MainActivity当isWifiExit=true的时候后返回");
            new ExitAsyncTask().executeOnExecutor(BaseBiz.getMultiExe());
        }
    }

    /**
     * Marking state as saved makes setWifiState postpone its exit and stops the heartbeat monitor
     * from showing its dialog; the current tab is stored for onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogManager.v(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        isOnSaved = true;
        if (outState == null) {
            outState = new Bundle();
        }
        outState.putInt(CURRENT_ITEM, mCurrentItem);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogManager.v(TAG, "onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);

    }


    @Override
    protected void onPause() {
        LogManager.v(TAG, "onPause()");
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogManager.v(TAG, "onStop()");
        super.onStop();
    }

    /**
     * Every finish, including the one from ExitAsyncTask, releases resources right after
     * super.finish().
     */
    @Override
    public void finish() {
        LogManager.v(TAG, "finish()");
        super.finish();
        freeSystemResource();
        LogManager.v(TAG, "finish(void)");
    }

    /**
     * Unregisters only what freeSystemResource has not already released, since a null receiver
     * field means it was unregistered there. Removal of the SDK listener here happens only when
     * the progress receiver is still set.
     */
    @Override
    protected void onDestroy() {
        LogManager.v(TAG, "onDestroy()");
        super.onDestroy();
        MyApp.newInstance().setChneelEnable(0);
        if (mProgressReceiver != null) {
            this.unregisterReceiver(mProgressReceiver);
            mProgressReceiver = null;
            BaseBiz.unregisterIOTCListener(this);
        }
        if (wifiReceiver != null) {
            this.unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
        // Drops all HeartbeatLinkState registrations; this activity's status was first pushed
        // there in onCreate.
        HeartbeatLinkState.newInstance().unregisterAll();
        LogManager.v(TAG, "onDestroy(void)");
    }

    /**
     * Reacts only to network state changes: it reads the detailed state and the SSID, strips one
     * pair of surrounding quotes, and passes both to setWifiState. The other matched actions do
     * nothing.
     */
    private class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.valrivio.mdvr.direct.reconnect.wifi")) {
            } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN);
            } else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                DetailedState state = networkInfo.getDetailedState();
                WifiInfo wifiInfo = (WifiInfo) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                if (wifiInfo != null) {
                    // Example: an SSID reported as Cam wrapped in double quotes has length 5, and
                    // substring(1, 4) gives Cam. An SSID without quotes is passed on unchanged.
                    if (wifiInfo.getSSID().startsWith("\"") && wifiInfo.getSSID().endsWith("\"")) {
                        //去除前后引号
                        LogcatFileManager.getInstance().writeTxtToFile("MainActivity显示wifi状态返回have ssid.startsWith");
                        setWifiState(state, wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1));
                    } else {
                        LogcatFileManager.getInstance().writeTxtToFile("MainActivity显示wifi状态返回 no have ssid.startsWith调用");
                        setWifiState(state, wifiInfo.getSSID());
                    }
                } else {
                    LogcatFileManager.getInstance().writeTxtToFile("MainActivity显示wifi状态返回null调用");
                    // Without WifiInfo the state is still reported, with a null SSID.
                    setWifiState(state, null);
                }
            }
        }
    }

    /**
     * Handles the "taskManager" broadcasts sent by receiveEventStatusInfo. The TaskEntity goes to
     * four static label updaters and to the notification progress, with its error code turned into
     * a string resource through ErrorCode.parseCode.
     */
    private class ProgerssReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogManager.d(TAG, "onReceive(" + intent + ")");

            //接收广播Action来刷新进度
            if (intent.getAction().equals("taskManager")) {
                TaskEntity taskEntity = (TaskEntity) intent.getSerializableExtra("intentTask");
                //设备概要文件
                FragmentMaintenanceFileData.updateLabelStatus(taskEntity);
                //设备概要回放预览
                PlaybackPreviewActivity.updateLabelStatus(taskEntity);
                //设备概要报警回放界面
                FragmentPlaybackAlarm.updateLabelStatus(taskEntity);
                //设备概要报警回放预览
                PlaybackAlarmPreviewActivity.updateLabelStatus(taskEntity);
                //通知栏进度
                NotifyManager.setProgress(
                        taskEntity.getTaskId(),
                        taskEntity.getProgress(),
                        getText(ErrorCode.parseCode(taskEntity.getErrorCode())).toString(),
                        taskEntity.getErrorCode()
                );
            }
        }

    }

    /**
     * wifi状态
     *
     * @param state
     * @param ssid
     */
    public void setWifiState(final DetailedState state, final String ssid) {
        //判断连接状态
        if (state == DetailedState.CONNECTED) {
            LogManager.d(TAG, "setWifiState(CONNECTED)");
            MyApp app = MyApp.newInstance();
            LogManager.d(TAG, "app mac : " + app.getMacAddress() + ", cur mac : " + WifiUitl.getBSSID());
            // Only a CONNECTED state goes further, and only when MyApp holds a MAC that differs
            // from the current BSSID; a null stored MAC or the same device changes nothing.
            if (app.getMacAddress() != null && !app.getMacAddress().equals(WifiUitl.getBSSID())) {
                // On the UI thread, isSaveParam is cleared so freeSystemResource skips the
                // JavaScript page load. If state has been saved, isWifiExit is set for onResume
                // and the method returns.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //连接的不是登录时的设备,已保存状态时在onResume中退出
                        isSaveParam = false;
                        if (isOnSaved) {
                            isWifiExit = true;
                            return;
                        }
                        LogManager.d(TAG, "ExitAsyncTask(CONNECTED)");
                        LogcatFileManager.getInstance().writeTxtToFile("MainActivity显示wifi状态返回setWifiState");

                    }
                });
            }

        }
    }

    /**
     * Shows a logout confirmation. OK sets isSaveParam and runs ExitAsyncTask on BaseBiz's multi
     * executor; cancel only dismisses the dialog.
     */
    public void backPressed() {
        LogManager.d(TAG, "backPressed()");
        final FragmentCommonDialog dialog = new FragmentCommonDialog();
        dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
            @Override
            public void okListener() {
                dialog.dismiss();
                // Set before the exit task runs, because finish() reads it in freeSystemResource.
                isSaveParam = true;

                LogcatFileManager.getInstance().writeTxtToFile("MainActivity从点击返回按钮后返回");
                new ExitAsyncTask().executeOnExecutor(BaseBiz.getMultiExe());
            }

        });
        dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {
            @Override
            public void cancelListener() {
                dialog.dismiss();
            }
        });
        dialog.setTitle(getResources().getString(R.string.logout));
        dialog.setContent(getResources().getString(R.string.confirm_lagout));
        dialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 退出时显示等待对话框,返回登录界面并释放系统资源
     */
    public class ExitAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Shows the exit loading dialog on the UI thread before the background step.
         */
        @Override
        protected void onPreExecute() {
            LogManager.d(TAG, "ExitAsyncTask.onPreExecute()");
            super.onPreExecute();
            waitTaskCompleteBeforeExit();
            LogManager.d(TAG, "ExitAsyncTask.onPreExecute(void)");
        }

        /**
         * Does nothing but log, so onPostExecute follows as soon as the executor runs this step.
         */
        @Override
        protected Void doInBackground(Void... params) {
            LogManager.d(TAG, "ExitAsyncTask.doInBackground()");
            LogManager.d(TAG, "ExitAsyncTask.doInBackground(void)");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            LogManager.d(TAG, "ExitAsyncTask.onPostExecute()");
            super.onPostExecute(result);
            // LoginActivity is started before finish(), and the overridden finish() then calls
            // freeSystemResource.
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            LogManager.d(TAG, "ExitAsyncTask.onPostExecute(void)");
        }
    }

    /**
     * onPreExecute ignores the returned dialog, so nothing in this class dismisses it.
     */
    private FragmentExitLoadingDialog waitTaskCompleteBeforeExit() {
        FragmentExitLoadingDialog dialog = new FragmentExitLoadingDialog();
        dialog.show(getSupportFragmentManager(), TAG);
        return dialog;
    }


    /**
     * 升级进度
     */
    public void showUpgradeLoadingDialog(String info, int max, int code, FragmentUpgradeLoadingDialog.onCancelListener l) {
        LogManager.d(TAG, "showUpgradeLoadingDialog()");
        // Replaces the reference each time, so later progress and error updates reach only the
        // newest dialog.
        mFragmentUpgradeLoadingDialog = FragmentUpgradeLoadingDialog.newInstance(info, max, code);
        mFragmentUpgradeLoadingDialog.setmOnCancelListener(l);
        mFragmentUpgradeLoadingDialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 升级进度,取消按钮不可见
     */
    public void notShowCancelUpgradeLoadingDialog(String info, int max, int code, FragmentUpgradeLoadingDialog.onCancelListener l) {
        LogManager.d(TAG, "showUpgradeLoadingDialog()");
        // Same as showUpgradeLoadingDialog apart from the extra false argument; the cancel
        // listener is still attached.
        mFragmentUpgradeLoadingDialog = FragmentUpgradeLoadingDialog.newInstance(info, max, code, false);
        mFragmentUpgradeLoadingDialog.setmOnCancelListener(l);
        mFragmentUpgradeLoadingDialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Does nothing until one of the two show methods has created a dialog; the same holds for
     * setUpgradeErrorCode.
     */
    public void setUpgradeProgress(int process) {
        if (mFragmentUpgradeLoadingDialog != null) {
            mFragmentUpgradeLoadingDialog.setProgress(process);
        }
    }

    public void setUpgradeErrorCode(int errorcode) {
        if (mFragmentUpgradeLoadingDialog != null) {
            mFragmentUpgradeLoadingDialog.setErrorCode(errorcode);
        }
    }

    /**
     * 页面切换
     */
    public void showPageLoadingDialog() {
        LogManager.d(TAG, "showPageLoadingDialog()");
        if (mPageSwitchProgressBar != null) {
            mPageSwitchProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hidePageLoadingDialog() {
        LogManager.d(TAG, "hidePageLoadingDialog()");
        if (mPageSwitchProgressBar != null) {
            mPageSwitchProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Required by OnFragmentInteractionListener; messages from fragments are ignored.
     */
    @Override
    public void onFragmentInteraction(Object... objects) {
    }

    public int getmConnectStatus() {
        return mConnectStatus;
    }

    public void setmConnectStatus(int mConnectStatus) {
        this.mConnectStatus = mConnectStatus;
    }

    /**
     * Read by freeSystemResource to decide whether the preferences fragment is told to load
     * "/setup/setupSystemId.rsp". The logout OK button sets it; Wi-Fi joining a different device
     * clears it.
     */
    private boolean isSaveParam;
    /**
     * Ten-second heartbeat monitor; while it is alive, further status 3 reports start no new
     * thread.
     */
    Thread thread;

    /**
     * Releases resources in this order: the JavaScript page load when isSaveParam is set (while
     * the preferences fragment still exists), both receivers, the SDK listener, ScheduleService,
     * the static state of the maintenance and playback screens, the bitmap cache and TaskManager's
     * tasks. It then submits the logout, cancels BaseBiz's tasks and removes the notification.
     */
    public void freeSystemResource() {
        if (isSaveParam) {
            //退出的时候保存并且重启
            ((FragmentPreferences) fragments[PREFERENCE]).callJavaScriptToLoadPage("Config", "/setup/setupSystemId.rsp");
        }

        // Each field is set to null after unregistering so onDestroy does not unregister it again;
        // unregistering the same receiver twice throws IllegalArgumentException.
        if (mProgressReceiver != null) {
            this.unregisterReceiver(mProgressReceiver);
            mProgressReceiver = null;
        }
        LogManager.d(TAG, "反注册进度接收器");
        if (wifiReceiver != null) {
            this.unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
        LogManager.d(TAG, "反注册WIFI接收器");
        BaseBiz.unregisterIOTCListener(this);
        LogManager.d(TAG, "反注册SDK监听器");
        Intent intent = new Intent(MainActivity.this, ScheduleService.class);
        stopService(intent);
        LogManager.d(TAG, "取消进度查询服务");
        FragmentMaintenanceStorage.restoreInitState();
        LogManager.d(TAG, "重置设备概要存储信息");
        FragmentMaintenanceFileData.restoreInitState();
        LogManager.d(TAG, "重置实时文件信息");
        PlaybackPreviewActivity.restoreInitState();
        LogManager.d(TAG, "重置设备概要回放预览信息");
        FragmentPlaybackAlarm.restoreInitState();
        LogManager.d(TAG, "重置设备概要报警回放信息");
        FragmentMaintenanceConfig.restoreInitState();
        LogManager.d(TAG, "重置实时配置信息");
        BitmapCache.removeAllBitmap();
        LogManager.d(TAG, "清空视频预览缓存");
        TaskManager.removeAll();
        LogManager.d(TAG, "移除所有查询进度的任务ID");

        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                new LoginBizImpl().logout();
                LogManager.d(TAG, "关闭HANDLE");
            }
        });
        BaseBiz.cancelAllTask();
        LogManager.d(TAG, "取消所有异步执行的任务");
        NotifyManager.removeNotify();
    }

    /**
     * Compares className with the top activity of the first task that getRunningTasks(1) returns;
     * a null context, an empty name or an empty list gives false.
     */
    private boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Of the SDK callbacks, only event status, heartbeat, vehicle info and parameter act; the
     * rest, such as this one, return 0 and do nothing.
     */
    @Override
    public int receivePlaybackInfo(String strFile, int nFrameIndex, String strDateTime) {
        return 0;
    }

    @Override
    public int receiveFrameData(int nLocalHandle, int nUserValue, int nFrameType, int nFrameNo, int nIndex, long utTimeStamp) {
        return 0;
    }

    @Override
    public int receiveAccelerateInfo(AccelInfo struAccel) {
        return 0;
    }

    @Override
    public int receiveIOStatusInfo(IOInfo[] struIO, AccInfo struAccInfo, PluseInfo struPluse) {
        return 0;
    }

    @Override
    public int receiveChnConfigInfo(int nLocalHandle, String arrChnConfig[]) {
        return 0;
    }

    @Override
    public int receiveGPSInfo(SimpleGPSInfo struGPS) {
        return 0;
    }

    /**
     * Merges an SDK progress event into TaskManager's entity for the same id, or into a new entity
     * when none is found, and broadcasts it to ProgerssReceiver. The error code is always
     * overwritten, but progress only rises: with 40 stored, a report of 30 leaves 40 and a report
     * of 55 sets 55.
     */
    @Override
    public int receiveEventStatusInfo(int nEventId, int nCurProgress, int nError) {
        LogManager.d(TAG, "receiveEventStatusInfo(" + nEventId + "," + nCurProgress + "," + nError + ")");
        TaskEntity task = null;
        if ((task = TaskManager.queryProgressByTaskId(nEventId)) == null) {
            task = new TaskEntity(nEventId, nCurProgress, nError);
        } else {
            task.setErrorCode(nError);
            if (nCurProgress > task.getProgress()) {
                task.setProgress(nCurProgress);
            }
        }
        //广播
        Intent intent = new Intent();
        // Must match the action in the filter that mProgressReceiver was registered with in
        // onCreate.
        intent.setAction("taskManager");
        intent.putExtra("intentTask", task);
        sendBroadcast(intent);
        return 0;
    }

    /**
     * Stores every status in mConnectStatus. Statuses 4 and 2 are copied into HeartbeatLinkState
     * at once, status 3 starts the monitor thread unless one is running, and any other value is
     * only stored.
     */
    @Override
    public int receiveHearbeatInfo(int nStatus) {
        LogManager.d(TAG, "receiveHearbeatInfo(" + nStatus + ")");
        mConnectStatus = nStatus;
        if (mConnectStatus == 4) {
            HeartbeatLinkState.newInstance().setmConnectStatus(4);
            return 0;
        } else if (mConnectStatus == 2) {
            HeartbeatLinkState.newInstance().setmConnectStatus(2);
            return 0;
        } else if (mConnectStatus == 3) {
            if (thread != null && thread.isAlive()) {
                return 0;
            }
            // Waits ten seconds; if the status is still not 2, it posts a second check 200 ms
            // later to the view's queue. The disconnect handling runs only when the status is
            // still not 2 at both checks.
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt only cuts the wait short; the check below still runs.
                        Thread.sleep(1000 * 10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    LogManager.d(TAG, "休眠10秒后判断是否连接上");
                    if (mConnectStatus != 2) {
                        mCurrentTableView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mConnectStatus != 2) {
                                    //通知界面显示断线
                                    //判断当前前台界面
                                    boolean running = isForeground(MainActivity.this, "com.valrivio.mdvr.direct.MainActivity");
                                    // The dialog appears only when MainActivity is the top
                                    // activity and state has not been saved. When another activity
                                    // is on top, HeartbeatLinkState just records status 3, and
                                    // when state is saved nothing happens.
                                    if (running) {
                                        //前台运行
                                        LogManager.d(TAG, "前台运行的是mainactivity");
                                        if (!isOnSaved) {
                                            LogManager.d(TAG, "前台运行的是mainactivity，显示断网提示");
                                            HeartbeatLinkState.newInstance().showDisLinkedDialog(MyApp.newInstance().getContextObject(), getSupportFragmentManager());
                                        }
                                    } else {
                                        //不在前台时只更新连接状态
                                        HeartbeatLinkState.newInstance().setmConnectStatus(3);
                                    }
                                }
                            }
                        }, 200);
                    }
                }
            });
            thread.start();
        }
        return 0;
    }

    @Override
    public int receiveSessionInfo(int nLocalHandle, int nOption, String strSessionId) {
        return 0;
    }

    @Override
    public int receiveSensorInfo(SensorInfo struSensor) {
        return 0;
    }

    @Override
    public int receivePBInfo(PBInfo struPB) {
        return 0;
    }

    @Override
    public int receiveTransData(byte[] data, int length) {
        return 0;
    }

    @Override
    public int receiveBlackBoxGpsFrame(int nFrameId, BlackBoxGpsFrame[] data) {
        return 0;
    }

    @Override
    public int receiveBlackBoxAlarmFrame(int nFrameId, BlackBoxAlarmFrame[] data) {
        return 0;
    }

    @Override
    public int receiveBlackBoxAccelFrame(int nFrameId, BlackBoxAccelFrame[] data) {
        return 0;
    }

    @Override
    public int receiveBlackBoxStateFrame(int nFrameId, BlackBoxStateFrame[] data) {
        return 0;
    }

    @Override
    public int receiveStateInfo(StateInfo struState) {
        return 0;
    }

    @Override
    public int receiveVehicleInfo(VehicleInfo struVehicleInfo) {
        // Copies the CN and VN fields into MyApp.
        MyApp.newInstance().setCompanyName(struVehicleInfo.CN);
        MyApp.newInstance().setVehicleNumber(struVehicleInfo.VN);
        return 0;
    }

    @Override
    public int receiveX6Info(X6Info struX6) {
        return 0;
    }

    @Override
    public int receiveOBDInfo(OBDInfo struOB) {
        return 0;
    }

    @Override
    public int receivePunchCardInfo(PunchCardInfo struPunchCard) {
        return 0;
    }

    /**
     * Handles only the "SENDRECORDSTATUS" parameter: its JSON is parsed with Gson into a
     * RecordStatusEntity and stored in MyApp on the UI thread. The callback returns 0 right away
     * without waiting for that work.
     */
    @Override
    public int receiveParameter(String szParamName, String szParamData) {
        // 线程已经丢到前台界面，返回0
        if (szParamName.compareTo("SENDRECORDSTATUS") == 0) {
            // Copied into a final local so the Runnable can capture it.
            final String value = szParamData;
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    RecordStatusEntity entity = gson.fromJson(value, RecordStatusEntity.class);
                    MyApp.newInstance().setRecordStatusEntity(entity);
                }
            });
        }
        return 0;
    }
}
