/*
 * Shows a device list handed in by the caller. From it the user can open the login form for one
 * device, restart the auto search, or open the system WiFi settings. The list and the mDVR flag
 * arrive as arguments and are read back from saved state when the fragment is re-created. For mDVR
 * devices, a WiFi receiver registered in onResume and unregistered in onPause copies a matching
 * scan result's signal level into the first entry. WorkAsyncTask builds a filtered, gateway-unique
 * list from DeviceListSearch and, on completion, replaces the adapter's data unless the fragment
 * has detached.
 */
package com.valrivio.mdvr.direct.fragment.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.device.discovery.Device;
import com.valrivio.mdvr.direct.DeviceListSearch;
import com.valrivio.mdvr.direct.LoginActivity;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.adapter.LoginDeviceListAdapter;
import com.valrivio.mdvr.direct.entity.LoginDeviceEntity;
import com.valrivio.mdvr.direct.util.WifiUitl;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Automatically search the list and show to the user.
 *
 * A simple {@link Fragment} subclass.
 */
public class FragmentLoginAutoList extends Fragment {
    private static final boolean DEBUG = true;

    private static final String TAG = "FragmentLoginList";

    private static final String WIFI_LIST_RESULT = "wifiListResult";

    private static final String PARAM_MDVRDEV = "ismdvrdev";

    private boolean isMDVRDev = false;

    /**
     * LoginDeviceListAdapter.
     */
    private LoginDeviceListAdapter mLoginDeviceListAdapter;

    /**
     * List of mDVR client.
     */
    private List<LoginDeviceEntity> mLoginDeviceList;

    private WorkAsyncTask mWorkAsyncTask;

    private BroadcastReceiver mWifiBroadcastReceiver;

    private IntentFilter mWifiIntentFilter;

    private Timer mTimer;
    /**
     * Set in onDetach and checked in onPostExecute, so a search that finishes after detach does
     * not touch the adapter.
     */
    private boolean isDetach = false;

    public FragmentLoginAutoList() {
        // Required empty public constructor
    }


    /**
     * The list is cast to Serializable for the Bundle, so callers must pass a List implementation
     * that is Serializable, such as ArrayList, and it must not be null because onCreate iterates
     * it.
     */
    public static FragmentLoginAutoList newInstance(List<LoginDeviceEntity> list,boolean isMdvrDev) {
        FragmentLoginAutoList fragment = new FragmentLoginAutoList();
        Bundle args = new Bundle();
        args.putSerializable(WIFI_LIST_RESULT, (Serializable) list);
        args.putBoolean(PARAM_MDVRDEV, isMdvrDev);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogManager.v(TAG, "onCreate("+savedInstanceState+")");
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            mLoginDeviceList = (List<LoginDeviceEntity>) getArguments().getSerializable(WIFI_LIST_RESULT);
            isMDVRDev = getArguments().getBoolean(PARAM_MDVRDEV);

            for(LoginDeviceEntity config: mLoginDeviceList) {
                LogManager.v(TAG, "ssid: " + config.getSsid() + ", type: " + config.getType() + ", level: " + config.getLevel());
            }
        }

        // Saved state is read after the arguments, so on re-creation the last displayed list,
        // which may be a search result, wins over the original one.
        if (savedInstanceState != null) {
            mLoginDeviceList = (List<LoginDeviceEntity>) savedInstanceState.getSerializable(WIFI_LIST_RESULT);
            isMDVRDev = savedInstanceState.getBoolean(PARAM_MDVRDEV);
        }

        // The receiver and filter exist only for mDVR devices; onResume and onPause test the same
        // flag, so they never register or unregister a null receiver.
        if(isMDVRDev) {
            initWifiBroadcast();
        }
    }

    private void initWifiBroadcast() {
        mWifiBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                LogManager.d(TAG, "action=" + action);
                // The filter also delivers WIFI_STATE_CHANGED and RSSI_CHANGED, but only scan
                // results lead to any work.
                if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    List<ScanResult> scanResults = WifiUitl.getScanResults();
                    if(scanResults != null) {
                        for (ScanResult scanResult : scanResults) {
                            if (!scanResult.SSID.isEmpty()) {

                                LogManager.d(TAG, "ssid=" + scanResult.SSID);
                                // Only the first list entry is matched; the scan stops at the
                                // first result with the same SSID, and the list must not be empty
                                // here.
                                if(mLoginDeviceList.get(0).getSsid().equals(scanResult.SSID)) {
                                    mLoginDeviceList.get(0).setLevel(scanResult.level);
                                   break;
                                }
                            }
                        }
                    }
                    // Refreshes even when no SSID matched, so the adapter redraws after every
                    // scan.
                    mLoginDeviceListAdapter.notifyDataSetChanged();

                }
            }
        };

        // Intent filter for the WiFi broadcast receiver.
        mWifiIntentFilter = new IntentFilter();
        mWifiIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mWifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mWifiIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogManager.v(TAG, "onCreateView("+savedInstanceState+")");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.login_list, container, false);

        ListView listView = (ListView) view.findViewById(R.id.wifi_list_view);
        // The adapter starts with the list read in onCreate; onPostExecute later swaps in new data
        // through setDeviceList.
        mLoginDeviceListAdapter = new LoginDeviceListAdapter(mLoginDeviceList, LayoutInflater.from(getActivity()), getActivity());
        listView.setAdapter(mLoginDeviceListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(getActivity() instanceof LoginActivity) {
                    // The row view's tag holds the entity for that row. The login form replaces
                    // this screen in the activity's container, and only when the host is
                    // LoginActivity.
                    LoginDeviceEntity loginDeviceEntity = (LoginDeviceEntity) view.getTag();
                    ((LoginActivity)getActivity()).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, FragmentLoginDevice2.newInstance(loginDeviceEntity, isMDVRDev, true))
                            .commit();

                }
            }
        });

        Button refreshButton = (Button) view.findViewById(R.id.refresh_btn);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this list inside the parent's login_container with a new auto search,
                // but only when the parent is FragmentLogin.
                if(getParentFragment() instanceof FragmentLogin) {

                    ((FragmentLogin)getParentFragment()).getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.login_container, FragmentLoginAutoSearch.newInstance(isMDVRDev))
                            .commit();
                }
            }
        });

        Button WLANButton = (Button) view.findViewById(R.id.wlan_btn);
        WLANButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
            }
        });

        RelativeLayout wlanRelativeLayout = (RelativeLayout) view.findViewById(R.id.wlan_relativelayout);
        // The WLAN row is always hidden, so its settings button is not visible to the user.
        wlanRelativeLayout.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogManager.v(TAG, "onAttach()");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogManager.v(TAG, "onResume()");
        if(isMDVRDev) {
            getActivity().registerReceiver(mWifiBroadcastReceiver, mWifiIntentFilter);
        }
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogManager.v(TAG, "onPause()");
        if(isMDVRDev) {
            getActivity().unregisterReceiver(mWifiBroadcastReceiver);
        }

        stopTimer();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        LogManager.v(TAG, "onViewStateRestored("+savedInstanceState+")");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogManager.v(TAG, "onSaveInstanceState("+outState+")");
        if (outState == null) {
            outState = new Bundle();
        }
        // Saves the current list, not the original argument, so a search result survives
        // re-creation.
        outState.putSerializable(WIFI_LIST_RESULT, (Serializable) mLoginDeviceList);
        outState.putBoolean(PARAM_MDVRDEV, isMDVRDev);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogManager.v(TAG, "onDetach()");
        this.isDetach = true;
    }

    private void stopTimer() {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void startTimer() {
    }

    /**
     * Runs a device search off the main thread and returns entities ready for login.
     */
    public class WorkAsyncTask extends AsyncTask<Void, Void, List<LoginDeviceEntity>> {
        private  List<LoginDeviceEntity> resultList = new ArrayList<>();
        public WorkAsyncTask() {
        }
        @Override
        protected List<LoginDeviceEntity> doInBackground(Void... params) {
            LogManager.d(TAG, "doInBackground()");

            DeviceListSearch deviceSearchMgr = DeviceListSearch.getInstance();
            // Wait until any running search has finished.
            while(deviceSearchMgr.isSearch()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            deviceSearchMgr.setSearch(true);
            Device[] devlist = deviceSearchMgr.getDeviceList() ;
            if(devlist != null){
                for (Device device : devlist) {
                    // A device is kept only with a non-blank car number and a non-empty wired
                    // address.
                    if (device.CarNum != null && !TextUtils.isEmpty(device.CarNum.trim())) {

                        if (TextUtils.isEmpty(device.wiredNetwork.Address)) continue;
                        LogManager.d(TAG, "device.CarNum is " + device.CarNum);
                        LoginDeviceEntity entity = new LoginDeviceEntity();
                        entity.setDeviceName(device.CarNum);
                        // The SSID and capabilities come from the current WiFi connection, so
                        // every entry in one result carries the same values; the username is
                        // always "admin".
                        entity.setSsid(WifiUitl.getSSID());
                        entity.setType(0);
                        entity.setUsername("admin");
                        entity.setCapabilities(WifiUitl.getCapabilities());
                        entity.setGateway(device.wiredNetwork.Address);
                        // Both a null password and the literal text "null" become an empty
                        // password.
                        if (device.Password == null || "null".equals(device.Password)) {
                            entity.setPassword("");
                        } else {
                            entity.setPassword(device.Password);
                        }

                        if (TextUtils.isEmpty(entity.getGateway()) || "0.0.0.0".equals(entity.getGateway())
                                ) continue;
                        // The port is stored as text; ConfigViewModel.login parses it back with
                        // Integer.valueOf.
                        entity.setPort(String.valueOf(device.nMediaPort));
                        entity.setWebPort(String.valueOf(device.nWebPort));

                        // Skip devices whose gateway is already in the result list.
                        boolean addToResult = true;
                        for (LoginDeviceEntity entity1 : resultList) {
                            if (entity1.getGateway().equals(entity.getGateway())) {
                                addToResult = false;
                                break;
                            }
                        }
                        if (addToResult) {
                            resultList.add(entity);
                        }
                    }
                }
            }

            deviceSearchMgr.setSearch(false);

            LogManager.d(TAG, "doInBackground(void)");
            return resultList;

        }


        @Override
        protected void onPostExecute(List<LoginDeviceEntity> resultList) {
            LogManager.d(TAG, "onPostExecute()");

            super.onPostExecute(resultList);
            if(isDetach) return;
            // An empty or null result leaves the list on screen unchanged.
            if(resultList == null || resultList.size() == 0) {
                return;
            }
            // this.resultList is the same object doInBackground returned, so it has the same
            // entries as the parameter.
            for(LoginDeviceEntity entity : this.resultList) {
                LogManager.d(TAG, "devName:" + entity.getDeviceName());
            }
            // Also replacing the field means saved state and the WiFi receiver work on the new
            // list.
            mLoginDeviceList = this.resultList;
            mLoginDeviceListAdapter.setDeviceList(mLoginDeviceList);
            mLoginDeviceListAdapter.notifyDataSetChanged();
            LogManager.d(TAG, "onPostExecute(void)");
        }
    }
}
