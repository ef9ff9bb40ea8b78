/*
 * Shows the entry screen and picks which login fragment to show from the phone's Wi-Fi state.
 * onCreate registers the activity for device callbacks with BaseBiz, builds a Wi-Fi broadcast
 * receiver, evaluates the current connection at once and asks for permissions. The receiver is
 * registered in onResume and unregistered in onPause. When Wi-Fi reaches CONNECTED with a non-zero
 * gateway, a background task tries a TCP connection to the gateway on port 9006, and the result
 * selects the fragment variant. Device callbacks store record status and vehicle names in MyApp;
 * every other callback returns 0 and does nothing.
 */
package com.valrivio.mdvr.direct;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;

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
import com.valrivio.mdvr.direct.fragment.login.FragmentLogin;
import com.valrivio.mdvr.direct.util.WifiUitl;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.entity.RecordStatusEntity;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import pub.devrel.easypermissions.AfterPermissionGranted;

/**
 * Acts as the fragment host, so fragment buttons reach onFragmentInteraction, and as the BaseBiz
 * device listener for as long as it is registered.
 */
public class LoginActivity extends BaseActivity implements OnFragmentInteractionListener, IRegisterIOTCListener {
	static private final boolean DEBUG = true;
	static private final String TAG = "LoginActivity";

	/**
	 * Set true on CONNECTED and false on DISCONNECTED by setWifiState.
	 */
	private boolean isConnect = false;
	private String mSsid;
	private String mCapabilities;
	/**
	 * Last state passed to setWifiState. The CONNECTED case compares against it so that repeated
	 * CONNECTED broadcasts do not start a second probe. onPause resets it to IDLE so the next
	 * CONNECTED after resuming probes again.
	 */
	private NetworkInfo.DetailedState mDetailedState;


	private BroadcastReceiver mWifiBroadcastReceiver;
	private IntentFilter mWifiIntentFilter;
	/**
	 * Result of the last gateway probe, kept so the reconnect button can rebuild the same fragment
	 * variant without probing.
	 */
	private boolean isMDVRDev = false;
	/**
	 * Set in onDestroy and checked in onPostExecute, so a probe that finishes after destruction
	 * does not touch the fragment manager.
	 */
	private boolean isDestory=false;

	public PermissionsChecker permissionsChecker;

	String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ScreenUtil.setCustomDensityByLongEdge(this, this.getApplication());
		
		if (DEBUG) LogManager.v(TAG, "onCreate()");

		//keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_login);


		// Set before initWifiBroadcast, whose first setWifiState call reads the gateway and
		// network info through WifiUitl.
		WifiUitl.setmWifiManager((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE));
		if(savedInstanceState == null){
			
			if (DEBUG) LogManager.v(TAG, "savedInstanceState is null");
			 
		}else{
			
			if (DEBUG) LogManager.v(TAG, "savedInstanceState is not null");
		}


		// Paired with unregisterIOTCListener in onDestroy; between the two, BaseBiz can deliver
		// the receive* callbacks below.
		BaseBiz.registerIOTCListener(this);
		
		// Besides building the receiver and filter, this pushes the current Wi-Fi state through
		// setWifiState, so a fragment is chosen before any broadcast arrives.
		initWifiBroadcast();

		checkPermission();
		
		//清空所有App SharedPrefrece值
		MyApp.newInstance().clearAllAPPSharedPrefrece();
		
	}

	/**
	 * Also stores the checker in the field that onRequestPermissionsResult uses, so that method
	 * relies on this having run first; checkPermission calls it from onCreate.
	 */
	public PermissionsChecker getPermissionsChecker() {
		permissionsChecker = PermissionsChecker.getInstance();
		return permissionsChecker;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 15 is forwarded to the checker; results for other codes go only to the
		// superclass.
		if (requestCode == 15) {
			permissionsChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@AfterPermissionGranted(1)
	private void checkPermission() {
		getPermissionsChecker().doCheck(LoginActivity.this,new String[]{
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsChecker.PermissionCheckListener() {

			@Override
			public void permissionAccess() {
			}

			@Override
			public void permissionDenied() {
				// A refusal is not retried here; the dialog sends the user to system settings
				// instead.
				showPermissionAlert(getString(R.string.grant_permission));
			}
		});
	}

	/**
	 * 获取权限失败，弹出对话框提示用户手动前去设置开启权限
	 */
	private void showPermissionAlert(String msg) {
		AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).create();
		dialog.setTitle(getString(R.string.message));
		dialog.setMessage(msg);
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
				(dialog1, which) -> dialog1.dismiss());
		// Opens this app's system details page, addressed by a package: URI. NO_HISTORY and
		// EXCLUDE_FROM_RECENTS keep that settings screen out of the back stack and the recents
		// list.
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.confirm), (dialog12, which) -> {
			Intent intent = new Intent();
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(intent);
		});
		dialog.show();
	}


	/**
	 * 初始化Wifi广播
	 */
	private void initWifiBroadcast(){
		// A Wi-Fi state change other than enabled is only logged. A supplicant connection change
		// is ignored. Only a network state change reaches setWifiState.
		mWifiBroadcastReceiver = new BroadcastReceiver() {@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DEBUG) LogManager.d(TAG, "action="+action);

			/* wifi状态改变 */
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

				if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
					if (DEBUG) LogManager.d(TAG, "please turn on wifi!");
				}
			} else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				// The network state broadcast is expected to carry its NetworkInfo extra;
				// getDetailedState is called on it unchecked.
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				NetworkInfo.DetailedState state = info.getDetailedState();
				setWifiState(state);
			}
		}
		};

		//用于创建一个指定action的过滤器
		mWifiIntentFilter = new IntentFilter();
		mWifiIntentFilter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
		mWifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);/*wifi连接状态改变*/
		mWifiIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);//当wifi客户端连接或者断开AP热点的会发出该广播
		mWifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//wifi状态发生改变，开启或者关闭

		// With no current Wi-Fi network info, DISCONNECTED is passed, which shows the no-Wi-Fi
		// fragment.
		NetworkInfo connectingwifiInfo = WifiUitl.getNetworkInfo(this);
		if (connectingwifiInfo != null) {
			NetworkInfo.DetailedState state = connectingwifiInfo.getDetailedState();
			setWifiState(state);
		}else {
			setWifiState(DetailedState.DISCONNECTED);
		}
	}

	public void setWifiState(NetworkInfo.DetailedState state) {
		if (DEBUG) LogManager.d(TAG, "setWifiState("+state+")");
		switch (state) {
		case SCANNING://搜索中
			tipNoWifi();
			break;
		case CONNECTING://正建立连接
			break;
		case AUTHENTICATING://正在验证身份信息
			break;
		case OBTAINING_IPADDR://正在获取IP地址
			if (DEBUG) LogManager.d(TAG, "wifi "+getResources().getString(R.string.wifi_get_ip_address));
			break;
		case CONNECTED://连接(成功)
			isConnect = true;
			if (DEBUG) LogManager.d(TAG, "device ip : " + WifiUitl.getGateway());
			if (!"0.0.0.0".equals(WifiUitl.getGateway()) && mDetailedState != state) {
				if (DEBUG) LogManager.d(TAG, "wifi CONNECTED");
				if (DEBUG) LogManager.d(TAG, WifiUitl.getWifiInfo());
				
				// The AsyncTask is started from the main thread, where AsyncTask expects execute
				// calls to be made.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (DEBUG) LogManager.d(TAG, "run CheckWorkAsyncTask");
						// Arguments are read by position in doInBackground: gateway address, port
						// as text, user name, password.
						new CheckWorkAsyncTask().executeOnExecutor(BaseBiz.getMultiExe(), WifiUitl.getGateway(),"9006","admin","");
					}
				});
				
			}
			break;
		case SUSPENDED://挂起
			break;
		case DISCONNECTING://正在断开连接
			break;
		case DISCONNECTED://断开
			isConnect = false;
			if (DEBUG) LogManager.d(TAG, "wifi DISCONNECTED");
			tipNoWifi();
			break;
		case FAILED:
			break;
		case IDLE:
			break;
		case BLOCKED:
			break;
		default:
			break;
		}
		// Recorded after the switch so that the CONNECTED test above compared against the previous
		// state, not this one.
		mDetailedState = state;
		if (DEBUG) LogManager.d(TAG, "网络状态切换为到："+mDetailedState);
	}
	
	private void tipNoWifi(){
		
		// The fragment replacement is posted to the UI thread. It runs on every SCANNING or
		// DISCONNECTED state, replacing whatever fragment is in the container.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				getSupportFragmentManager().beginTransaction().replace(R.id.container, FragmentLogin.newInstanceNoWiFi()).commit();
			}
		});
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (DEBUG) LogManager.v(TAG, "onConfigurationChanged()");
	}
	@Override
	protected void onStart() {
		
		super.onStart();
		if (DEBUG) LogManager.v(TAG, "onStart()");
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		if (DEBUG) LogManager.v(TAG, "onResume()");
		// Registering the receiver delivers the current sticky Wi-Fi broadcasts, and IDLE was set
		// in onPause, so an existing connection is probed again on each resume.
		registerReceiver(mWifiBroadcastReceiver, mWifiIntentFilter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		if (DEBUG) LogManager.v(TAG, "onSaveInstanceState()");
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		if (DEBUG) LogManager.v(TAG, "onPause()");
		// Broadcasts stop while paused; the reset below makes the next CONNECTED count as new.
		unregisterReceiver(mWifiBroadcastReceiver);
		mDetailedState = DetailedState.IDLE;
	}

	@Override
	protected void onStop() {
		
		super.onStop();
		if (DEBUG) LogManager.v(TAG, "onStop()");
	}

	@Override
	public void onBackPressed() {
		// Clears stored app preferences on leaving, as onCreate does on entry.
		MyApp.newInstance().clearAllAPPSharedPrefrece();
		super.onBackPressed();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (DEBUG) LogManager.v(TAG, "onDestroy()");
		
		BaseBiz.unregisterIOTCListener(this);
		isDestory=true;
	}

	/**
	 * Runs on BaseBiz's executor. It only tests whether the gateway accepts a TCP connection; no
	 * data is exchanged, and the stored user name and password are used only in the log line.
	 */
	private class CheckWorkAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private String deviceIp;
		private int devicePort;
		private String username;
		private String password;
		
		@Override
		protected void onPreExecute() {
			
			if (DEBUG) LogManager.d(TAG, "onPreExecute()");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			if (DEBUG) LogManager.d(TAG, "doInBackground()");
			
			try {
				// Waits 200 ms before probing; an interrupt only skips the wait.
				Thread.sleep(200);
				
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			
			deviceIp = params[0];
			// Integer.valueOf throws NumberFormatException for non-numeric text; the only caller
			// passes 9006.
			devicePort = Integer.valueOf(params[1]);
			username = params[2];
			password = params[3];
			
			if (DEBUG) LogManager.d(TAG, "mSsid="+mSsid+", ip="+deviceIp+", port="+devicePort+", username="+username+", password=***");
			
			
			// probe the gateway's TCP port to tell whether it is an MDVR device
			Socket socket = new Socket();
			boolean isTcp = true;
			try {
				// Times out after 500 ms. Any IOException, including an unknown host from
				// getByName, a refusal or a timeout, makes the result false.
				socket.connect(new InetSocketAddress(InetAddress.getByName(deviceIp), devicePort), 500);
			} catch (IOException e) {
				if (DEBUG) LogManager.d(TAG, "socket connect excption");
				e.printStackTrace();
				isTcp = false;
			}finally{
				if (DEBUG) LogManager.d(TAG, "socket connect finish");
				try {
					// Closed whether or not connect succeeded, so no probe socket is left open.
					socket.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
			
			
			return isTcp;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);

			if (DEBUG) LogManager.d(TAG, "onPostExecute()");

			// The activity may be gone by the time the probe returns.
			if(isDestory)
				return;
			
			if (!"0.0.0.0".equals(deviceIp) && !"0.0.0.0".equals(WifiUitl.getGateway())) {
				try {
					isMDVRDev = result;
					// commit throws IllegalStateException if state has already been saved; the
					// catch keeps that from crashing the app.
					getSupportFragmentManager().beginTransaction().replace(R.id.container, FragmentLogin.newInstance(isMDVRDev)).commit();
				}catch (Exception e){
					e.printStackTrace();
				}

				if (DEBUG) LogManager.d(TAG, "onPostExecute(void)");
			}

		}
	}

	@Override
	public void onFragmentInteraction(Object... params) {

		// params[0] must be an Integer view id; any other type fails the cast.
		int id = (int) params[0];
		switch (id) {
		case R.id.login_device_btn:
			// Logging in replaces this activity with MainActivity; finish removes it from the back
			// stack.
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;

		case R.id.wifi_reconnect_btn:
			// Rebuilds the login fragment from the last probe result without probing again. State
			// loss is allowed so the button also works after state has been saved.
			getSupportFragmentManager().beginTransaction().replace(R.id.container, FragmentLogin.newInstance(isMDVRDev)).commitAllowingStateLoss();
			break;
		default:
			break;
		}
	}
	
	@Override
	public int receiveParameter(String arg0, String arg1) {

		if (DEBUG) LogManager.d(TAG, "arg0="+arg0+"\n"+"arg1="+arg1);
		// Only SENDRECORDSTATUS is handled: arg1 is parsed as JSON into a RecordStatusEntity held
		// by MyApp.
		if (arg0.compareTo("SENDRECORDSTATUS") == 0) {
			Gson gson = new Gson();
			MyApp.newInstance().setRecordStatusEntity(gson.fromJson(arg1, RecordStatusEntity.class));

		}
		// Returns 0 whether or not the key was handled.
		return 0;
	}

	@Override
	public int receiveTransData(byte[] arg0, int arg1) {
		return 0;
	}

	@Override
	public int receiveFrameData(int arg0, int arg1, int arg2, int arg3,
			int arg4, long arg5) {
		return 0;
	}

	@Override
	public int receiveSessionInfo(int arg0, int arg1, String arg2) {
		return 0;
	}

	@Override
	public int receiveAccelerateInfo(AccelInfo arg0) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAccelFrame(int arg0,
			BlackBoxAccelFrame[] arg1) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAlarmFrame(int arg0,
			BlackBoxAlarmFrame[] arg1) {
		return 0;
	}

	@Override
	public int receiveBlackBoxGpsFrame(int arg0, BlackBoxGpsFrame[] arg1) {
		return 0;
	}

	@Override
	public int receiveBlackBoxStateFrame(int arg0,
			BlackBoxStateFrame[] arg1) {
		return 0;
	}



	@Override
	public int receiveGPSInfo(SimpleGPSInfo arg0) {
		return 0;
	}

	@Override
	public int receiveHearbeatInfo(int arg0) {
		return 0;
	}

	@Override
	public int receiveIOStatusInfo(IOInfo[] arg0, AccInfo arg1, PluseInfo arg2) {
		return 0;
	}

	@Override
	public int receiveOBDInfo(OBDInfo arg0) {
		return 0;
	}

	@Override
	public int receivePBInfo(PBInfo arg0) {
		return 0;
	}

	@Override
	public int receivePlaybackInfo(String arg0, int arg1, String arg2) {
		return 0;
	}

	@Override
	public int receivePunchCardInfo(PunchCardInfo arg0) {
		return 0;
	}

	@Override
	public int receiveSensorInfo(SensorInfo arg0) {
		return 0;
	}

	@Override
	public int receiveStateInfo(StateInfo arg0) {
		return 0;
	}

	@Override
	public int receiveVehicleInfo(VehicleInfo arg0) {
		// Stores the CN and VN fields in MyApp as company name and vehicle number.
		MyApp.newInstance().setCompanyName(arg0.CN);
		MyApp.newInstance().setVehicleNumber(arg0.VN);
		return 0;
	}

	@Override
	public int receiveChnConfigInfo(int arg0, String[] arg1) {
		return 0;
	}

	@Override
	public int receiveEventStatusInfo(int arg0, int arg1, int arg2) {
		return 0;
	}

	@Override
	public int receiveX6Info(X6Info arg0) {
		return 0;
	}
}
