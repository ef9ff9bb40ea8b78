/*
 * Runs the password login for one device, and runs the device's configuration clone and apply
 * actions. The password field and its remember checkbox start filled from saved state. Login runs
 * on a background executor. On success the result is copied into the MyApp singleton and the host
 * activity is told through OnFragmentInteractionListener. The arguments isAuto and isMDVRDev pick
 * one of three places for remembered passwords: the saved device list when isAuto is false, a
 * Wi-Fi history keyed by SSID for automatic MDVR logins, and per-device-name user info for other
 * automatic logins. Clone and apply go through ConfigViewModel, which shows a progress overlay
 * until one of its LiveData results arrives.
 */
package com.valrivio.mdvr.direct.fragment.login;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrivio.mdvr.direct.MyApp;
import com.valrivio.mdvr.direct.OnFragmentInteractionListener;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.biz.ILoginBiz;
import com.valrivio.mdvr.direct.biz.LoginBizImpl;
import com.valrivio.mdvr.direct.common.ErrorCode;
import com.valrivio.mdvr.direct.entity.LoginDeviceEntity;
import com.valrivio.mdvr.direct.util.SharedPreferencesUtil;
import com.valrivio.mdvr.direct.util.WifiUitl;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Listens for clicks on two buttons: login and Wi-Fi reconnect. The focus callback it implements
 * is empty; the password field has its own inline focus listener.
 */
public class FragmentLoginDevice2 extends Fragment implements View.OnFocusChangeListener, View.OnClickListener {

    private static String HD5Password = "<HD5_PASSWORD>";

    private static String HD6Password = "<HD6_PASSWORD>";

    /**
     * Bundle keys written by newInstance and read back in onCreate. Both methods must use the same
     * keys or the arguments come back as defaults.
     */
    private static final String PARAM_MDVRDEV = "ismdvrdev";
    private static final String PARAM_LOGIN_DEVICE = "logindeviceentity";
    private static final String PARAM_AUTO = "ispassworauto";
    /**
     * Defaults of false apply when the fragment is created without arguments.
     */
    private boolean isMDVRDev = false;
    private boolean isAuto = false;

    /**
     * Integer encoding of the remember-password state used only by read and write. DEFAULT is what
     * read returns when nothing has been stored yet.
     */
    private static final int KEEP_STATE_DEFAULT = 0;
    private static final int KEEP_STATE_TRUE = 1;
    private static final int KEEP_STATE_FALSE = 2;

    private Button mLoginBtn;

    /**
     * Holds at most one login in flight. onClick cancels the old task before replacing it, and
     * onResume checks its status before enabling the button.
     */
    private LoginWorkAsyncTask mLoginWorkAsyncTask;

    /**
     * Returned by read in place of the port when no port has been saved.
     */
    private static final int DEVICE_PORT_DEFAULT = -1;
    private OnFragmentInteractionListener mListener;

    private ILoginBiz loginBiz;
    private EditText mDevicePasswordEt;
    private LoginDeviceEntity mLoginDeviceEntity;

    /**
     * Copied into MyApp as the Wi-Fi password after every successful login.
     */
    private static final String WIFI_DEFAULT_PASSWORD = "11111111";

    /**
     * Filled from SharedPreferencesUtil in onCreate only when isAuto is false. On a successful
     * login, matching entries are changed in place and the whole list is saved back.
     */
    private List<LoginDeviceEntity> mLoginDeviceList = new ArrayList<>();
    private CheckBox mKeepSateCheckbox;
    private Context mContext;
    private static final String TAG = "FragmentLoginDevice2";
    private static final boolean DEBUG = true;

    /**
     * Packs the device entity and both flags into the fragment arguments, so onCreate can restore
     * them when the system recreates the fragment.
     */
    public static FragmentLoginDevice2 newInstance(LoginDeviceEntity device, boolean isMdvrdev, boolean ispassworldauto) {
        FragmentLoginDevice2 fragment = new FragmentLoginDevice2();
        Bundle args = new Bundle();

        args.putSerializable(PARAM_LOGIN_DEVICE, device);
        args.putBoolean(PARAM_MDVRDEV, isMdvrdev);
        args.putBoolean(PARAM_AUTO, ispassworldauto);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The login backend is made here, not in onCreate, so it exists before any task can run.
     */
    public FragmentLoginDevice2() {
        loginBiz = new LoginBizImpl();
    }

    private LinearLayout mKeepStateLinearLayout;
    private TextView mWifiConnectState;
    private Button mWifiReconnctBtn;
    private View mProgressLayout;
    private Button mBtnApplyConfig;
    private Button mBtnCloneConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogManager.v(TAG, "onCreateView()");
        super.onCreate(savedInstanceState);
        // Without arguments the flags stay false and mLoginDeviceEntity stays null.
        if (getArguments() != null) {
            isMDVRDev = getArguments().getBoolean(PARAM_MDVRDEV);
            isAuto = getArguments().getBoolean(PARAM_AUTO);
            mLoginDeviceEntity = (LoginDeviceEntity) getArguments().getSerializable(PARAM_LOGIN_DEVICE);
        }
        // The saved device list is needed only on the manual path, where onPostExecute updates and
        // saves it.
        if (!isAuto) {
            mLoginDeviceList = SharedPreferencesUtil.getInstance().getList();
        }

        LogManager.v(TAG, "onCreateView(void)");
        // The view model is scoped to this fragment. A recreated view therefore gets the same
        // instance and its pending clone or apply results.
        mConfigViewModel = ViewModelProviders.of(this).get(ConfigViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogManager.v(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.login_device2, container, false);
        mWifiConnectState = view.findViewById(R.id.wifi_connect_state);
        mWifiConnectState.setText(mLoginDeviceEntity.getDeviceName());
        mWifiReconnctBtn = view.findViewById(R.id.wifi_reconnect_btn);
        mWifiReconnctBtn.setOnClickListener(this);
        mProgressLayout = view.findViewById(R.id.progressLayout);

        mBtnCloneConfig = view.findViewById(R.id.btn_clone_config);
        mBtnApplyConfig = view.findViewById(R.id.btn_apply_config);
        // This listener and the apply listener below read mDevicePasswordEt only when clicked. By
        // then onCreateView has assigned the field further down. The typed password is written
        // into the shared entity before it is handed to the view model.
        mBtnCloneConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProgressLayout.setVisibility(View.VISIBLE);
                mLoginDeviceEntity.setPassword(mDevicePasswordEt.getText().toString());
                mConfigViewModel.startClone(mLoginDeviceEntity);
            }
        });

        mBtnApplyConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProgressLayout.setVisibility(View.VISIBLE);
                mLoginDeviceEntity.setPassword(mDevicePasswordEt.getText().toString());
                mConfigViewModel.startApply(mLoginDeviceEntity);
            }
        });

        if (mLoginDeviceEntity != null) {
            String ssid = mLoginDeviceEntity.getSsid();
            if (!TextUtils.isEmpty(ssid)) {
                ssid.toUpperCase().startsWith("REI");
            }
        }

        // Observers use the fragment as lifecycle owner, so they run only while it is started.
        // Each result hides the progress overlay that the clone or apply click showed.
        mConfigViewModel.liveData_onCloneSuccess.observe(this, data -> {
            mProgressLayout.setVisibility(View.GONE);
            Toast.makeText(mContext, getString(R.string.export_success), Toast.LENGTH_SHORT).show();
        });

        mConfigViewModel.liveData_onApplaySuccess.observe(this, data -> {
            mProgressLayout.setVisibility(View.GONE);
            Toast.makeText(mContext, getString(R.string.apply_success), Toast.LENGTH_SHORT).show();
        });

        // The error value is passed straight to Toast.makeText as the message, so it is shown as
        // delivered.
        mConfigViewModel.liveData_onError.observe(this, error -> {
            mProgressLayout.setVisibility(View.GONE);
            Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
        });

        mDevicePasswordEt = (EditText) view.findViewById(R.id.device_pwd_edit);
        // While focused, the field shows its text as a visible password and asks the soft keyboard
        // to open. When focus leaves, the input type switches back to masked text.
        mDevicePasswordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mDevicePasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mDevicePasswordEt, InputMethodManager.SHOW_FORCED);
                }else{
                    mDevicePasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        mKeepStateLinearLayout = view.findViewById(R.id.password_remember_linearlayout);
        mKeepSateCheckbox = (CheckBox) view.findViewById(R.id.keep_state_cb);
        // Pre-filling has three paths. Automatic non-MDVR logins read per-device user info.
        // Automatic MDVR logins scan the Wi-Fi history. Manual logins use the flags on the entity
        // that was passed in.
        if (isAuto) {
            Log.e("FragmentLoginDevice2", "onCreateView: isauto setwebport :"+mLoginDeviceEntity.getWebPort() );
            if (!isMDVRDev) {
                //It is not a mdvr device
                Map<String, Object> map = getUserInfo(mLoginDeviceEntity.getDeviceName());
                // A null map means no user info is stored for this device name, and the checkbox
                // keeps its layout default. A password already on the entity wins over the stored
                // one.
                if (map != null) {
                    boolean keepSate = (boolean) map.get("keepSate");
                    if (keepSate) {
                        mKeepSateCheckbox.setChecked(true);
                        if (!TextUtils.isEmpty(mLoginDeviceEntity.getPassword())) {
                            mDevicePasswordEt.setText(mLoginDeviceEntity.getPassword());
                        } else if (!TextUtils.isEmpty((String)map.get("password"))) {
                            mDevicePasswordEt.setText((String)map.get("password"));
                        }
                    } else {
                        mKeepSateCheckbox.setChecked(false);
                    }
                }
            } else {
                // Here 1 means remembered and 2 means not, matching KEEP_STATE_TRUE and
                // KEEP_STATE_FALSE. Every history entry with the same SSID overwrites both values,
                // so the last match wins. Example: entries for SSID X with keep true and then keep
                // false leave keepState at 2. With no match the state stays 2 and the password
                // stays empty.
                String password ="";
                int keepState = 2;
                for (LoginDeviceEntity entiy : SharedPreferencesUtil.getInstance().getWifiHistoryList()) {
                    if (entiy.getSsid().equals(mLoginDeviceEntity.getSsid())) {
                        if (entiy.isKeep()) {
                            keepState = 1;
                        }else {
                            keepState =2;
                        }
                        password = entiy.getPassword();
                    }
                }
                if (keepState==1) {
                    if ((password)!=null) {
                        mDevicePasswordEt.setText(password.toString());
                    } else {
                        mDevicePasswordEt.setText("");
                    }
                    mKeepSateCheckbox.setChecked(true);
                }else if (keepState==2) {
                    mKeepSateCheckbox.setChecked(false);
                }
            }

        } else {
            // For manual logins the stored entity already carries the remembered flag and
            // password, set by an earlier successful login.
            if (mLoginDeviceEntity.isKeep()) {
                if (!TextUtils.isEmpty(mLoginDeviceEntity.getPassword())) {
                    mDevicePasswordEt.setText(mLoginDeviceEntity.getPassword());
                } else {
                    mDevicePasswordEt.setText("");
                }
                mKeepSateCheckbox.setChecked(true);
            } else {
                mKeepSateCheckbox.setChecked(false);
            }
        }

        mLoginBtn = (Button) view.findViewById(R.id.login_device_btn);
        // The button starts enabled. It is disabled while a task runs and on pause.
        mLoginBtn.setEnabled(true);
        mLoginBtn.setOnClickListener(this);
        return view;

    }

    /**
     * Forwards a view id to the host activity. Nothing happens after onDetach has cleared the
     * listener.
     */
    public void onButtonPressed(int id) {
        if (mListener != null) {
            mListener.onFragmentInteraction(id);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The button is re-enabled only when no login is running. If a task is still active, its
        // onPostExecute re-enables it only when the login fails.
        if (mLoginBtn != null && (mLoginWorkAsyncTask == null
                || mLoginWorkAsyncTask.getStatus() == AsyncTask.Status.FINISHED)) {
            mLoginBtn.setEnabled(true);
        }
    }

    @Override
    public void onPause() {
        LogManager.v(TAG, "onPause()");
        super.onPause();
        if (mLoginBtn != null) {
            // Disabling on pause blocks a second login while the screen is in the background;
            // onResume enables it again unless a login is still running.
            mLoginBtn.setEnabled(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the context makes the mContext != null guards in onPostExecute skip their
        // toasts when a result arrives after detach.
        mListener = null;
        mContext = null;
    }

    @Override
    public void onFocusChange(View view, boolean b) {

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login_device_btn) {
            hideKeyBoard();
            LogManager.d(TAG, "onClick(login)");
            // AsyncTask.cancel(true) stops a running task's onPostExecute from firing; onCancelled
            // runs instead. Only the newest login can therefore update the screen.
            if (mLoginWorkAsyncTask != null) {
                mLoginWorkAsyncTask.cancel(true);
                mLoginWorkAsyncTask = null;
            }
            mLoginWorkAsyncTask = new LoginWorkAsyncTask();

            // The password is copied from the field on the main thread before execution, because
            // doInBackground reads it from the entity on another thread.
            mLoginDeviceEntity.setPassword(mDevicePasswordEt.getText().toString());
            // The executor comes from BaseBiz.getMultiExe, not the default AsyncTask serial
            // executor.
            mLoginWorkAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), mLoginDeviceEntity);

        } else if (view.getId() == R.id.wifi_reconnect_btn) {
            onButtonPressed(view.getId());
        }
    }

    /**
     * Does nothing when no view in the activity has focus. It needs an attached activity, because
     * getActivity() is called without a check.
     */
    public void hideKeyBoard() {
        InputMethodManager imm = null;
        View view = getActivity().getCurrentFocus();
        if (null != view) {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Reads single-device login data from the "userInfo" preferences file. userName goes into the
     * map only for MDVR devices. keepSate is the integer code 0, 1 or 2, not a boolean.
     */
    public Map<String, Object> read() {
        SharedPreferences sharedata = mContext.getSharedPreferences("userInfo", 0);
        String ip = sharedata.getString("deviceIp", null);
        int port = sharedata.getInt("devicePort", DEVICE_PORT_DEFAULT);
        String username = sharedata.getString("userName", null);
        String password = sharedata.getString("password", null);
        int keepState = sharedata.getInt("keepSate", KEEP_STATE_DEFAULT);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("deviceIp", ip);
        map.put("devicePort", port);
        if (isMDVRDev) {
            map.put("userName", username);
        }
        map.put("password", password);
        map.put("keepSate", keepState);
        return map;
    }

    /**
     * Saves a one-element list under the device name. getUserInfo later reads element 0 of that
     * list.
     */
    public void writeUserinfo(String deviceName, String password, boolean keepSate) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userName", deviceName);
        map.put("password", password);
        map.put("keepSate", keepSate);
        list.add(map);
        SharedPreferencesUtil.getInstance().saveUserInfo(mContext, deviceName, list);
    }

    /**
     * Returns null when nothing is stored for the name. keepSate is cast to String before parsing,
     * so the stored list must return it as a string. Boolean.parseBoolean gives true only for
     * "true" in any letter case, so any other text counts as not remembered.
     */
    public Map<String, Object> getUserInfo(String deviceName) {
        Map<String, Object> map = null;
        List<Map<String, Object>> list = SharedPreferencesUtil.getInstance().getUserInfo(mContext, deviceName);
        if (list != null && list.size() >= 1) {
            String password = (String) list.get(0).get("password");
            boolean keepSate = Boolean.parseBoolean((String) list.get(0).get("keepSate"));
            map = new HashMap<String, Object>();
            map.put("password", password);
            map.put("keepSate", keepSate);
        }
        return map;
    }

    /**
     * Stores all fields in one editor and writes them synchronously with commit. The boolean is
     * turned into KEEP_STATE_TRUE (1) or KEEP_STATE_FALSE (2).
     */
    public void write(boolean bl, String ip, int port, String username, String password) {
        SharedPreferences sharedata = mContext.getSharedPreferences("userInfo", 0);
        SharedPreferences.Editor editor = sharedata.edit();
        editor.putString("deviceIp", ip);
        editor.putInt("devicePort", port);
        editor.putString("userName", username);
        editor.putString("password", password);
        if (bl) {
            editor.putInt("keepSate", KEEP_STATE_TRUE);
        } else {
            editor.putInt("keepSate", KEEP_STATE_FALSE);
        }
        editor.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a login that finishes late from touching the views of a destroyed
        // fragment.
        if (mLoginWorkAsyncTask != null) {
            mLoginWorkAsyncTask.cancel(true);
            mLoginWorkAsyncTask = null;
        }
    }

    /**
     * Takes one LoginDeviceEntity and returns the result map from the login backend. The main
     * thread reads errorcode from that map, plus the device fields on success.
     */
    private class LoginWorkAsyncTask extends AsyncTask<LoginDeviceEntity, Integer, Map<String, Object>> {
        /**
         * Keeps the entity that was sent, so onPostExecute stores exactly the values the login
         * used.
         */
        private LoginDeviceEntity mTaskLoginDeviceEntity;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work. It shows the in-progress label
            // and blocks repeat clicks until the result arrives.
            mLoginBtn.setText(R.string.logging_in);
            mLoginBtn.setEnabled(false);
        }

        @Override
        protected Map<String, Object> doInBackground(LoginDeviceEntity... params) {
            mTaskLoginDeviceEntity = params[0];
            LogManager.d(TAG, "login Address:" + mTaskLoginDeviceEntity.getDeviceName()
                    + ", devName:" + mTaskLoginDeviceEntity.getDeviceName()
                    + ", ssid:" + mTaskLoginDeviceEntity.getSsid()
                    + ", userName:" + mTaskLoginDeviceEntity.getUsername()
                    + ", gateway:" + mTaskLoginDeviceEntity.getGateway()
                    + ", port:" + mTaskLoginDeviceEntity.getPort()
                    + ", webPort:" + mTaskLoginDeviceEntity.getWebPort()
                    + ", level:" + mTaskLoginDeviceEntity.getLevel()
                    + ", capabilities:" + mTaskLoginDeviceEntity.getCapabilities()
                    + ", type:" + mTaskLoginDeviceEntity.getType());
            // Logs in to the gateway address with the port converted to an Integer, the username
            // and the password copied from the field in onClick.
            return loginBiz.login(mTaskLoginDeviceEntity.getGateway(),
                    Integer.valueOf(mTaskLoginDeviceEntity.getPort()),
                    mTaskLoginDeviceEntity.getUsername(),
                    mTaskLoginDeviceEntity.getPassword());
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);

            LogManager.d(TAG, "result=" + result);

            int errcode = ((Integer) result.get("errorcode")).intValue();
            // 0: success, 5: wrong user name or password, -1: no server response
            if (errcode == 0) {
                // When the device is not on Wi-Fi, MyApp is marked as not using Wi-Fi.
                if (!WifiUitl.isWifi(getActivity())) {
                    MyApp.newInstance().setWifi(false);
                }
                if (!isAuto) {
                    Log.e("FragmentLoginDevice2", "loginresult: "+" setwebport :"+mTaskLoginDeviceEntity.getWebPort() );
                    LogManager.d(TAG, "devName:" + mTaskLoginDeviceEntity.getDeviceName()
                            + ", ssid:" + mTaskLoginDeviceEntity.getSsid()
                            + ", port:" + mTaskLoginDeviceEntity.getPort()
                            +", webPort:" + mTaskLoginDeviceEntity.getWebPort());

                    // An entry matches only if device name, gateway, port and web port are all
                    // equal. Each match gets the sent password when remember is checked, or an
                    // empty password when it is not, and its keep flag follows the checkbox.
                    for (LoginDeviceEntity loginDeviceEntity : mLoginDeviceList) {
                        LogManager.d(TAG, "entity:\n"
                                + "devName:" + loginDeviceEntity.getDeviceName()
                                + ", ssid:" + mTaskLoginDeviceEntity.getSsid()
                                + ", port:" + mTaskLoginDeviceEntity.getPort()
                                +", webPort:" + mTaskLoginDeviceEntity.getWebPort());
                        if (mTaskLoginDeviceEntity.getDeviceName().equals(loginDeviceEntity.getDeviceName())
                                && mTaskLoginDeviceEntity.getGateway().equals(loginDeviceEntity.getGateway())
                                && mTaskLoginDeviceEntity.getPort().equals(loginDeviceEntity.getPort())
                                && mTaskLoginDeviceEntity.getWebPort().equals(loginDeviceEntity.getWebPort())) {
                            if (mKeepSateCheckbox.isChecked()) {
                                loginDeviceEntity.setPassword(mTaskLoginDeviceEntity.getPassword());
                            } else {
                                loginDeviceEntity.setPassword("");
                            }
                            loginDeviceEntity.setKeep(mKeepSateCheckbox.isChecked());
                        }
                    }
                    if (!isAuto) {
                       SharedPreferencesUtil.getInstance().putList(mLoginDeviceList);
                    }
                } else {
                    Log.e("FragmentLoginDevice2", "loginresult: "+"isauto setwebport :"+mTaskLoginDeviceEntity.getWebPort() );
                    // All history entries with this SSID are removed first. The entity is then
                    // appended only if remember is checked. Once the loop ends the iterator sits
                    // at the end, so add appends. Example: history [A, B, C], where B matches,
                    // becomes [A, C, B'] with keep set to true. The list is saved only if
                    // something was removed or added.
                    if (isMDVRDev) {
                        boolean isChanged = false;
                        List<LoginDeviceEntity> WifiHistoryList = SharedPreferencesUtil.getInstance().getWifiHistoryList();
                        ListIterator<LoginDeviceEntity> listIterator = WifiHistoryList.listIterator();
                        while (listIterator.hasNext()) {
                            if (listIterator.next().getSsid().equals(mTaskLoginDeviceEntity.getSsid())) {
                                listIterator.remove();
                                isChanged=true;
                            }
                        }
                        if (mKeepSateCheckbox.isChecked()) {
                            mTaskLoginDeviceEntity.setKeep(true);
                            listIterator.add(mTaskLoginDeviceEntity);
                            isChanged=true;
                        }
                        if (isChanged) {
                            SharedPreferencesUtil.getInstance().putWifiHistoryList(WifiHistoryList);
                        }
                    } else {
                        //不是mdvr的设备单独给每个设备保存记住密码的状态
                        if (mKeepSateCheckbox.isChecked()) {
                            writeUserinfo(mTaskLoginDeviceEntity.getDeviceName(), mTaskLoginDeviceEntity.getPassword(), true);
                        }else {
                            writeUserinfo(mTaskLoginDeviceEntity.getDeviceName(), "", false);
                        }
                    }
                }

                // From here on, the session values are copied into the MyApp singleton that the
                // rest of the app reads.
                MyApp app = MyApp.newInstance();
                app.setUserName(mTaskLoginDeviceEntity.getUsername());
                app.setPassword(mDevicePasswordEt.getText().toString());
                app.setIp(mTaskLoginDeviceEntity.getGateway());
                app.setPort(Integer.valueOf(mTaskLoginDeviceEntity.getPort()));
                app.setWebPort(Integer.valueOf(mTaskLoginDeviceEntity.getWebPort()));

                // A missing channel becomes 0. A non-Integer value is logged, the setter is
                // skipped, and MyApp keeps its previous channel. devclass, level, mtype and stype
                // below work the same way, but default to -1.
                Object channelObj = result.get("channel");
                try {
                    app.setChannel(channelObj == null ? 0 : ((Integer) channelObj).intValue());
                } catch (ClassCastException e) {
                    LogManager.d(TAG, "channel:object not cast Integer");
                }
                Object devclassObj = result.get("devclass");
                try {
                    app.setDevClass(devclassObj == null ? -1 : ((Integer) devclassObj).intValue());
                } catch (ClassCastException e) {
                    LogManager.d(TAG, "devclass:object not cast Integer");
                }
                app.setMacAddress(WifiUitl.getBSSID());
                app.setEssid(mTaskLoginDeviceEntity.getSsid());
                Object authObj = result.get("level");
                try {
                    app.setAuth(authObj == null ? -1 : ((Integer) authObj).intValue());
                } catch (ClassCastException e) {
                    LogManager.d(TAG, "level:object not cast Integer");
                }
                // Company name, vehicle number and model are turned into strings with toString and
                // become null when the key is missing.
                Object CPNObj = result.get("CPN");
                app.setCompanyName(CPNObj == null ? null : CPNObj.toString());
                Object CarNumObj = result.get("CARNUM");
                app.setVehicleNumber(CarNumObj == null ? null : CarNumObj.toString());
                Object typeObj = result.get("type");
                app.setDeviceModel(typeObj == null ? null : typeObj.toString());
                app.setWifipassword(WIFI_DEFAULT_PASSWORD);
                Object mtypeObj = result.get("mtype");
                try {
                    app.setDeviceMainType(mtypeObj == null ? -1 : ((Integer) mtypeObj).intValue());
                } catch (ClassCastException e) {
                    LogManager.d(TAG, "deviceMainType:object not cast Integer");
                }
                Object stypeObj = result.get("stype");
                try {
                    app.setDeviceSubType(stypeObj == null ? -1 : ((Integer) stypeObj).intValue());
                } catch (ClassCastException e) {
                    LogManager.d(TAG, "deviceSubType:object not cast Integer");
                }

                // Installer mode is on only when the reported model equals "SD-300" and the auth
                // level is 4. Either value missing, with auth then -1, turns it off.
                app.setInstallerMode("SD-300".equals(app.getDeviceModel()) && app.getAuth() == 0x04);
                // FSV and PV count as true only when present and not zero. Unlike the fields
                // above, these casts are not wrapped in a try block.
                Object isNewFileSystemObj = result.get("FSV");
                app.setNewFileSystem(isNewFileSystemObj != null && ((Integer) isNewFileSystemObj).intValue() != 0);
                Object isNewPlatform = result.get("PV");
                app.setIsNewPlatform(isNewPlatform != null && ((Integer) isNewPlatform).intValue() != 0);
                // Reports success to the host with the login button id. The host decides where to
                // go next.
                FragmentLoginDevice2.this.onButtonPressed(R.id.login_device_btn);
            } else {
                if (errcode == 5) {
                    if (mContext != null) {
                        Toast.makeText(mContext, getResources().getString(R.string.username_or_password_error), Toast.LENGTH_SHORT).show();
                    }
                } else if (errcode == -1) {
                    if (mContext != null) {
                        Toast.makeText(mContext, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (mContext != null) {
                        // Codes other than 0, 5 and -1 are turned into a string resource id by
                        // ErrorCode.parseCode.
                        String errStr = getString(ErrorCode.parseCode(errcode));
                        Toast.makeText(mContext, errStr, Toast.LENGTH_SHORT).show();
                    }
                }
                // Only failures restore the button label and enable it. After a success the button
                // keeps the in-progress state.
                mLoginBtn.setText(R.string.login);
                mLoginBtn.setEnabled(true);
            }
        }
    }

    /**
     * Set in onCreate, so it exists before onCreateView wires the clone and apply buttons and the
     * observers.
     */
    private ConfigViewModel mConfigViewModel;
}
