/*
 * Runs a background device search each time the fragment resumes and, if it finds anything, swaps
 * the parent login fragment's container to a list of the results. On resume the search animation
 * starts and a fresh WorkAsyncTask replaces any running one on BaseBiz's shared executor.
 * Detaching cancels the task and sets isDetach so that late results are dropped. The task either
 * probes the Wi-Fi gateway with a TCP connect and builds one entry from the current SSID, or waits
 * for the shared DeviceListSearch to be free and converts its discovered devices into
 * LoginDeviceEntity items. isMDVRDev flows from the arguments through the probe into the list
 * fragment.
 */
package com.valrivio.mdvr.direct.fragment.login;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.device.discovery.Device;
import com.valrivio.mdvr.direct.DeviceListSearch;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.entity.LoginDeviceEntity;
import com.valrivio.mdvr.direct.util.WifiUitl;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;
import com.valrivio.mdvr.direct.view.WifiSearchView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * search device and display the found devices in a list
 */
public class FragmentLoginAutoSearch extends Fragment {

    private static final String TAG = "FragmentLoginSearch";
    private static final boolean DEBUG = true;
    private static final String PARAM_MDVRDEV = "ismdvrdev";

    private WifiSearchView mWifiSearchView;
    private WorkAsyncTask mWorkAsyncTask;

    /**
     * Set from arguments in onCreate, but the background task may also switch it to true or false
     * after probing the gateway, and that final value is passed on to FragmentLoginAutoList.
     */
    private boolean isMDVRDev = false;
    /**
     * Set only in onDetach and read by onPostExecute, so a task that finishes after detachment
     * does no fragment transaction.
     */
    private boolean isDetach = false;

    /**
     * The flag travels through the arguments Bundle, so it is read back in onCreate rather than
     * kept in a field set here.
     */
    public static FragmentLoginAutoSearch newInstance(boolean isMDVRDev) {
        FragmentLoginAutoSearch fragment = new FragmentLoginAutoSearch();
        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAM_MDVRDEV, isMDVRDev);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.v(TAG, "onCreate()");

        if (getArguments() != null) {
            isMDVRDev = getArguments().getBoolean(PARAM_MDVRDEV);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogManager.v(TAG, "onCreateView()");
        View parent = inflater.inflate(R.layout.wifi_search, container, false);
        mWifiSearchView = (WifiSearchView) parent.findViewById(R.id.wifi_search_iv);

        return parent;
    }

    @Override
    public void onAttach(Activity activity) {
        LogManager.v(TAG, "onAttach()");
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        LogManager.v(TAG, "onResume()");
        super.onResume();

        if (mWifiSearchView != null) {
            mWifiSearchView.startAnimation();
        }

        // Cancelling with interrupt stops a previous search from a earlier resume, so at most one
        // task is referenced at a time and each resume restarts the search.
        if (mWorkAsyncTask != null) {
            mWorkAsyncTask.cancel(true);
            mWorkAsyncTask = null;
        }

        mWorkAsyncTask = new WorkAsyncTask();
        mWorkAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());

    }

    @Override
    public void onPause() {
        LogManager.v(TAG, "onPause()");
        super.onPause();
        if (mWifiSearchView != null) {
            mWifiSearchView.stopAnimation();
        }
    }


    /**
     * Cancelling here plus the isDetach flag covers both a task still running and one whose
     * onPostExecute is already queued.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mWorkAsyncTask != null) {
            mWorkAsyncTask.cancel(true);
            mWorkAsyncTask = null;
        }
        isDetach = true;
    }

    public class WorkAsyncTask extends AsyncTask<Void, Void, List<LoginDeviceEntity>> {

        /**
         * Per-task accumulator; a new task per resume means results never carry over between
         * searches.
         */
        private List<LoginDeviceEntity> resultList = new ArrayList<>();

        @Override
        protected List<LoginDeviceEntity> doInBackground(Void... params) {
            if (DEBUG) {
                LogManager.d(TAG, "doInBackground()");
            }

            // The gateway probe runs only while the flag is false, so a fragment created with
            // isMDVRDev true skips it.
            if (DEBUG) {
                if (!isMDVRDev) {
                    // Assumed true before connecting; any IOException, including the 500 ms
                    // timeout on port 9006 of the gateway, resets it to false, so only a
                    // successful connect keeps it.
                    isMDVRDev = true;
                    Socket socket = new Socket();
                    try {
                        socket.connect(new InetSocketAddress(InetAddress.getByName(WifiUitl.getGateway()), 9006), 500);
                    } catch (IOException e) {
                        isMDVRDev = false;
                        LogManager.d(TAG, "socket connect excption");
                        e.printStackTrace();
                    } finally {
                        LogManager.d(TAG, "socket connect finish");
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (isMDVRDev) {
                if (DEBUG) {
                    LogManager.d(TAG, "is MDVR");
                }


                // The single-entry path is padded to at least one second: if building took 300 ms,
                // the thread sleeps 700 ms, keeping the search animation visible briefly.
                long start = System.currentTimeMillis();
                String ssid = WifiUitl.getConntectionInfo().getSSID().replace("\"", "");
                LoginDeviceEntity entity = new LoginDeviceEntity();
                entity.setDeviceName(ssid);
                entity.setSsid(ssid);
                entity.setType(1);
                entity.setLevel(1);
                entity.setGateway(WifiUitl.getGateway());
                entity.setUsername("admin");
                entity.setPort("9006");
                resultList.add(entity);
                long time = System.currentTimeMillis() - start;
                if (time < 1000) {
                    try {
                        Thread.sleep(1000 - time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


            } else {

                // Polls once per second until no other search holds DeviceListSearch, then claims
                // it with setSearch(true) and releases it with setSearch(false) at the end of the
                // branch.
                DeviceListSearch deviceListSearch = DeviceListSearch.getInstance();
                while (true) {
                    if (deviceListSearch.isSearch()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } else {
                        break;
                    }
                }
                deviceListSearch.setSearch(true);
                Device[] deviceList = deviceListSearch.getDeviceList();
                LoginDeviceEntity entity;


                if (deviceList != null) {
                    for (Device device : deviceList) {
                        // A null or blank CarNum, or an empty wired address, replaces the name
                        // with a fixed placeholder before the display name is built.
                        if (device.CarNum == null || (device.CarNum != null && TextUtils.isEmpty(device
                                .CarNum.trim())) || TextUtils.isEmpty(device.wiredNetwork.Address)) {
                            device.CarNum = "No Vehicle Name";
                        }

                        LogManager.d(TAG, "device.CarNum is " + device.CarNum);

                        entity = new LoginDeviceEntity();
                        // With companyName "Fleet" and CarNum "A1" the name becomes "Fleet-A1"; a
                        // blank company name leaves just the CarNum.
                        if (device.companyName != null && !TextUtils.isEmpty(device.companyName.trim())) {
                            entity.setDeviceName(device.companyName + "-" + device.CarNum);
                        } else {
                            entity.setDeviceName(device.CarNum);
                        }
                        entity.setSsid(WifiUitl.getSSID());
                        entity.setType(0);
                        entity.setUsername("admin");
                        entity.setCapabilities(WifiUitl.getCapabilities());
                        entity.setGateway(device.wiredNetwork.Address);
                        if (device.Password != null && !"null".equals(device.Password)) {

                            entity.setPassword("");
                        } else {
                            entity.setPassword("");
                        }
                        if (!TextUtils.isEmpty(entity.getGateway()) && !"0.0.0.0".equals(entity.getGateway())) {
                            entity.setPort(String.valueOf(device.nMediaPort));
                            entity.setWebPort(String.valueOf(device.nWebPort));
                            boolean isNew = true;

                            // Duplicate gateways are detected by a linear scan, so the first
                            // device with a given address wins and later ones are skipped.
                            for (LoginDeviceEntity loginDeviceEntity : resultList) {
                                if (loginDeviceEntity.getGateway().equals(entity.getGateway())) {
                                    isNew = false;
                                }
                            }

                            // Besides being new, the device must have a non-empty companyName to
                            // be listed, even though a display name was built for the blank case.
                            if (isNew && !TextUtils.isEmpty(device.companyName)) {

                                resultList.add(entity);
                            }
                        }
                    }
                }
                deviceListSearch.setSearch(false);
            }

            if (DEBUG) {
                LogManager.d(TAG, "doInBackground(void)");
            }

            // This check only logs; an empty list is still returned and handled in onPostExecute.
            if (resultList == null || resultList.size() == 0) {
                if (DEBUG) {
                    LogManager.d(TAG, "result == null || result.size() == 0");
                }
            }

            return resultList;
        }

        @Override
        protected void onPostExecute(List<LoginDeviceEntity> result) {
            super.onPostExecute(result);

            // Runs on the main thread after detachment may have happened, so the fragment's state
            // cannot be relied on.
            if (isDetach) {
                LogManager.d(TAG, "isDetach");
                return;
            }

            // With nothing found the search view simply stays on screen; there is no retry until
            // the next resume.
            if (result == null || result.size() == 0) {
                if (DEBUG) {
                    LogManager.d(TAG, "result == null || result.size() == 0");
                }
                return;
            }

            try {
                // The list replaces this fragment only when it is hosted inside FragmentLogin's
                // child manager; any exception from the transaction is caught and printed.
                if (getParentFragment() instanceof FragmentLogin) {
                    ((FragmentLogin) getParentFragment()).getChildFragmentManager().beginTransaction()
                            .replace(R.id.login_container, FragmentLoginAutoList.newInstance(result, isMDVRDev))
                            .commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (DEBUG) {
                LogManager.d(TAG, "onPostExecute(void)");
            }
        }
    }

}
