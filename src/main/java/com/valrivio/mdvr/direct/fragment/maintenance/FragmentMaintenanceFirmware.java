/*
 * Shows the connected device's firmware version and runs the firmware upgrade, with its progress
 * and errors passed to MainActivity. onCreateView starts an AsyncTask that fills the version
 * label. The upgrade icon opens a confirm dialog, and OK queues two jobs on BaseBiz's shared
 * executor: a FutureTask that asks the device to upgrade, and a runnable that polls it. The poller
 * posts progress to the main-thread Handler and stops when the shared flag bupdateProgress turns
 * false. A broadcast receiver registered in onCreate and removed in onDestroy reports task error
 * codes through the same Handler path.
 */
package com.valrivio.mdvr.direct.fragment.maintenance;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivio.mdvr.direct.MainActivity;
import com.valrivio.mdvr.direct.MyApp;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.biz.IProfilebiz;
import com.valrivio.mdvr.direct.biz.ProfileImpl;
import com.valrivio.mdvr.direct.entity.DeviceVersionInfoEntity;
import com.valrivio.mdvr.direct.entity.TaskEntity;
import com.valrivio.mdvr.direct.fragment.FragmentCommonDialog;
import com.valrivio.mdvr.direct.util.TaskManager;
import com.valrivio.mdvr.direct.util.WifiUitl;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FragmentMaintenanceFirmware extends Fragment implements View.OnClickListener {
    /**
     * The constant slots below are read in onCreate, onClick and upgradeFirmware.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "FragmentMaintenanceFirmware";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String CURRENT_ITEM = "currentItem";
    private static final int FIRMWARE = 0;


    private String mParam1;
    private String mParam2;


    private TextView mFirmwareVersionTextView;
    private ImageView mFirmwareVersionUpgradeImageView;
    private ImageView mIPCUpgradeImageView;
    private Fragment mParentFragment;
    private DeviceVersionInfoEntity mDeviceVersionInfoEntity;
    private final IProfilebiz profilebiz = new ProfileImpl();
    /**
     * Static, so one query task is shared by every instance of this fragment; onDestroyView
     * cancels it and clears the reference.
     */
    private static QueryVersionInfoAsyncTask mQueryVersionInfoAsyncTask;
    private int mCurrentUpgradeItem;
    /**
     * Static and set only between onAttach and onDetach; it is null outside that window.
     */
    private static Context mContext;

    private Handler mHandler = new Handler();
    FutureTask<Integer> futureTask;
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Shared across threads: the upgrade callable and the poller set it true, and the poller and
     * ShowUpgradeErrorCodeRunnable set it false. While it is true the polling loop keeps running.
     */
    boolean bupdateProgress = true;
    /**
     * Written only by reconnectWifi and its network callback.
     */
    boolean isConnected = false;

    ProgerssReceiver mProgerssReceiver = new ProgerssReceiver();

    public FragmentMaintenanceFirmware() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentMaintenanceFirmware.
     */
    public static FragmentMaintenanceFirmware newInstance(String param1, String param2) {
        // The arguments travel in a Bundle, so they can be read again in onCreate when the system
        // recreates the fragment.
        FragmentMaintenanceFirmware fragment = new FragmentMaintenanceFirmware();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // cannot reach it. Older versions instead accept only senders that hold
        // TaskManager.PERMISSION.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(mProgerssReceiver, new IntentFilter("taskManager"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mProgerssReceiver,new IntentFilter("taskManager"), TaskManager.PERMISSION, null);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.device_maintenance_firmware, container, false);

        mFirmwareVersionTextView = (TextView) rootView.findViewById(R.id.maintenance_firmware_version_textview);
        mFirmwareVersionUpgradeImageView = (ImageView) rootView.findViewById(R.id.maintenance_firmware_version_upgrade_imageview);
        mFirmwareVersionUpgradeImageView.setOnClickListener(this);

        // The task runs on BaseBiz's multi executor rather than the default serial AsyncTask
        // executor, so other AsyncTasks in the app do not queue it.
        mQueryVersionInfoAsyncTask = new QueryVersionInfoAsyncTask();
        mQueryVersionInfoAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());

        // 外部 IPC
        mIPCUpgradeImageView = (ImageView) rootView.findViewById(R.id.maintenance_ipc_version_upgrade_imageview);
        mIPCUpgradeImageView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.maintenance_firmware_version_upgrade_imageview:
                upgradeFirmware();
                break;
            case R.id.maintenance_ipc_version_upgrade_imageview:
                // 升级 IPC
                FragmentIPCUpgradeDialog dialogFragment = new FragmentIPCUpgradeDialog();
                dialogFragment.show(getActivity().getSupportFragmentManager(), TAG);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate. Both calls use getActivity(), so they assume the
        // fragment is still attached at these points.
        getActivity().unregisterReceiver(mProgerssReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling with interrupt stops onPostExecute from writing to a text view that has
        // already been destroyed.
        if (mQueryVersionInfoAsyncTask != null) {
            mQueryVersionInfoAsyncTask.cancel(true);
            mQueryVersionInfoAsyncTask = null;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    public void setParentFragment(Fragment parentFragment) {
        mParentFragment = parentFragment;
    }

    public void upgradeFirmware() {
        //Dialog Fragment Alert Dialog
        final FragmentCommonDialog dialog = FragmentCommonDialog.newInstance(getResources().getString(R.string.ok), getResources().getString(R.string.cancel));
        dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
            @Override
            public void okListener() {
                // Any earlier upgrade future is cancelled before a new one replaces it. Only the
                // newest future is kept in the field.
                if (futureTask != null) {
                    futureTask.cancel(true);
                }
                futureTask = new FutureTask<Integer>(new UpgradeFirmwareCallable(FIRMWARE));
                // The order matters. The upgrade future is queued first, and the poller is handed
                // that same future so it can wait on it.
                BaseBiz.executeMulti(futureTask);
                BaseBiz.executeMulti(new MockUpgradeScheduleRunnable(futureTask, FIRMWARE));
            }
        });
        dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {
            @Override
            public void cancelListener() {
                dialog.dismiss();
            }
        });
        dialog.setTitle(getResources().getString(R.string.firmware_version));
        dialog.setContent(getResources().getString(R.string.upgrade_message));
        dialog.show(getChildFragmentManager(), TAG);
    }

    /**
     * Starts the firmware upgrade on the device and returns its result code.
     */
    private class UpgradeFirmwareCallable implements Callable<Integer> {

        /**
         * Records the item in the fragment field mCurrentUpgradeItem rather than in the callable.
         */
        public UpgradeFirmwareCallable(int currentItem) {
            mCurrentUpgradeItem = currentItem;
        }

        @Override
        public Integer call() throws Exception {
            // A one-element array serves as an output parameter; upgradeVersion fills taskId[0],
            // and that id is only logged.
            int[] taskId = new int[1];
            int result = 0;
            result = profilebiz.upgradeVersion(taskId);
            LogManager.d(TAG, "taskId:" + taskId[0] + ",upgrade version");
            // Set back to true after the device call returns, so the poller keeps looping once the
            // result is known.
            bupdateProgress = true;
            return result;
        }
    }

    /**
     * 模拟升级进度
     */
    private class MockUpgradeScheduleRunnable implements Runnable {
        private FutureTask<Integer> mFutureTask;
        private int mItem;

        public MockUpgradeScheduleRunnable(FutureTask<Integer> futureTask, int item) {
            mFutureTask = futureTask;
            mItem = item;
            bupdateProgress = true;
        }

        @Override
        public void run() {
            if (null != getActivity()) {
                ((MainActivity) getActivity()).showUpgradeLoadingDialog("Upgrading...", 1, getResources().getColor(R.color.text_default_color), new FragmentUpgradeLoadingDialog.onCancelListener() {
                    @Override
                    public void cancelListener(FragmentUpgradeLoadingDialog.onWaitCancelListener onCancelListener) {
                        onCancelListener.waitCancelListener();
                    }
                });
            }
            // bPoweron switches the loop from its first phase to its second. In the first, it
            // waits on the upgrade future; in the second, after a zero result, it sleeps one
            // second per pass until MainActivity reports connect status 2.
            boolean bPoweron = false;
            int count = 0;
            while (bupdateProgress)
            {
                int result = 0;
                // The loop makes 240 ticks that map to percent. For example, count 60 gives 25,
                // count 120 gives 50, and count 240 gives 100.
                int progress = count * 100 / 240 ;
                LogManager.d(TAG,"upgrade firmware progress : " + progress);
                mHandler.post(new ShowUpgradeScheduleRunnable(progress));
                // Progress 100 is posted before this check, so the final pass both shows 100
                // percent and ends the loop.
                if (count != 240)
                {
                    try {
                        if (!bPoweron) {
                            // The wait is at most 10 seconds per pass. A TimeoutException is
                            // caught below and count still advances, so a slow device still moves
                            // the bar.
                            result = mFutureTask.get(10, TimeUnit.SECONDS);
                            LogManager.d(TAG, "upgrade firmware result 1 :" + result);
                        }
                        else
                        {
                            // Status 2 from MainActivity ends the upgrade early. Progress 100 is
                            // posted, which also clears the error code in MainActivity.
                            if (getActivity() != null && ((MainActivity) getActivity()).getmConnectStatus() == 2) {
                                if (mFutureTask != null) {
                                    mFutureTask.cancel(true);
                                    mFutureTask = null;
                                }
                                mHandler.post(new ShowUpgradeScheduleRunnable(100));
                                bupdateProgress = false;
                                break;
                            }
                            TimeUnit.SECONDS.sleep(1);
                            result = 0;
                            LogManager.d(TAG, "upgrade firmware result 2 :" + result);
                        }

                        if (result == 0)
                        {
                            LogManager.d(TAG, "upgrade firmware result 3 :" + result);
                            // Status 3 is set only on the first zero result, when the loop leaves
                            // the waiting phase.
                            if (!bPoweron) {
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).setmConnectStatus(3);
                                }
                            }
                            bPoweron = true;
                        }
                        else
                        {
                            // Any non-zero result from the device is final. The error code is
                            // shown, the future is cancelled, and polling ends.
                            bupdateProgress = false;
                            LogManager.d(TAG,"upgrade firmware result 4 :" + result );
                            mHandler.post(new ShowUpgradeErrorCodeRunnable(result));

                            if (mFutureTask != null) {
                                mFutureTask.cancel(true);
                                mFutureTask = null;
                            }
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (TimeoutException e) {
                        e.printStackTrace();
                    }
                    // Every pass through the try block advances count, including passes that
                    // throw, so the loop always ends within 240 passes.
                    count += 1;
                }
                else
                {
                    // Reached when count hits 240; the future is dropped.
                    if (mFutureTask != null) {
                        mFutureTask.cancel(true);
                        mFutureTask = null;
                    }
                    break;
                }
            }
        }
    }


    /**
     * 显示升级进度条
     */
    private class ShowUpgradeScheduleRunnable implements Runnable {
        private int mProgress;

        public ShowUpgradeScheduleRunnable(int progress) {
            mProgress = progress;
        }

        @Override
        public void run() {
            // It runs on the main thread through mHandler. It does nothing if the fragment has
            // been detached, since getActivity() is then null.
            if (null != getActivity()) {
                ((MainActivity) getActivity()).setUpgradeProgress(mProgress);
                // Reaching 100 clears MainActivity's error code by setting it to 0.
                if (mProgress >= 100)
                {
                    ((MainActivity) getActivity()).setUpgradeErrorCode(0);
                }
            }
        }
    }

    /**
     * 显示升级错误
     */
    private class ShowUpgradeErrorCodeRunnable implements Runnable {
        private int mResult;

        public ShowUpgradeErrorCodeRunnable(int result) {
            mResult = result;
        }

        @Override
        public void run() {
            if (null != getActivity()) {
                // Clearing the flag here stops the polling loop on its next check. Errors that
                // arrive through the broadcast receiver end a running upgrade this way too.
                bupdateProgress = false;
                ((MainActivity) getActivity()).setUpgradeErrorCode(mResult);
            }
        }
    }

    /**
     * Queries the device version info and shows it.
     */
    private class QueryVersionInfoAsyncTask extends AsyncTask<Void, Void, DeviceVersionInfoEntity> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(DeviceVersionInfoEntity deviceVersionInfoEntity) {
            super.onPostExecute(deviceVersionInfoEntity);
            // Falls back to no_value when the entity or its nested version info is null. The log
            // shows getAppVersion, while the label shows getManVersion.
            if ((deviceVersionInfoEntity != null) && (deviceVersionInfoEntity.getVersionInfoEntity() != null)) {
                LogManager.d(TAG, "FirmwareVersion is " + deviceVersionInfoEntity.getVersionInfoEntity().getAppVersion());
                mFirmwareVersionTextView.setText(getResources().getString(R.string.maintenance_current_version)  + "  " + deviceVersionInfoEntity.getVersionInfoEntity().getManVersion());
            } else {
                LogManager.d(TAG, "FirmwareVersion is null");
                mFirmwareVersionTextView.setText(R.string.no_value);
            }
        }

        @Override
        protected DeviceVersionInfoEntity doInBackground(Void... params) {
            // The result is also kept in mDeviceVersionInfoEntity, besides being returned to
            // onPostExecute.
            mDeviceVersionInfoEntity = profilebiz.queryVersionInfo();
            return mDeviceVersionInfoEntity;
        }
    }

    private class ProgerssReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already limits it. A broadcast
            // without a TaskEntity extra is ignored.
            if ("taskManager".equals(intent.getAction())) {
                TaskEntity intentTask = (TaskEntity) intent.getSerializableExtra("intentTask");
                if (intentTask == null) {
                    return;
                }

                //show upgrade failure
                mHandler.post(new ShowUpgradeErrorCodeRunnable(intentTask.getErrorCode()));

            }
        }
    }


    /**
     * Rejoins the Wi-Fi access point saved in MyApp and records the outcome in isConnected. If the
     * SSID or capabilities are missing, it marks the connection as down.
     */
    private void reconnectWifi() {

        String essid = MyApp.newInstance().getEssid();
        String cabilities = MyApp.newInstance().getCapabilities();
        String password = MyApp.newInstance().getWifipassword();

        if (essid != null && cabilities != null)
        {
            // If the saved access point is not visible, it disconnects instead of trying, and
            // returns early.
            if (WifiUitl.isWifiApExist(essid) == false)
            {
                WifiUitl.disconnect();
                isConnected = false;
                return;
            }
            // From API 29 the app asks ConnectivityManager for the network through a
            // WifiNetworkSpecifier. Older versions connect through WifiUitl.connectToSsid.
            if (Build.VERSION.SDK_INT >= 29) {
                // A low-latency Wi-Fi lock is taken before the request is made.
                WifiManager.WifiLock wifiLock = WifiUitl.getmWifiManager().createWifiLock(
                        WifiManager.WIFI_MODE_FULL_LOW_LATENCY, "lock");
                wifiLock.acquire();

                WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder()
                        .setSsid(essid)
                        .setWpa2Passphrase(password)
                        .build();

                // INTERNET is removed from the required capabilities, so an access point with no
                // internet access still satisfies the request.
                NetworkRequest networkRequest = (new NetworkRequest.Builder())
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                        .setNetworkSpecifier(wifiNetworkSpecifier)
                        .build();


                final ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // The callback updates isConnected asynchronously, so the flag is not yet set when
                // reconnectWifi returns.
                connectivityManager.requestNetwork(networkRequest, new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        isConnected = false;
                    }

                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);


                        if (Build.VERSION.SDK_INT >= 23) {
                            // Binding the process makes the app's later sockets use this Wi-Fi
                            // network, even when another network is the system default.
                            connectivityManager.bindProcessToNetwork(network);
                        } else {
                            ConnectivityManager.setProcessDefaultNetwork(network);
                        }
                        isConnected = true;
                    }
                });
            }
            else
            {
                // On this path isConnected is set only when the connection succeeds. A failure
                // leaves the previous value in place.
                if (WifiUitl.connectToSsid(essid, password, cabilities) == true)
                {
                    isConnected = true;
                }
            }
        }
        else
        {
            isConnected = false;
        }


    }


}
