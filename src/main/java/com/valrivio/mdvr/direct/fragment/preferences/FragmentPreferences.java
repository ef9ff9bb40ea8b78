/*
 * Hosts a WebView that logs in to the device's web server and shows its setup and info pages,
 * driven by a native left-hand menu of rows whose tags carry item ids. onCreateView configures the
 * WebView and schedules the login URL, then wires the menu rows and replays a click on the
 * remembered item. A click updates the selection, asks the page's JavaScript to load the matching
 * sub-page, and switches between the web pane and a native video pane. A loading dialog opens for
 * each sub-page request and closes on a "SUCCESS" callback from the page, on a 20-second handler
 * timeout, or when the main page fails. The JavaScript bridge also receives camera lists, opens
 * IPCSwitchActivity, and sends the chosen layout back to the page.
 */
package com.valrivio.mdvr.direct.fragment.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrivio.mdvr.direct.IPCSwitchActivity;
import com.valrivio.mdvr.direct.MainActivity;
import com.valrivio.mdvr.direct.MyApp;
import com.valrivio.mdvr.direct.OnFragmentInteractionListener;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.common.Constant;
import com.valrivio.mdvr.direct.entity.IPCEntity;
import com.valrivio.mdvr.direct.entity.RedEVEntity;
import com.valrivio.mdvr.direct.util.IPCManager;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;
import com.strumsoft.websocket.phonegap.WebSocketFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentPreferences#newInstance} factory method to
 * create an instance of this fragment.
 */
@SuppressLint("SetJavaScriptEnabled")
public class FragmentPreferences extends Fragment implements View.OnClickListener {
	
	/**
	 * Log tag passed to every LogManager and Log call in this class, including those in the inner
	 * clients and the bridge.
	 */
	private static final String TAG = "FragmentPreferencesMain";
	/**
	 * Argument keys written by newInstance and read back in onCreate.
	 */
	private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Page ids held in mCurrentWebPage; they decide which of the two menu scroll views is visible
     * and which remembered item is replayed.
     */
    public static final int WEB_PAGE_SETUP = 1;
    public static final int WEB_PAGE_INFO = 2;
    
    private static final int IPC_BIND = 0;
    /**
     * Result code that onActivityResult requires, together with REQUEST_CODE, before it forwards
     * the camera selection to the page.
     */
    public static final int RESULT_CODE = 0;
    /**
     * Request code given to startActivityForResult in showIPCSwitchDialog and checked again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 9999;
    /**
     * Handler message that hides the loading dialog; callJavaScriptToLoadPage sends it 20000 ms
     * ahead, and a successful page callback or onDestroy removes it.
     */
    private static final int MSG_LOADING_TIMEOUT = 3;
    
    private String mParam1;
    private String mParam2;
	/**
	 * Set to null in onDetach, which is why every posted runnable checks it again before it calls
	 * loadUrl.
	 */
	private WebView mWebView;
	/**
	 * Mirrors WebView load progress from 0 to 100 in MyWebChromeClient.onProgressChanged.
	 */
	private ProgressBar mPreferencesSeekBar;
	private FrameLayout mPreferencesProgressBar;
	private TextView mPreferencesTextView;
	/**
	 * Progress overlay: visible while progress is below 100, and hidden 200 ms after the main menu
	 * page finishes loading.
	 */
	private LinearLayout mPreferencesLinearLayout;
	private RelativeLayout mPermissionDeniedRelativeLayout;
	
    /**
     * Setup menu rows; each gets a setup id as its tag in initWebPageView, and the selected state
     * marks the current item.
     */
    private RelativeLayout mSetupidRelativeLayout;
    private RelativeLayout mSetuptimeRelativeLayout;
    private RelativeLayout mSetupstartupRelativeLayout;
    private RelativeLayout mSetupalertsRelativeLayout;
    private RelativeLayout mSetuppasswordRelativeLayout;
    private RelativeLayout mSetupcameraRelativeLayout;
    private RelativeLayout mSetupalarmRelativeLayout;
    private RelativeLayout mSetupsdRelativeLayout;
    private RelativeLayout mSetupsubstreamaxRelativeLayout;
    private RelativeLayout mSetupvideojustRelativeLayout;
    private RelativeLayout mSetupmotionRelativeLayout;
    private RelativeLayout mSetuposdRelativeLayout;
    private RelativeLayout mSetupspeedRelativeLayout;
    private RelativeLayout mSetupinputsRelativeLayout;
    private RelativeLayout mSetupaccelRelativeLayout;
    private RelativeLayout mSetupgpsRelativeLayout;
    private RelativeLayout mSetupwanlanRelativeLayout;
    private RelativeLayout mSetupserverRelativeLayout;
    private RelativeLayout mSetupwifiRelativeLayout;
    private RelativeLayout mSetupcellularRelativeLayout;
    private RelativeLayout mSetupgatewayRelativeLayout;
    private RelativeLayout mSetupDebugRelativeLayout;

    /**
     * Info menu rows, tagged with the INFO_* ids in the same way as the setup rows.
     */
    private RelativeLayout mInfocameraRelativeLayout;
    private RelativeLayout mInfoinputsModuleRelativeLayout;
    private RelativeLayout mInfoalarmsDeviceRelativeLayout;
    private RelativeLayout mInfosystemRelativeLayout;
    private RelativeLayout mInfowancellRelativeLayout;
    private RelativeLayout mInfowifiRelativeLayout;
    private RelativeLayout mInfoInstallerStatusRelativeLayout;
    private RelativeLayout mInfoAdvancedRelativeLayout;
	private RelativeLayout mInfologsRelativeLayout;
	private RelativeLayout mInfoversionsRelativeLayout;

    /**
     * The two content panes; onItemClickHandlerContainer shows exactly one of them for each item.
     */
    private RelativeLayout mWebRelativeLayout;
    private RelativeLayout mVideoRelativeLayout;
    /**
     * Either WEB_PAGE_SETUP or WEB_PAGE_INFO; it is saved in onSaveInstanceState and restored in
     * onCreateView.
     */
    public int mCurrentWebPage = 1;
    /**
     * When true, onClick handles a row even if it is already selected; setWebPage sets it on a
     * page change, and each handled click clears it.
     */
    private boolean isChangePage = true;
    /**
     * A fresh instance is created in each onCreateView; it is put into the video container
     * whenever a web-backed item is shown, or when an adjust or motion item is switched back in.
     */
    private FragmentPreferencesVideo mFragmentPreferencesVideo;
    /**
     * Starts at 0, which is SYSTEM_ID.
     */
    public int mCurrentSetupItem = 0;
    /**
     * Starts at 31, which is INFO_CAMERAS.
     */
    private int mCurrentInfoItem = 31;

    /**
     * Setup and info menus; the page logic keeps one visible and the other gone.
     */
    private ScrollView mSetupItemScrollView;
    private ScrollView mInfoItemScrollView;
    private OnFragmentInteractionListener mListener;

    private ArrayList<RedEVEntity> mRedevCloneList;
    private ArrayList<RedEVEntity> mRedevSrcList;

	public static String URL = "file:///android_asset/" + "ipc_test.html";
	
    /**
     * Packs both strings into the argument bundle so that they survive the fragment being
     * recreated; onCreate reads them back.
     */
    public static FragmentPreferences newInstance(String param1, String param2) {
        FragmentPreferences fragment = new FragmentPreferences();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so it must stay
     * public and take no parameters.
     */
    public FragmentPreferences() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are absent when the fragment was built with the constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Clears the destroyed flag so that the handler, the bridge and the page callbacks act
        // again for this instance.
        isDestroy = false;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (DEBUG) LogManager.v(TAG, "onCreateView()");
		   
	    // Restores the page and the two selected items so that initWebPageView can replay a click
	    // on the same row; a missing key reads as 0.
	    if (savedInstanceState != null) {
	        mCurrentWebPage = savedInstanceState.getInt(CURRENT_WEB_PAGE);
	        mCurrentSetupItem = savedInstanceState.getInt(CURRENT_SETUP_ITEM);
	        mCurrentInfoItem = savedInstanceState.getInt(CURRENT_INFO_ITEM);
        }
	    // Each new view gets its own video child fragment, so isAdded checks refer to this
	    // instance.
	    mFragmentPreferencesVideo = FragmentPreferencesVideo.newInstance(null,null);
	    
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.device_preferences, container, false); 
		
		// The scroll views must be found before initWebView, because it sets their visibility at
		// its end.
		mSetupItemScrollView = (ScrollView) view.findViewById(R.id.preferences_setup_item_scrollview);
		mInfoItemScrollView = (ScrollView) view.findViewById(R.id.preferences_info_item_scrollview);
		
		// initWebView must run first: it looks up the web and video panes that
		// onItemClickHandlerContainer touches when initWebPageView replays a click.
		initWebView(view);
		
		initWebPageView(view);
		
		return view;
	}
	
	
	/**
	 * 
	 * @param view
	 */
	private void initWebView(View view) {
		// Panes, progress overlay and status views used later by the clients, the click handlers
		// and refresh.
		mWebRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_web_relativelayout);
        mVideoRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_video_relativelayout);
        mPreferencesProgressBar = (FrameLayout) view.findViewById(R.id.preferences_video_progressBar);
		mPreferencesLinearLayout = (LinearLayout) view.findViewById(R.id.preferences_linearlayout);
		// The overlay is shown from the start so that progress of the login page is visible.
		mPreferencesLinearLayout.setVisibility(View.VISIBLE);
		
		mPreferencesSeekBar = (ProgressBar) view.findViewById(R.id.preferences_seekbar);
		mPreferencesTextView = (TextView) view.findViewById(R.id.preferences_percentage_textview);
        mPermissionDeniedRelativeLayout = (RelativeLayout) view.findViewById(R.id.permission_denied_relativelayout);
        
		// The cache, form data and cookies are cleared before every new view, and caching is
		// turned off below, so each login request goes to the device.
		mWebView = (WebView) view.findViewById(R.id.device_preference_webview);
		mWebView.clearCache(true);
		mWebView.clearFormData();
		getActivity().getCacheDir().delete();
		// CookieManager is a process-wide singleton, so this removes the cookies of every WebView
		// in the app.
		CookieManager.getInstance().removeAllCookie();
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// JavaScript is required: every sub-page load, parameter save and data exchange goes
		// through javascript: URLs and the two bridge objects.
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// setDisplayZoomControls does not exist on 1.x and 2.x releases, so it is only called on
		// later versions; pinch zoom stays available and the on-screen buttons are hidden.
		if (Build.VERSION.RELEASE.startsWith("1.") || Build.VERSION.RELEASE.startsWith("2."))
			; // not supported
		else
			mWebView.getSettings().setDisplayZoomControls(false);

		
		// A wide viewport together with overview mode scales the device pages to fit the WebView
		// width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setDefaultTextEncodingName("utf-8");

		mWebView.requestFocusFromTouch();
		// The drawing cache is enabled and built with a transparent background, which matches the
		// transparent WebView background set below.
		mWebView.setDrawingCacheEnabled(true);
		mWebView.setDrawingCacheBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		mWebView.buildDrawingCache();
		
    	// Exposes a WebSocketFactory built with this fragment's handler and WebView to the page
    	// under the name "WebSocketFactory".
    	mWebView.addJavascriptInterface(new WebSocketFactory(handler, mWebView), "WebSocketFactory");
		// The page calls setLoadingPageState, getAppVersion and setIPCData through the object
		// named "Android".
		mWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
		
		// MyWebViewClient rewrites ports on navigation and handles errors and completion;
		// MyWebChromeClient drives the progress overlay.
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.requestFocus();
		
		mWebView.setHorizontalScrollBarEnabled(false);	
		mWebView.setVerticalScrollBarEnabled(false);
		
		// The IP, user name, password and web port are read from the app when the delayed runnable
		// runs, not now.
		final MyApp app = MyApp.newInstance();
		final String language = getActivity().getResources().getString(R.string.web_language);
		// The login load is posted 100 ms later on the WebView's queue; the runnable checks
		// mWebView because onDetach may clear it first.
		mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("http://");
                    sb.append(app.getIp());
                    sb.append(":");
                    int web_port =MyApp.newInstance().getWebPort();
                    // A web port of 0 in the app means none was given at login, so the port from
                    // BaseBiz is used; shouldOverrideUrlLoading applies the same rule.
                    if (web_port == 0) {
                        sb.append(BaseBiz.getWebPort());
                    }else {
                        sb.append(web_port);
                    }
                    sb.append("/logincheck.rsp?username=");
                    sb.append(app.getUserName());
                    sb.append("&userpwd=");
                    sb.append(app.getPassword());
                    sb.append("&url=/WAP/yunweibao_left.rsp&language=");
                    sb.append(language);
                    mWebView.loadUrl(sb.toString());                    
                    // the password is masked in the log
                    LogManager.d(TAG, "Load url : \n"+sb.toString().replace(
                            "userpwd=" + app.getPassword(), "userpwd=***"));
                }
            }
		}, 100);
		
        // Shows the menu for the restored page; any other page value leaves both scroll views as
        // the layout defines them.
        if (mCurrentWebPage == WEB_PAGE_SETUP) {
            mSetupItemScrollView.setVisibility(View.VISIBLE);
            mInfoItemScrollView.setVisibility(View.GONE);
        }else if (mCurrentWebPage == WEB_PAGE_INFO) {
            mSetupItemScrollView.setVisibility(View.GONE);
            mInfoItemScrollView.setVisibility(View.VISIBLE);
        }
	}
	
    private void initWebPageView(View view) {
        
        // Every clickable row gets this fragment as its listener and an Integer id as its tag;
        // onClick unboxes the tag, so any row added here needs one of the item constants.
        mSetupidRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_id_relativeLayout);
        mSetupidRelativeLayout.setOnClickListener(this);
        mSetupidRelativeLayout.setTag(SYSTEM_ID);
        
        mSetuptimeRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_time_relativeLayout);
        mSetuptimeRelativeLayout.setOnClickListener(this);
        mSetuptimeRelativeLayout.setTag(SYSTEM_TIME);
        
        mSetupstartupRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_startup_relativeLayout);
        mSetupstartupRelativeLayout.setOnClickListener(this);
        mSetupstartupRelativeLayout.setTag(SYSTEM_STARTUP);
        
        mSetupalertsRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_alerts_relativeLayout);
        mSetupalertsRelativeLayout.setOnClickListener(this);
        mSetupalertsRelativeLayout.setTag(SYSTEM_ALERTS);
        
        mSetuppasswordRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_password_relativeLayout);
        mSetuppasswordRelativeLayout.setOnClickListener(this);
        mSetuppasswordRelativeLayout.setTag(SYSTEM_PASSWORD);
        
        mSetupcameraRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_camera_relativeLayout);
        mSetupcameraRelativeLayout.setOnClickListener(this);
        mSetupcameraRelativeLayout.setTag(VIDEO_CAMERA);
        
        mSetupalarmRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_alarm_relativeLayout);
        mSetupalarmRelativeLayout.setOnClickListener(this);
        mSetupalarmRelativeLayout.setTag(VIDEO_ALARM);
        
        mSetupsdRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_sd_relativeLayout);
        mSetupsdRelativeLayout.setOnClickListener(this);
        mSetupsdRelativeLayout.setTag(VIDEO_SD);
        
        mSetupsubstreamaxRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_substreamax_relativeLayout);
        mSetupsubstreamaxRelativeLayout.setOnClickListener(this);
        mSetupsubstreamaxRelativeLayout.setTag(VIDEO_SUBSTREAMAX);
        
        mSetupvideojustRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_videoadjust_relativeLayout);
        mSetupvideojustRelativeLayout.setOnClickListener(this);
        mSetupvideojustRelativeLayout.setTag(VIDEO_ADJUST);
        
        mSetupmotionRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_motion_relativeLayout);
        mSetupmotionRelativeLayout.setOnClickListener(this);
        mSetupmotionRelativeLayout.setTag(VIDEO_MOTION);
        
        mSetuposdRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_osd_relativeLayout);
        mSetuposdRelativeLayout.setOnClickListener(this);
        mSetuposdRelativeLayout.setTag(VIDEO_OSD);
        
        mSetupspeedRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_speed_relativeLayout);
        mSetupspeedRelativeLayout.setOnClickListener(this);
        mSetupspeedRelativeLayout.setTag(INPUTS_SPEED);
        
        mSetupinputsRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_inputs_relativeLayout);
        mSetupinputsRelativeLayout.setOnClickListener(this);
        mSetupinputsRelativeLayout.setTag(INPUTS_INPUTS);
        
        mSetupaccelRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_accel_relativeLayout);
        mSetupaccelRelativeLayout.setOnClickListener(this);
        mSetupaccelRelativeLayout.setTag(INPUTS_ACCEL);
        
        mSetupgpsRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_gps_relativeLayout);
        mSetupgpsRelativeLayout.setOnClickListener(this);
        mSetupgpsRelativeLayout.setTag(INPUTS_GPS);
        
        mSetupwanlanRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_wanlan_relativeLayout);
        mSetupwanlanRelativeLayout.setOnClickListener(this);
        mSetupwanlanRelativeLayout.setTag(NETWORK_WANLAN);
        
        mSetupserverRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_server_relativeLayout);
        mSetupserverRelativeLayout.setOnClickListener(this);
        mSetupserverRelativeLayout.setTag(NETWORK_SERVER);
        
        mSetupwifiRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_wifi_relativeLayout);
        mSetupwifiRelativeLayout.setOnClickListener(this);
        mSetupwifiRelativeLayout.setTag(NETWORK_WIFI);
        
        mSetupcellularRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_cellular_relativeLayout);
        mSetupcellularRelativeLayout.setOnClickListener(this);
        mSetupcellularRelativeLayout.setTag(NETWORK_CELLULAR);
        
        mSetupgatewayRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_gateway_relativeLayout);
        mSetupgatewayRelativeLayout.setOnClickListener(this);
        mSetupgatewayRelativeLayout.setTag(NETWORK_GATEWAY);
        
        mSetupDebugRelativeLayout = (RelativeLayout) view.findViewById(R.id.preferences_left_debug_relativeLayout);
        mSetupDebugRelativeLayout.setOnClickListener(this);
        mSetupDebugRelativeLayout.setTag(NETWORK_DEBUG);

        // For device main types 25, 26 and 18, the whole container around the debug row is hidden,
        // not only the row.
        int type = MyApp.newInstance().getDeviceMainType();
        if (type == 25 || type == 26 || type == 18) {
            View parent = view.findViewById(R.id.preferences_left_debug_relativeLayout_parent);
            parent.setVisibility(View.GONE);
        }

        // Info rows follow the same pattern with the INFO_* ids.
        mInfocameraRelativeLayout = (RelativeLayout) view.findViewById(R.id.profile_left_camera_relativeLayout);
        mInfocameraRelativeLayout.setOnClickListener(this);
        mInfocameraRelativeLayout.setTag(INFO_CAMERAS);
        
        mInfoinputsModuleRelativeLayout = (RelativeLayout) view.findViewById(R.id.profile_left_inputs_relativeLayout);
        mInfoinputsModuleRelativeLayout.setOnClickListener(this);
        mInfoinputsModuleRelativeLayout.setTag(INFO_INPUTS);
        
        mInfoalarmsDeviceRelativeLayout = (RelativeLayout) view.findViewById(R.id.profile_left_alarms_relativeLayout);
        mInfoalarmsDeviceRelativeLayout.setOnClickListener(this);
        mInfoalarmsDeviceRelativeLayout.setTag(INFO_ALARMS);
        
        mInfosystemRelativeLayout = (RelativeLayout) view.findViewById(R.id.profile_left_system_relativeLayout);
        mInfosystemRelativeLayout.setOnClickListener(this);
        mInfosystemRelativeLayout.setTag(INFO_SYSTEM);
        
        mInfowancellRelativeLayout = (RelativeLayout) view.findViewById(R.id.profile_left_wancell_relativeLayout);
        mInfowancellRelativeLayout.setOnClickListener(this);
        mInfowancellRelativeLayout.setTag(INFO_WANCELL);
        
        mInfowifiRelativeLayout = (RelativeLayout) view.findViewById(R.id.profile_left_wifi_relativeLayout);
        mInfowifiRelativeLayout.setOnClickListener(this);
        mInfowifiRelativeLayout.setTag(INFO_WIFI);
        
        mInfoversionsRelativeLayout = (RelativeLayout) view.findViewById(R.id.profile_left_versions_relativeLayout);
        mInfoversionsRelativeLayout.setOnClickListener(this);
        mInfoversionsRelativeLayout.setTag(INFO_VERSIONS);
        
        mInfologsRelativeLayout = (RelativeLayout) view.findViewById(R.id.profile_left_logs_relativeLayout);
        mInfologsRelativeLayout.setOnClickListener(this);
        mInfologsRelativeLayout.setTag(INFO_LOGS);

        mInfoInstallerStatusRelativeLayout = (RelativeLayout) view.findViewById(R.id.profile_left_installer_status_relativeLayout);
        mInfoInstallerStatusRelativeLayout.setOnClickListener(this);
        mInfoInstallerStatusRelativeLayout.setTag(INFO_INSTALLER_STATUS);
        
        mInfoAdvancedRelativeLayout = (RelativeLayout) view.findViewById(R.id.profile_left_advanced_relativeLayout);
        mInfoAdvancedRelativeLayout.setOnClickListener(this);
        mInfoAdvancedRelativeLayout.setTag(INFO_ADVANCED);
        //默认隐藏Advanced入口  
        view.findViewById(R.id.profile_left_advanced_relativeLayout_parent).setVisibility(View.GONE);
        
        // Shows the right menu and replays a click on the remembered item. Before the login page
        // has finished, onItemClickHandler returns at once, so only the selection and the pane
        // change here; onPageFinished performs the actual page load later.
        setWebPageItem();
        
        
        // In installer mode every setup row except System ID is disabled, so it gets no clicks,
        // and the installer-status info row is made visible.
        if (MyApp.newInstance().isInstallerMode()) {
            mSetuptimeRelativeLayout.setEnabled(false);
            mSetupstartupRelativeLayout.setEnabled(false);
            mSetupalertsRelativeLayout.setEnabled(false);
            mSetuppasswordRelativeLayout.setEnabled(false);
            mSetupcameraRelativeLayout.setEnabled(false);
            mSetupalarmRelativeLayout.setEnabled(false);
            mSetupsdRelativeLayout.setEnabled(false);
            mSetupsubstreamaxRelativeLayout.setEnabled(false);
            mSetupvideojustRelativeLayout.setEnabled(false);
            mSetupmotionRelativeLayout.setEnabled(false);
            mSetuposdRelativeLayout.setEnabled(false);
            mSetupspeedRelativeLayout.setEnabled(false);
            mSetupinputsRelativeLayout.setEnabled(false);
            mSetupaccelRelativeLayout.setEnabled(false);
            mSetupgpsRelativeLayout.setEnabled(false);
            mSetupwanlanRelativeLayout.setEnabled(false);
            mSetupserverRelativeLayout.setEnabled(false);
            mSetupwifiRelativeLayout.setEnabled(false);
            mSetupcellularRelativeLayout.setEnabled(false);
            mSetupgatewayRelativeLayout.setEnabled(false);
            mSetupDebugRelativeLayout.setEnabled(false);
            mInfoInstallerStatusRelativeLayout.setVisibility(View.VISIBLE);
        }
        
        // Main type 18 with sub type 16 hides the whole SD and cellular entries.
        if (MyApp.newInstance().getDeviceMainType() == 18 && MyApp.newInstance().getDeviceSubType() == 16) {
            view.findViewById(R.id.layout_preference_sd).setVisibility(View.GONE);
            view.findViewById(R.id.layout_preference_cellular).setVisibility(View.GONE);
        }  
    }
    
	public void refresh() {
	    // Returns when the fragment is not attached or its activity is finishing, because the
	    // method touches views and resources.
	    if (!isAdded() || getActivity().isFinishing())
            return;
	    
	    // Scrolls the setup menu to the top so that the System ID row is in view.
	    mSetupItemScrollView.fullScroll(ScrollView.FOCUS_UP);
	    
	    // Forces the System ID item: it clears the old setup row, stores the new id, shows the web
	    // pane and marks the row selected, without going through onClick.
	    RelativeLayout rl = mSetupidRelativeLayout;
        onCheckItemBackground(mCurrentSetupItem);
        mCurrentSetupItem = SYSTEM_ID;
        onItemClickHandlerContainer((Integer) rl.getTag());
        rl.setSelected(true);        
        
	    // The page flag is cleared and the setup menu is shown, but mCurrentWebPage is not
	    // changed; onPageFinished chooses the item to replay by that field.
	    isChangePage = false;
	    mSetupItemScrollView.setVisibility(View.VISIBLE);
        mInfoItemScrollView.setVisibility(View.GONE);
	    
	    // After the reload, onPageFinished replays the item for the current page, which loads the
	    // chosen sub-page.
	    mWebView.reload();
	}
    
    /**
     * Has two modes. With isSwitch, the current setup parameters are saved and, if isAdd is set,
     * the video child fragment is restored. Otherwise the page changes, and isAdd decides whether
     * the menu and item are replayed now.
     */
    public void setWebPage(int page, boolean isAdd, boolean isSwitch) {
    	LogManager.d(TAG, "page="+page+" isAdd="+isAdd);
    	
        if (isSwitch) {
            // Parameters are saved only when the user is leaving a setup page.
            if (mWebView != null
                    && mCurrentWebPage == WEB_PAGE_SETUP)
                callJavaScriptToSaveParam();
            if (isAdd)
                setWebSwitch();
        } else {
            // Moving to a page other than setup saves whatever setup page is still loaded; moving
            // to setup skips the save.
            if (page != WEB_PAGE_SETUP)
                callJavaScriptToSaveParam();
            mCurrentWebPage = page;
            // Lets setWebPageItem's replayed onClick go through even though the remembered row is
            // still selected.
            isChangePage = true;
            if (isAdd)
                setWebPageItem();
        }
    }

    

    private void setWebPageItem() {
        // Switches the visible menu to match mCurrentWebPage.
        if (mCurrentWebPage == WEB_PAGE_SETUP) {
            LogManager.d(TAG, "page=WEB_PAGE_SETUP");
            mSetupItemScrollView.setVisibility(View.VISIBLE);
            mInfoItemScrollView.setVisibility(View.GONE);
        } else if (mCurrentWebPage == WEB_PAGE_INFO) {
            LogManager.d(TAG, "page=WEB_PAGE_INFO");
            mSetupItemScrollView.setVisibility(View.GONE);
            mInfoItemScrollView.setVisibility(View.VISIBLE);
            
            if (mWebView != null) {
                // On the info page, the app version is pushed to the page 10 ms later. With
                // versionName 1.2 and versionCode 34, the call is Info.bindAppVersion("<app
                // name>(v1.2) build 34"), with no space before the parenthesis.
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PackageInfo info = getActivity().getPackageManager()
                                    .getPackageInfo(getContext().getPackageName(), 0);
                            final String versionName = info.versionName;
                            final int versionCode = info.versionCode;
                            
                            if (mWebView != null) {
                                mWebView.loadUrl("javascript:Info.bindAppVersion(\""+
                                        getActivity().getResources().getString(
                                                R.string.rei_app_name) + "("+
                                        "v"+ versionName +") build " + 
                                        versionCode + "\")");
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // The package-not-found case can only occur for this app's own package
                            // name; it is logged and the version is not sent.
                            e.printStackTrace();
                        }
                    }
                }, 10);
            }
        }
        
        LogManager.d(TAG, "setWebPageItem("+mCurrentWebPage+","+mCurrentSetupItem+","+mCurrentInfoItem+")");
        // Replays onClick on the row that matches the remembered item; a stored value outside the
        // item constants matches no row, so nothing is clicked.
        if (mCurrentWebPage == WEB_PAGE_SETUP) {
            if (mCurrentSetupItem == SYSTEM_ID)
                onClick(mSetupidRelativeLayout);
            else if (mCurrentSetupItem == SYSTEM_TIME)
                onClick(mSetuptimeRelativeLayout);
            else if (mCurrentSetupItem == SYSTEM_STARTUP)
                onClick(mSetupstartupRelativeLayout);
            else if (mCurrentSetupItem == SYSTEM_ALERTS)
                onClick(mSetupalertsRelativeLayout);
            else if (mCurrentSetupItem == SYSTEM_PASSWORD)
                onClick(mSetuppasswordRelativeLayout);
            else if (mCurrentSetupItem == VIDEO_CAMERA)
                onClick(mSetupcameraRelativeLayout);
            else if (mCurrentSetupItem == VIDEO_ALARM)
                onClick(mSetupalarmRelativeLayout);
            else if (mCurrentSetupItem == VIDEO_SD)
                onClick(mSetupsdRelativeLayout);
            else if (mCurrentSetupItem == VIDEO_SUBSTREAMAX)
                onClick(mSetupsubstreamaxRelativeLayout);
            else if (mCurrentSetupItem == VIDEO_ADJUST)
                onClick(mSetupvideojustRelativeLayout);
            else if (mCurrentSetupItem == VIDEO_MOTION)
                onClick(mSetupmotionRelativeLayout);
            else if (mCurrentSetupItem == VIDEO_OSD)
                onClick(mSetuposdRelativeLayout);
            else if (mCurrentSetupItem == INPUTS_SPEED)
                onClick(mSetupspeedRelativeLayout);
            else if (mCurrentSetupItem == INPUTS_INPUTS)
                onClick(mSetupinputsRelativeLayout);
            else if (mCurrentSetupItem == INPUTS_ACCEL)
                onClick(mSetupaccelRelativeLayout);
            else if (mCurrentSetupItem == INPUTS_GPS)
                onClick(mSetupgpsRelativeLayout);
            else if (mCurrentSetupItem == NETWORK_WANLAN)
                onClick(mSetupwanlanRelativeLayout);
            else if (mCurrentSetupItem == NETWORK_SERVER)
                onClick(mSetupserverRelativeLayout);
            else if (mCurrentSetupItem == NETWORK_WIFI)
                onClick(mSetupwifiRelativeLayout);
            else if (mCurrentSetupItem == NETWORK_CELLULAR)
                onClick(mSetupcellularRelativeLayout);
            else if (mCurrentSetupItem == NETWORK_GATEWAY)
                onClick(mSetupgatewayRelativeLayout);
            else if (mCurrentSetupItem == NETWORK_DEBUG)
                onClick(mSetupDebugRelativeLayout);
        } else if (mCurrentWebPage == WEB_PAGE_INFO) {
            if (mCurrentInfoItem == INFO_CAMERAS)
                onClick(mInfocameraRelativeLayout);
            else if (mCurrentInfoItem == INFO_INPUTS)
                onClick(mInfoinputsModuleRelativeLayout);
            else if (mCurrentInfoItem == INFO_ALARMS)
                onClick(mInfoalarmsDeviceRelativeLayout);
            else if (mCurrentInfoItem == INFO_SYSTEM)
                onClick(mInfosystemRelativeLayout);
            else if (mCurrentInfoItem == INFO_WANCELL)
                onClick(mInfowancellRelativeLayout);
            else if (mCurrentInfoItem == INFO_WIFI)
                onClick(mInfowifiRelativeLayout);
            else if (mCurrentInfoItem == INFO_VERSIONS)
                onClick(mInfoversionsRelativeLayout);
            else if (mCurrentInfoItem == INFO_LOGS)
                onClick(mInfologsRelativeLayout);
            else if (mCurrentInfoItem == INFO_INSTALLER_STATUS)
                onClick(mInfoInstallerStatusRelativeLayout);
            else if (mCurrentInfoItem == INFO_ADVANCED)
                onClick(mInfoAdvancedRelativeLayout);
        }
    }
    
    private void setWebSwitch() {
        // Only the adjust and motion items of the setup page use the video pane, so the video
        // fragment is put back only in those cases, and only if it is not already added.
        if (mCurrentWebPage == WEB_PAGE_SETUP) {
            if (mCurrentSetupItem == VIDEO_ADJUST || mCurrentSetupItem == VIDEO_MOTION) {
                if (!mFragmentPreferencesVideo.isAdded()) {
                    LogManager.d(TAG, "setWebSwitch()");
                    getChildFragmentManager().beginTransaction().replace(R.id.preferences_video_container,
                            mFragmentPreferencesVideo).commit();
                }
            }
        }
    }

    /**
     * Forwards a key code to the host activity; after onDetach the listener is null and nothing is
     * sent.
     */
    public void onButtonPressed(int keyCode) {
        if (mListener != null) {
            mListener.onFragmentInteraction(keyCode);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; otherwise attaching
        // fails with a ClassCastException that names the context.
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (DEBUG) LogManager.v(TAG, "onSaveInstanceState(" + outState + ")");
		// A new Bundle is created when none is given, so the puts below do not fail.
		if (outState == null) {
			outState = new Bundle();
		}
	
		// These three values are what onCreateView reads back to restore the page and selection.
		outState.putInt(CURRENT_WEB_PAGE, mCurrentWebPage);
		outState.putInt(CURRENT_SETUP_ITEM, mCurrentSetupItem);
        outState.putInt(CURRENT_INFO_ITEM, mCurrentInfoItem);

		super.onSaveInstanceState(outState);
	}
	
    @Override
    public void onClick(View v) {
        // The tag set in initWebPageView is the item id; a view without an Integer tag would fail
        // here.
        int item = (Integer) v.getTag();
        LogManager.d(TAG, "item="+item);
        // Continues when the row is not yet selected or a page change is pending. A second click
        // on the selected row is ignored, but the first replay after setWebPage goes through.
        if(!(!v.isSelected() || isChangePage))
            return;
        //0-21 setup
        if (item >= SYSTEM_ID && item <= NETWORK_DEBUG) {
            // The previously stored row of the same menu is deselected before the new id is
            // stored; the other menu's stored item is left untouched.
            onCheckItemBackground(mCurrentSetupItem);
            mCurrentSetupItem = item;
        } else if (item >= INFO_CAMERAS && item <= INFO_ADVANCED) {
            onCheckItemBackground(mCurrentInfoItem);
            mCurrentInfoItem = item;            
        }
        
        LogManager.d("web_item", "onClick()");
        // The page is loaded first and the pane switched second; for adjust and motion the first
        // call places their child fragment and the second reveals the video pane.
        onItemClickHandler(item);
        onItemClickHandlerContainer(item);
        
        v.setSelected(true);
        // Any later click on the same row is now ignored until the next page change.
        isChangePage = false;
    }
    
    public void onCheckItemBackground(int item) {
    	LogManager.d(TAG, "onCheckItemBackground(" + item + ")");
        // Maps an item id to its row and clears that row's selected state; an unknown id does
        // nothing.
        switch (item) {
        case SYSTEM_ID:
            mSetupidRelativeLayout.setSelected(false);
            break;
        case SYSTEM_TIME:
        	mSetuptimeRelativeLayout.setSelected(false);
            break;
        case SYSTEM_STARTUP:
        	mSetupstartupRelativeLayout.setSelected(false);
            break;
        case SYSTEM_ALERTS:
        	mSetupalertsRelativeLayout.setSelected(false);
            break;
        case SYSTEM_PASSWORD:
        	mSetuppasswordRelativeLayout.setSelected(false);
            break;
        case VIDEO_CAMERA:
        	mSetupcameraRelativeLayout.setSelected(false);
            break;
        case VIDEO_ALARM:
        	mSetupalarmRelativeLayout.setSelected(false);
            break;
        case VIDEO_SD:
        	mSetupsdRelativeLayout.setSelected(false);
            break;
        case VIDEO_SUBSTREAMAX:
        	mSetupsubstreamaxRelativeLayout.setSelected(false);
            break;
        case VIDEO_ADJUST:
        	mSetupvideojustRelativeLayout.setSelected(false);
            break;
        case VIDEO_MOTION:
        	mSetupmotionRelativeLayout.setSelected(false);
            break;
        case VIDEO_OSD:
        	mSetuposdRelativeLayout.setSelected(false);
            break;
        case INPUTS_SPEED:
        	mSetupspeedRelativeLayout.setSelected(false);
            break;
        case INPUTS_INPUTS:
        	mSetupinputsRelativeLayout.setSelected(false);
            break;
        case INPUTS_ACCEL:
        	mSetupaccelRelativeLayout.setSelected(false);
            break;
        case INPUTS_GPS:
        	mSetupgpsRelativeLayout.setSelected(false);
            break;   
        case NETWORK_WANLAN:
        	mSetupwanlanRelativeLayout.setSelected(false);
            break;
        case NETWORK_SERVER:
        	mSetupserverRelativeLayout.setSelected(false);
            break;
        case NETWORK_WIFI:
        	mSetupwifiRelativeLayout.setSelected(false);
            break;
        case NETWORK_CELLULAR:
        	mSetupcellularRelativeLayout.setSelected(false);
            break;
        case NETWORK_GATEWAY:
        	mSetupgatewayRelativeLayout.setSelected(false);
            break;
        case NETWORK_DEBUG:
            mSetupDebugRelativeLayout.setSelected(false);
            break;
        case INFO_CAMERAS:
            mInfocameraRelativeLayout.setSelected(false);
            break;
        case INFO_INPUTS:
            mInfoinputsModuleRelativeLayout.setSelected(false);
            break;
        case INFO_ALARMS:
            mInfoalarmsDeviceRelativeLayout.setSelected(false);
            break;
        case INFO_SYSTEM:
            mInfosystemRelativeLayout.setSelected(false);
            break;
        case INFO_WANCELL:
            mInfowancellRelativeLayout.setSelected(false);
            break;
        case INFO_WIFI:
            mInfowifiRelativeLayout.setSelected(false);
            break;
        case INFO_VERSIONS:
            mInfoversionsRelativeLayout.setSelected(false);
            break;
        case INFO_LOGS:
        	mInfologsRelativeLayout.setSelected(false);
            break;
        case INFO_INSTALLER_STATUS:
            mInfoInstallerStatusRelativeLayout.setSelected(false);
            break;
        case INFO_ADVANCED:
            mInfoAdvancedRelativeLayout.setSelected(false);
            break;
        default:
            break;
        }
    }
    
    public void onItemClickHandler(int item) {
    	// Sub-page loads are skipped until the login page has finished; clicks made before that
    	// only change the selection, and onPageFinished replays the current item.
    	if (!isLoadFinished)
            return;
    	
    	LogManager.d(TAG, "onItemClickHandler(" + item + ")");
        switch (item) {
        case SYSTEM_ID:
        	// Setup items load their page through the page's Config object; info items below go
        	// through its Info object.
        	callJavaScriptToLoadPage(Constant.CONFIG, Constant.CONFIG_ID_PAGE_RSP);
            break;
        case SYSTEM_TIME:
        	callJavaScriptToLoadPage(Constant.CONFIG, Constant.CONFIG_TIME_PAGE_RSP);
            break;
        case SYSTEM_STARTUP:
        	callJavaScriptToLoadPage(Constant.CONFIG, Constant.CONFIG_STARTUP_PAGE_RSP);
            break;
        case SYSTEM_ALERTS:
        	callJavaScriptToLoadPage(Constant.CONFIG, Constant.CONFIG_FAULTS_PAGE_RSP);
            break;
        case SYSTEM_PASSWORD:
        	callJavaScriptToLoadPage(Constant.CONFIG, Constant.CONFIG_PASSWORD_PAGE_RSP);
            break;
        case VIDEO_CAMERA:
        	callJavaScriptToLoadPage(Constant.CONFIG, Constant.CONFIG_CAMERA_PAGE_RSP);
            break;
        case VIDEO_ALARM:
        	callJavaScriptToLoadPage(Constant.CONFIG, Constant.CONFIG_ALARM_PAGE_RSP);
            break;
        case VIDEO_SD:
        	callJavaScriptToLoadPage(Constant.CONFIG, Constant.CONFIG_SD_PAGE_RSP);
            break;
        case VIDEO_SUBSTREAMAX:
        	callJavaScriptToLoadPage(Constant.CONFIG, Constant.CONFIG_SUB_STREAM_PAGE_RSP);
            break;
        // Video adjust has no web page: the current setup parameters are saved and a new
        // FragmentVideoAdjustPreview replaces the video container.
        case VIDEO_ADJUST:
        	LogManager.d(TAG, "Loading page image");
        	callJavaScriptToSaveParam();
            getChildFragmentManager().beginTransaction().replace(R.id.preferences_video_container,
                    FragmentVideoAdjustPreview.newInstance(null,null)).commit();
            break;
        // Motion first saves the parameters and makes sure the video fragment is in the container,
        // then 200 ms later replaces it with a new FragmentPreferencesMotion.
        case VIDEO_MOTION:          
            callJavaScriptToSaveParam();
            if (!mFragmentPreferencesVideo.isAdded()) {
                getChildFragmentManager().beginTransaction().replace(R.id.preferences_video_container,
                        mFragmentPreferencesVideo).commit();
            }

            // The Handler is bound to the calling thread's looper, which is the UI thread for
            // clicks and for the posted replay in onPageFinished.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    getChildFragmentManager().beginTransaction().replace(R.id.preferences_video_container,
                            FragmentPreferencesMotion.newInstance(null, null)).commit();
                }
            }, 200);

            LogManager.d(TAG, "replace to FragmentPreferencesMotion");
            break;
        case VIDEO_OSD:
        	callJavaScriptToLoadPage(Constant.CONFIG, Constant.CONFIG_OSD_PAGE_RSP);
            break;
        case INPUTS_SPEED:
        	callJavaScriptToLoadPage(Constant.CONFIG, Constant.CONFIG_SPEED_PAGE_RSP);
            break;
        case INPUTS_INPUTS:
        	callJavaScriptToLoadPage(Constant.CONFIG, Constant.CONFIG_INPUTS_PAGE_RSP);
            break;
        case INPUTS_ACCEL:
        	callJavaScriptToLoadPage(Constant.CONFIG, Constant.CONFIG_ACCEL_PAGE_RSP);
            break;
        case INPUTS_GPS:
        	callJavaScriptToLoadPage(Constant.CONFIG, Constant.CONFIG_GPS_PAGE_RSP);
            break;
        case NETWORK_WANLAN:
        	
            callJavaScriptToLoadPage(Constant.CONFIG, Constant.CONFIG_WLAN_PAGE_RSP);
            break;
        case NETWORK_SERVER:
        	callJavaScriptToLoadPage(Constant.CONFIG, Constant.CONFIG_SERVER_PAGE_RSP);
            break;
        case NETWORK_WIFI:
        	callJavaScriptToLoadPage(Constant.CONFIG, Constant.CONFIG_WIFI_PAGE_RSP);
            break;
        case NETWORK_CELLULAR:
        	callJavaScriptToLoadPage(Constant.CONFIG, Constant.CONFIG_CELLULAR_PAGE_RSP);
            break;
        case NETWORK_GATEWAY:
        	callJavaScriptToLoadPage(Constant.CONFIG, Constant.CONFIG_ROUTE_PAGE_RSP);
            break;
        case NETWORK_DEBUG:
            callJavaScriptToLoadPage(Constant.CONFIG, Constant.CONFIG_SETUP_DEBUG_PAGE_RSP);
            break;
        case INFO_CAMERAS:
            callJavaScriptToLoadPage(Constant.INFO, Constant.INFO_CAMERA_PAGE_RSP);
            break;
        case INFO_INPUTS:
            callJavaScriptToLoadPage(Constant.INFO, Constant.INFO_INPUTS_PAGE_RSP);
            break;
        case INFO_ALARMS:
            callJavaScriptToLoadPage(Constant.INFO, Constant.INFO_ALARM_PAGE_RSP);
            break;
        case INFO_SYSTEM:
            callJavaScriptToLoadPage(Constant.INFO, Constant.INFO_SYSTEM_PAGE_RSP);
            break;
        case INFO_WANCELL:
            callJavaScriptToLoadPage(Constant.INFO, Constant.INFO_WLANCELL_PAGE_RSP);
            break;
        case INFO_WIFI:
            callJavaScriptToLoadPage(Constant.INFO, Constant.INFO_WIFI_PAGE_RSP);
            break;
        // The versions page also receives the app version 3000 ms later; this format has a space
        // before the parenthesis, for example "<app name> (v1.2) build 34".
        case INFO_VERSIONS:
            callJavaScriptToLoadPage(Constant.INFO, Constant.INFO_VERSION_PAGE_RSP);
            if (mWebView != null) {
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            try {
                                PackageInfo info = getActivity().getPackageManager()
                                        .getPackageInfo(getContext().getPackageName(), 0);
                                final String versionName = info.versionName;
                                final int versionCode = info.versionCode;

                                if (mWebView != null) {
                                    mWebView.loadUrl("javascript:Info.bindAppVersion(\"" +
                                            getActivity().getResources().getString(
                                                    R.string.rei_app_name) + " (" +
                                            "v" + versionName + ") build " +
                                            versionCode + "\")");
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                        } // if
                    } // run()
                }, 3000);
            }
            break;
        case INFO_LOGS:
            callJavaScriptToLoadPage(Constant.INFO, Constant.INFO_LOG_PAGE_RSP);
            break;
        case INFO_INSTALLER_STATUS:
            callJavaScriptToLoadPage(Constant.INFO, Constant.INFO_INSTALLER_STATUS_PAGE_RSP);
            break;
        case INFO_ADVANCED:
            callJavaScriptToLoadPage(Constant.INFO, Constant.INFO_ADVANCED_PAGE_RSP);
            break;
        default:
                break;
        }
    }
    
	/**
	 * Opens the loading dialog and sends infoConfig.loadWebPageToPad("url") to the page; for
	 * infoConfig "Config" and url "x.rsp", the JavaScript is Config.loadWebPageToPad("x.rsp").
	 */
	public void callJavaScriptToLoadPage(final String infoConfig, final String url) {
		if (mWebView != null) {
		    // No dialog is shown after destruction or after the login page failed. Removing the
		    // old message first keeps one timeout pending and restarts its 20-second window on
		    // each request.
		    if (!isDestroy && !isLoadError) {
                ((MainActivity)getActivity()).showPageLoadingDialog();
                handler.removeMessages(MSG_LOADING_TIMEOUT);
                handler.sendEmptyMessageDelayed(MSG_LOADING_TIMEOUT, 20000);
            }
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					if (mWebView != null) {
					    LogManager.d(TAG, "callJavaScriptToLoadPage("+infoConfig+","+url+")");
                        // With a Portuguese locale, "&language=7" is appended to the sub-page URL
                        // before it is passed to the page.
                        if (isPT())
						    mWebView.loadUrl("javascript:"+infoConfig+".loadWebPageToPad(\""+ url + "&language="+7+"\")");
						else
	                        mWebView.loadUrl("javascript:"+infoConfig+".loadWebPageToPad(\""+ url + "\")");
					}
				}
			});
		}
	}
    /**
     * True only when the configured locale's language code is exactly "pt".
     */
    private boolean isPT() {
        String language = getResources().getConfiguration().locale.getLanguage();
        if (language.equals("pt")) {
            return true;
        }
        return false;
    }
	/**
	 * Asks the page to save the current setup page's parameters through
	 * Config.liveConfigSaveParam(); the call is posted and checks mWebView again before it runs.
	 */
	public void callJavaScriptToSaveParam() {
		if (mWebView != null) {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					if (mWebView != null) {
						LogManager.d(TAG, "callJavaScriptToSaveParam()");
						mWebView.loadUrl("javascript:Config.liveConfigSaveParam()");
					}
				}
			});
		}
	}
	
    public void onItemClickHandlerContainer(int item) {
        // Every web-backed item shows the web pane, hides the video pane and puts the shared video
        // fragment back into the container, which removes any adjust or motion child.
        switch (item) {
        case SYSTEM_ID:
        case SYSTEM_TIME:
        case SYSTEM_STARTUP:
        case SYSTEM_ALERTS:
        case SYSTEM_PASSWORD:
        case VIDEO_CAMERA:
        case VIDEO_ALARM:
        case VIDEO_SD:
        case VIDEO_SUBSTREAMAX:
        case VIDEO_OSD:
        case INPUTS_SPEED:
        case INPUTS_INPUTS:
        case INPUTS_ACCEL:
        case INPUTS_GPS:
        case NETWORK_WANLAN:
        case NETWORK_SERVER:
        case NETWORK_WIFI:
        case NETWORK_CELLULAR:
        case NETWORK_GATEWAY:    
        case NETWORK_DEBUG:
        case INFO_CAMERAS:
        case INFO_INPUTS:
        case INFO_ALARMS:
        case INFO_SYSTEM:
        case INFO_WANCELL:
        case INFO_WIFI:
        case INFO_VERSIONS:
        case INFO_LOGS:
        case INFO_INSTALLER_STATUS:
        case INFO_ADVANCED:
        	mWebRelativeLayout.setVisibility(View.VISIBLE);
        	mVideoRelativeLayout.setVisibility(View.GONE);
        	
            if (!mFragmentPreferencesVideo.isAdded()) {
                getChildFragmentManager().beginTransaction().replace(R.id.preferences_video_container,
                        mFragmentPreferencesVideo).commit();
            }
            break;
        // Adjust and motion only reveal the video pane; onItemClickHandler has already set the
        // container's content.
        case VIDEO_ADJUST:
        case VIDEO_MOTION:
            mWebRelativeLayout.setVisibility(View.GONE);
            mVideoRelativeLayout.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

	@Override
	public void onDetach() {
		super.onDetach();
		// After this, the listener is gone and the WebView reference is null, so posted runnables
		// and bridge callbacks that check mWebView do nothing.
		mListener = null;
		mWebView = null;

		// clear the child fragment manager so a fresh one is created on the next attach
		try {
			// Depends on the support Fragment class declaring a field with exactly this name; if
			// it is missing, every detach throws a RuntimeException.
			Field childFragmentManager =
		            Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
		    throw new RuntimeException(e);

		} catch (IllegalAccessException e) {
		    throw new RuntimeException(e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending timeout, and the flag stops the handler, the bridge and the page
		// callbacks from reaching the activity.
		handler.removeMessages(MSG_LOADING_TIMEOUT);
		isDestroy = true;
	}
	
	/**
	 * Parses the camera list in setIPCData.
	 */
	private Gson gson = new Gson();
	/**
	 * Gates the verbose logging, and also all of the completion handling in onPageFinished.
	 */
	private static boolean DEBUG = true;
	/**
	 * Set to true only in onPageFinished after the login page loads without error; nothing shown
	 * resets it, so reloads keep sub-page clicks enabled.
	 */
	private boolean isLoadFinished = false;
	/**
	 * Set by onReceivedError when the login page fails; it suppresses the loading dialog and the
	 * post-load replay.
	 */
	private boolean isLoadError = false;
	/**
	 * True between onDestroy and the next onCreate; it is checked by the handler, the page
	 * callbacks and the bridge.
	 */
	private boolean isDestroy = false;
	/**
	 * Bundle keys shared by onSaveInstanceState and onCreateView.
	 */
	private static final String CURRENT_WEB_PAGE = "currentWebPage";
	private static final String CURRENT_SETUP_ITEM = "currentSetupItem";
	private static final String CURRENT_INFO_ITEM = "currentInfoItem";
	   
	/* web setup items  start */
	private static final int SYSTEM_ID = 0;  
	/**
	 * Setup ids run contiguously from 0 to 21; onClick tells setup from info items by range, so a
	 * new setup item must stay inside that range.
	 */
	private static final int SYSTEM_TIME = 1;  
	private static final int SYSTEM_STARTUP = 2;  
	private static final int SYSTEM_ALERTS = 3;  
	private static final int SYSTEM_PASSWORD = 4;  
	
	private static final int VIDEO_CAMERA = 5;  
	private static final int VIDEO_ALARM = 6;  
	private static final int VIDEO_SD = 7;  
	private static final int VIDEO_SUBSTREAMAX = 8;  
	/**
	 * Public because adjust and motion are the items shown in the native video pane rather than in
	 * the WebView.
	 */
	public static final int VIDEO_ADJUST = 9;  
    public static final int VIDEO_MOTION = 10;  
    private static final int VIDEO_OSD = 11; 
	 
	private static final int INPUTS_SPEED = 12;  
	private static final int INPUTS_INPUTS = 13;  
	private static final int INPUTS_ACCEL = 14;  
	private static final int INPUTS_GPS = 15;  
	
	private static final int NETWORK_WANLAN = 16;  
	private static final int NETWORK_SERVER = 17;  
	private static final int NETWORK_WIFI = 18;  
	private static final int NETWORK_CELLULAR = 19;
	private static final int NETWORK_GATEWAY = 20;
	private static final int NETWORK_DEBUG = 21;

    /**
     * Info ids run from 31 to 40, apart from the setup range; onClick's range test and the default
     * mCurrentInfoItem of 31 rely on this.
     */
    private static final int INFO_CAMERAS = 31;
    private static final int INFO_INPUTS = 32;
    private static final int INFO_ALARMS = 33;
    private static final int INFO_SYSTEM = 34;
    private static final int INFO_WANCELL = 35;
    private static final int INFO_WIFI = 36;
    private static final int INFO_VERSIONS = 37;
    private static final int INFO_LOGS = 38;
    private static final int INFO_INSTALLER_STATUS = 39;
    private static final int INFO_ADVANCED = 40;

    /* web setup items  end */
    
    @SuppressLint("SetJavaScriptEnabled")
    private class MyWebViewClient extends WebViewClient  {

    	@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// Every navigation is taken over: the URL may be rewritten, then loaded explicitly,
    		// and true is returned so the WebView does not load the original.
    		if (DEBUG) LogManager.d(TAG, "shouldOverrideUrlLoading(" + view + ", " + url + ")");

    		// The login port falls back to the BaseBiz port when the app holds 0, as in
    		// initWebView.
    		int webPortFromLoginConfig = MyApp.newInstance().getWebPort();
            if (webPortFromLoginConfig == 0) {
                webPortFromLoginConfig = BaseBiz.getWebPort();
            }
            int webPortFromDeviceConfig = BaseBiz.getWebPort();
            LogManager.d(TAG ,"webportFromLoginConfig = " + webPortFromLoginConfig 
                    + ", webportFromDeviceConfig = "+webPortFromDeviceConfig + ")");
            if (webPortFromLoginConfig != webPortFromDeviceConfig) {
                // add web port
                if (!url.contains(":" + webPortFromLoginConfig)) {
                    if (url.contains(":" + webPortFromDeviceConfig)) {
                        url = url.replace(":" + webPortFromDeviceConfig, ":" + webPortFromLoginConfig);
                    } else {
                        url = url.replace( MyApp.newInstance().getIp(), MyApp.newInstance().getIp() + ":" + webPortFromLoginConfig);
                    }
                }
            }
            LogManager.d(TAG ,"modified shouldOverrideUrlLoading(" + view + ", " + url + ")");
			view.loadUrl(url);
			return true;
		}
    	
    	@Override
    	public void onReceivedError(WebView view, int errorCode,
    			String description, String failingUrl) {
    		if (DEBUG) LogManager.d(TAG,
    		        "onReceivedError(" + view.getUrl()+
    		        ", " + errorCode +
    		        ",description, " + failingUrl + ")");
    			
    		super.onReceivedError(view, errorCode, description, failingUrl);
    		// Only a failure of the login menu page counts as a load error; sub-page failures keep
    		// isLoadError false.
    		if (failingUrl != null) {
    		    if (failingUrl.contains("yunweibao_left.rsp")) {
    		        isLoadError = true;
                    if (!isDestroy) {
                        if (DEBUG) LogManager.d(TAG, "onReceivedError(handler)");
                        // The dialog is hidden on the UI thread, because this callback is not
                        // guaranteed to run there.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity)getActivity()).hidePageLoadingDialog();
                            }
                        });
                    }
                }
            }
    		
    		// Known error codes are turned into their constant names for the error page; any other
    		// code keeps its numeric text.
    		String error = String.valueOf(errorCode);
    		switch (errorCode) {
	    		case WebViewClient.ERROR_AUTHENTICATION:
	    			error = "ERROR_AUTHENTICATION";
					break;	
    			case WebViewClient.ERROR_BAD_URL:
    				error = "ERROR_BAD_URL";
    				break;
    			case WebViewClient.ERROR_CONNECT:
    				error = "ERROR_CONNECT";
					break;
    			case WebViewClient.ERROR_FILE:
    			case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
    				error = "ERROR_FAILED_SSL_HANDSHAKE";
					break;
    			case WebViewClient.ERROR_FILE_NOT_FOUND:
    				error = "ERROR_FILE_NOT_FOUND";
					break;
    			case WebViewClient.ERROR_HOST_LOOKUP:
    				error = "ERROR_HOST_LOOKUP";
					break;
    			case WebViewClient.ERROR_IO:
    				error = "ERROR_IO";
					break;
    			case WebViewClient.ERROR_PROXY_AUTHENTICATION:
    				error = "ERROR_PROXY_AUTHENTICATION";
					break;
    			case WebViewClient.ERROR_REDIRECT_LOOP:
    				error = "ERROR_REDIRECT_LOOP";
					break;
    			case WebViewClient.ERROR_TIMEOUT:
    				error = "ERROR_TIMEOUT";
					break;
    			case WebViewClient.ERROR_TOO_MANY_REQUESTS:
    				error = "ERROR_TOO_MANY_REQUESTS";
					break;
    			case WebViewClient.ERROR_UNKNOWN:
    				error = "ERROR_UNKNOWN";
					break;
    			case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
    				error = "ERROR_UNSUPPORTED_AUTH_SCHEME";
    				break;
    			case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
    				error = "ERROR_UNSUPPORTED_SCHEME";
    				break;
    		}
    		
    		// The failed page is replaced by generated HTML that shows the masked URL and the
    		// error label, with no base URL.
    		if (mWebView != null) {
    			mWebView.loadDataWithBaseURL(null, showErrorPage(error, failingUrl), "text/html", "UTF-8", null);
    		}
    	}
    	
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (DEBUG) LogManager.d(TAG, "onPageStarted(" + url + ")'");
        }
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// All handling below runs only while DEBUG is true.
			super.onPageFinished(view, url);
			if (DEBUG) {
				LogManager.d(TAG, "onPageFinished(" + url + ")'");
				
				if (url != null) {
    				if (url.contains("yunweibao_left.rsp")) {
                        // Acts only when both the reported URL and the WebView's current URL
                        // contain the login menu page name, so finished sub-pages do not trigger
                        // it.
                        if (view.getUrl() != null && view.getUrl().contains("yunweibao_left.rsp")) {
                            LogManager.d(TAG,"Load page "+view.getUrl()+" finished  selectitem="+mCurrentSetupItem);
                            // The progress overlay is hidden 200 ms later unless the fragment has
                            // been destroyed.
                            mPreferencesLinearLayout.postDelayed(new Runnable() {
                                public void run() {
                                    if (!isDestroy) {
                                        mPreferencesLinearLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 200);
                            // After a load error the overlay is still hidden, but the page is not
                            // marked loaded and no item is replayed.
                            if (isLoadError) return;
                            
                            isLoadFinished = true;
							// 100 ms later the remembered item of the current page is loaded; this
							// is the first real sub-page load, because earlier clicks were dropped
							// by onItemClickHandler.
							mPreferencesLinearLayout.postDelayed(new Runnable() {
								public void run() {
									if (!isDestroy) {
				                        LogManager.d("web_item", "onPageFinished()");
				                        if (mCurrentWebPage == WEB_PAGE_SETUP) {
				                            onItemClickHandler(mCurrentSetupItem);
				                        }else if (mCurrentWebPage == WEB_PAGE_INFO) {
				                            onItemClickHandler(mCurrentInfoItem);
				                        }
									}
								}
							}, 100);
						}
                    }
                }
			}
		}

    }
    
    private class MyWebChromeClient extends WebChromeClient {
    	
    	@Override
    	public void onProgressChanged(WebView view, int newProgress) {
    		if (DEBUG) LogManager.d(TAG, "onProgressChanged(" + newProgress + ")");

    		// Progress 42 gives "42%"; the overlay is shown below 100 and hidden at 100.
    		mPreferencesSeekBar.setProgress(newProgress);
			mPreferencesTextView.setText(String.valueOf(newProgress + "%"));
			if (newProgress < 100) {
				mPreferencesLinearLayout.setVisibility(View.VISIBLE);
			} else {
				mPreferencesLinearLayout.setVisibility(View.GONE);
			}
    		super.onProgressChanged(view, newProgress);
    	}
    	
    }
    
    public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
	    WebAppInterface(Context c) {
	        mContext = c;
	    }
	    
	    public void setResult(String msg) {
    		
	    }
	    
	    @JavascriptInterface
	    public void setLoadingPageState(String msg, String msg2) {
	        if (DEBUG) LogManager.d(TAG, "setLoadingPageState(" + msg + ")");
	        
	        if ("SUCCESS".equals(msg)) {
	            if (!isDestroy) {
	                // Cancels the 20-second timeout, then posts the view and dialog work to the UI
	                // thread, scrolling the page to the top and closing the dialog.
	                handler.removeMessages(MSG_LOADING_TIMEOUT);
	                if (DEBUG) LogManager.d(TAG, "hidePageLoadingDialog("+msg+")");
	                getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mWebView != null) {
                                mWebView.scrollTo(0, 0);
                                if (DEBUG) LogManager.d(TAG, "mWebView.scrollTo(0, 0)");
                            }
                            if (getActivity() != null)
                                ((MainActivity)getActivity()).hidePageLoadingDialog();
                        }
                    });
	            }
	        }
	    }
	    
	    @JavascriptInterface
        public String getAppVersion() {
	    	if (isDestroy) return null;
	    	try {
                PackageInfo info = getActivity().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                final String versionName = info.versionName;
                final int versionCode = info.versionCode;
                
                return getActivity().getResources().getString(
                        R.string.rei_app_name) + " (" +
                "v" + versionName +") build " + versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
	    	return "";
	    }
	    
	    @JavascriptInterface
	    public void setIPCData(String msg1, String msg2) {
	        if (DEBUG) Log.d(TAG, "setIPCData(" + msg2 + ")");
    	    
	        IPCManager.removeAll();
	        ArrayList<IPCEntity> tmpIpcList = gson.fromJson(msg2, new TypeToken<List<IPCEntity>>(){}.getType()); 
	        Collections.sort(tmpIpcList,mComparator);
	        
	        // first IP address suffix, depending on the channel count
	        int ip = 9;
	        int type = new MyApp().getChannel();
	        if (type == 3) {
	            ip = 3;
	        }else if (type == 24) {
	            ip = 17;
	        }else if (type != 6 && type != 12) {
	            ip = 0;
	        }
	        int noLacal = ip -1;
	        if (new MyApp().getChannel() == 3) {
	            noLacal = 2;
            }
	        if (new MyApp().getChannel() == 6) {
                noLacal = 4;
            }
	        
	        // The i-th sorted entry gets suffix ip + i and port 9006; with channel count 6,
	        // entries get .9, .10 and so on.
	        for (int i = 0; i < tmpIpcList.size(); i++) {
	            IPCEntity ipc = tmpIpcList.get(i);
	            ipc.setIp("192.168.200." + (ip + i));
	            ipc.setPort(9006);
	            IPCManager.addIPC(ipc);
	        }
            // Opens the selection activity with the computed first channel; its result returns
            // through onActivityResult to sendData2Web.
            showIPCSwitchDialog(noLacal);

            if (DEBUG) Log.d(TAG, "setIPCData(void)");
	    }
	    
        /**
         * Orders entries ascending by original channel, returning -1 when the left channel is
         * smaller and 1 otherwise.
         */
        Comparator<IPCEntity> mComparator = new Comparator<IPCEntity>() {
            @Override
            public int compare(IPCEntity lhs, IPCEntity rhs) {
                if (lhs.getOriginalChannel() < rhs.getOriginalChannel()) {
                    return -1;
                }
                return 1;
            }
        };
	}
    
    /**
     * Rewrites each stored entry's address from its current channel, then posts the whole list as
     * JSON to remote.receiveDataFromPad(type, json); type is the selection result, not the channel
     * count.
     */
    public void sendData2Web(int type) {
        Collection<IPCEntity> allIPCEntity = new ArrayList<IPCEntity>();
        allIPCEntity = IPCManager.queryAll();
        int ip = 9;
        int type2 = new MyApp().getChannel();
        // Same table as setIPCData; a channel count that is not listed keeps ip 9 and noLacal 9.
        int noLacal = 9;
        if (type2 == 3) {
            ip = 3;
            noLacal = ip-1;
        }else if (type2 == 6) {
            ip = 9;
            noLacal = ip-5;
        }else if (type2 == 12) {
            ip = 9;
            noLacal = 8; 
        }else if (type2 == 24) {
            ip = 17;
            noLacal = ip-1; 
        }
        // The suffix works out to ip - noLacal + currentChannel. With channel count 24 and current
        // channel 16, 16 + 1 - 16 + 16 = 17, which matches the first address given in setIPCData.
        ip = ip - 1;
        for (IPCEntity i : allIPCEntity) {
            i.setIp("192.168.200."+(ip+1 - noLacal+i.getCurrentChannel()));
        }
        Gson gson = new Gson();
        final String result = gson.toJson(allIPCEntity);

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:remote.receiveDataFromPad(" + type + "," + result
                        + ")");
            }
        });

        if (DEBUG) Log.d(TAG, "sendData2Web(void)");
    }
    
    public void showIPCSwitchDialog(int no) {
        // The "first_channel" extra carries the channel computed in setIPCData; REQUEST_CODE
        // routes the result back to onActivityResult.
        Intent i = new Intent(getActivity(),IPCSwitchActivity.class);
        i.putExtra("first_channel", no);
        startActivityForResult(i, REQUEST_CODE);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG) LogManager.d(TAG, "onActivityResult("+requestCode+","+resultCode+")");
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored, whatever the codes.
        if(data == null) 
            return;
        
        // The selection is read from the "return" extra, which defaults to 1, and sent to the
        // page.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            int result = data.getIntExtra("return", 1);
            sendData2Web(result);
        }
    }

    /**
     * Builds the HTML error page. The first &-separated segment that contains userpwd= is replaced
     * by asterisks, then the URL is HTML-escaped for both the link and its text.
     */
    public String showErrorPage(String msg, String url) {
        String urlDisplay = url;
        // mask the password in the displayed url
        String[] splited = url.split("&");
        for (int i = 0; i < splited.length; i++) {
            if (splited[i] != null) {
                if (splited[i].contains("userpwd=")) {
                    StringBuilder sbuilder = new StringBuilder();
                    sbuilder.append("userpwd=");
                    // The star count is the segment length minus 8: "userpwd=abc" (11 characters)
                    // becomes "userpwd=***", and a segment of 8 characters or fewer becomes
                    // "userpwd=**".
                    if (splited[i].length()>8) {
                        for (int m = 0; m < splited[i].length()-8; m++) {
                            sbuilder.append("*");
                        }
                    }else {
                        sbuilder.append("**");
                    }
                    urlDisplay = urlDisplay.replace(splited[i], sbuilder);
                    break;
                }
            }
        }
        String urlHtml = TextUtils.htmlEncode(urlDisplay);

        // The font size is the dimension resource resolved to whole pixels for the current screen.
        int fontsize = getResources().getDimensionPixelSize(R.dimen.webview_text_size);
        float textsize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, getDip(R.dimen.webview_text_size), getResources()
                        .getDisplayMetrics());

        return "<html>" + "<body ><table align=\"center\" style=\"color:white;"
                + "font-size:" + fontsize + "px;\">"
                + "<tr><td>" + "<a href=\"" + urlHtml + "\" style=\"color:white;\">" + urlHtml
                + "</a></td></tr>" + "<tr><td>" + getResources().getString(R.string.error_code)
                + msg + "</td></tr></table></body></html>";
    }
    /**
     * Returns the raw number of a dimension resource without its unit, so 14sp gives 14; any other
     * resource type gives -1.
     */
    public float getDip(int layout) {
        TypedValue typedValue = new TypedValue();
        getResources().getValue(layout, typedValue, true);
        if (typedValue.type == TypedValue.TYPE_DIMENSION) {
            return TypedValue.complexToFloat(typedValue.data);
        }
        return -1;
    }

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Fires 20 s after the last sub-page request when no "SUCCESS" arrived, and closes the
            // dialog unless the fragment is destroyed.
            case MSG_LOADING_TIMEOUT:
                if (isDestroy) break;
                if (DEBUG) LogManager.d(TAG, "hidePageLoadingDialog(handler)");
                ((MainActivity)getActivity()).hidePageLoadingDialog();
                break;
            default:
                break;
            }
        }
    };
    
}
