/*
 * Shows live camera video full screen, with a bar of per-channel toggle buttons and voice, OSD and
 * I-frame switches. On create it seeds a bitmask with every channel, then runs a background task
 * that fetches each channel's enable state as JSON. Once that returns, it builds the channel
 * buttons, removes disabled channels from the mask, picks a current channel and adds the
 * live-video fragment. The click listener, the single/group view methods and the fragment
 * callbacks all share the selection masks (bit i is channel i), and each button's tag map mirrors
 * its bit. A Handler drives the loading/relinking overlay and the auto-hiding control bar,
 * heartbeat and Wi-Fi events can raise dialogs, and exiting stops the fragment and finishes after
 * a delay.
 */
package com.valrivio.mdvr.direct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivio.mdvr.direct.biz.ProfileImpl;
import com.valrivio.mdvr.direct.config.AppConfig;
import com.valrivio.mdvr.direct.fragment.FragmentCommonDialog;
import com.valrivio.mdvr.direct.fragment.live.FragmentLiveVideoView;
import com.valrivio.mdvr.direct.interfaces.IVideoVoiceWatcher;
import com.valrivio.mdvr.direct.util.LogcatFileManager;
import com.valrivio.mdvr.direct.video.preview.biz.IPreviewBiz;
import com.valrivio.mdvr.direct.video.preview.entity.Account;
import com.valrivio.mdvr.direct.video.preview.entity.VideoFrameType;
import com.valrivio.mdvr.direct.video.preview.listener.OnVideoFrameChangedListener;
import com.valrivio.mdvr.direct.video.preview.listener.OnVideoPageChangeListener;
import com.valrivio.mdvr.direct.video.preview.utils.BitmapCache;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;
import com.valrivio.mdvr.direct.video.view.VideoView;
import com.valrivio.mdvr.direct.view.ControllerRelativeLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FullScreenPreviewActivity extends BaseActivity implements View.OnClickListener,OnVideoFrameChangedListener, OnVideoPageChangeListener, VideoView.OnVideoFrameFocusListener,
        HeartbeatLinkState.OnHeartbeatLinkStateListener
        ,IVideoVoiceWatcher
{
    private static final String TAG = "FullScreenPreviewActivity";
    /**
     * Gates most of the log calls; several LogManager calls below are unconditional and run
     * regardless.
     */
    private static final boolean DEBUG = true;

    /**
     * Message codes for the handler below; all view changes they trigger run on the handler's
     * thread.
     */
    private static final int MSG_HIDETIMER = 1;
    private static final int MSG_HEARTBEAT_LINKED = 2;
    private static final int MSG_HEARTBEAT_RELINKING = 3;
    private static final int MSG_SHOW_LOADING = 4;
    private static final int MSG_HIDE_LOADING = 5;
    /**
     * Delay in milliseconds before MSG_HIDETIMER slides the bottom control bar out; restarted by
     * touches in the bar area and by an upward fling.
     */
    private static final int SHOW_TIME_SPAN = 10000;

    private ImageView mPreviewVoiceImageView;
    private ImageView mPreviewSettingImageView;
    private ImageView mPreviewOSDImageView;
    private ImageView mPreviewIFrameImageView;

    private LinearLayout mChannelContainer;
    /**
     * Created in GetChannelEnableTask.onPostExecute, so it is null until that task finishes; every
     * method that indexes it assumes the task has run.
     */
    private ImageView [] mChannelImageView;

    private Animation mControlInAnimation;
    private Animation mControlOutAnimation;

    private ControllerRelativeLayout mBottomRelativeLayout;
    private RelativeLayout mExitRelativeLayout;
    private TextView mExitTv;

    private FragmentLiveVideoView mFragmentLiveVideoView;

    /**
     * Screen height minus the bottom bar height, set in onPostExecute; touches with y at or above
     * it count as touches on the bar. It is 0 until then.
     */
    private int moveableHeight;

    /**
     * Normal background per channel index; its 24 entries cap how many channel buttons
     * onPostExecute builds.
     */
    private int[] mChannelId = { R.drawable.controller_one_selector,
            R.drawable.controller_two_selector, R.drawable.controller_three_selector,
            R.drawable.controller_four_selector, R.drawable.controller_five_selector,
            R.drawable.controller_six_selector, R.drawable.controller_seven_selector,
            R.drawable.controller_eight_selector, R.drawable.controller_nine_selector,
            R.drawable.controller_ten_selector, R.drawable.controller_eleven_selector,
            R.drawable.controller_twelve_selector, R.drawable.controller_13_selector,
            R.drawable.controller_14_selector, R.drawable.controller_15_selector,
            R.drawable.controller_16_selector, R.drawable.controller_17_selector,
            R.drawable.controller_18_selector, R.drawable.controller_19_selector,
            R.drawable.controller_20_selector, R.drawable.controller_21_selector,
            R.drawable.controller_22_selector, R.drawable.controller_23_selector,
            R.drawable.controller_24_selector
            };

    private int[] mChannelFocusId = {
    		R.drawable.controller_one_focus_selector,
    		R.drawable.controller_two_focus_selector,
    		R.drawable.controller_three_focus_selector,
    		R.drawable.controller_four_focus_selector,
    		R.drawable.controller_five_focus_selector,
    		R.drawable.controller_six_focus_selector,
    		R.drawable.controller_seven_focus_selector,
    		R.drawable.controller_eight_focus_selector,
    		R.drawable.controller_nine_focus_selector,
    		R.drawable.controller_ten_focus_selector,
    		R.drawable.controller_eleven_focus_selector,
    		R.drawable.controller_twelve_focus_selector,
    		R.drawable.controller_13_focus_selector,
    		R.drawable.controller_14_focus_selector,
    		R.drawable.controller_15_focus_selector,
    		R.drawable.controller_16_focus_selector,
    		R.drawable.controller_17_focus_selector,
    		R.drawable.controller_18_focus_selector,
    		R.drawable.controller_19_focus_selector,
    		R.drawable.controller_20_focus_selector,
    		R.drawable.controller_21_focus_selector,
    		R.drawable.controller_22_focus_selector,
    		R.drawable.controller_23_focus_selector,
    		R.drawable.controller_24_focus_selector,
    };

    /**
     * Background used for a channel whose bit is set in the enable mask, which marks it disabled.
     */
    private int[] mChannelEnableId = {
    		R.mipmap.channel_1_enable,
    		R.mipmap.channel_2_enable,
    		R.mipmap.channel_3_enable,
    		R.mipmap.channel_4_enable,
			R.mipmap.channel_5_enable,
    		R.mipmap.channel_6_enable,
    		R.mipmap.channel_7_enable,
    		R.mipmap.channel_8_enable,
    		R.mipmap.channel_9_enable,
    		R.mipmap.channel_10_enable,
    		R.mipmap.channel_11_enable,
    		R.mipmap.channel_12_enable,
    		R.mipmap.channel_13_enable,
    		R.mipmap.channel_14_enable,
    		R.mipmap.channel_15_enable,
    		R.mipmap.channel_16_enable,
    		R.mipmap.channel_17_enable,
    		R.mipmap.channel_18_enable,
    		R.mipmap.channel_19_enable,
    		R.mipmap.channel_20_enable,
    		R.mipmap.channel_21_enable,
    		R.mipmap.channel_22_enable,
    		R.mipmap.channel_23_enable,
    		R.mipmap.channel_24_enable,
    };
    
    /**
     * Bitmask of selected channels, bit i for channel i; for example 5 (0b101) selects channels 0
     * and 2. Passed whole to the fragment on every change.
     */
    private int mActiveChannel;
    /**
     * Copy of the group selection taken when switching to a single channel view, so
     * changeGroupViewChannelView can restore it.
     */
    private int mActiveChannelBak;
	/**
	 * A set bit here means the channel is disabled: setChannelEnableToMyApp sets it when either
	 * device flag for that channel is clear.
	 */
	private int mEnableChannel;
    /**
     * Index of the focused or playing channel; checkCurrentChannel sets it to -1 when no channel
     * is selected.
     */
    private int mCurrentChannel;
    /**
     * Integer code of the layout type, starting as GROUP; updated by fragment callbacks and handed
     * to the fragment when it is created.
     */
    private int mVideoFrameType = VideoFrameType.GROUP.get();
    private boolean isMute = false; // false open voice,true close voice
    private boolean isShowOSD = false;
    private boolean isIFrame = false;
    /**
     * True while the bottom bar is shown or sliding in; cleared before the out animation starts so
     * repeated hide requests are ignored.
     */
    private boolean isVisiable = true;
    /**
     * Fling thresholds with in-code defaults, replaced by dimension resources once the channel
     * task finishes.
     */
    private int mMaxDistanceX = 50;
    private int mMinVelocitX = 100;
    private int mMaxDistanceY = 70;
    private int mMinVelocitY = 200;
    /**
     * True during the delayed finish started by exitActivity; the back key is swallowed while it
     * is set.
     */
    private boolean isExiting = false;
    /**
     * Set by changeSingleViewChannelView so the next channel click takes the single-view branch;
     * cleared by that click and by the group view methods.
     */
    private boolean isClickInSingle = false;
    private boolean isOnsaveInstanceState = false;

    /**
     * Fed every touch from dispatchTouchEvent; only its fling callback changes state.
     */
    private GestureDetector mGestureDetector;

    /**
     * Dialog shown when the heartbeat link drops; dismissed and cleared when the link comes back.
     */
    private FragmentCommonDialog dialog = null;
    /**
     * Guards against stacking no-Wi-Fi dialogs; cancel only dismisses it and keeps the reference,
     * so later disconnects in this activity create no new one.
     */
    private FragmentCommonDialog noWifiDialog = null;
    /**
     * Registered at the end of onPostExecute and unregistered in onDestroy.
     */
    private BroadcastReceiver wifiReceiver = new WifiReceiver();
	
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * heartbeat notices posted here update views on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (MSG_HIDETIMER == msg.what) {
                // The out animation's end listener sets the bar to GONE.
                isVisiable = false;
                mBottomRelativeLayout.startAnimation(mControlOutAnimation);
            } else if (MSG_HEARTBEAT_LINKED == msg.what) {
                // Puts back the closing text so a later exit overlay shows it, then hides the
                // relinking overlay.
                mExitTv.setText(R.string.window_closing_txt);
                mExitRelativeLayout.setVisibility(View.INVISIBLE);

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                if (DEBUG)
                    LogManager.d(TAG, "FullScreen接收到连接成功信号");

            } else if (MSG_HEARTBEAT_RELINKING == msg.what) {
                // Shows the overlay with the device-query text while the heartbeat relinks;
                // exitActivity returns early while it is visible.
                mExitTv.setText(R.string.query_ipc_list);
                mExitRelativeLayout.setVisibility(View.VISIBLE);

                if (DEBUG)
                    LogManager.d(TAG, "FullScreen接收到重新连接信号");
            } else if (MSG_SHOW_LOADING == msg.what) {
                // Shown from onPreExecute while the channel enable state is fetched.
                mExitTv.setText(R.string.loading);
                mExitRelativeLayout.setVisibility(View.VISIBLE);
            } else if (MSG_HIDE_LOADING == msg.what) {
                // Restores the closing text, since exitActivity reuses this overlay without
                // setting its text.
                mExitTv.setText(R.string.window_closing_txt);
                mExitRelativeLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Toggles a channel from its button. The tag map supplies "channel" (Integer) and "active"
     * (Boolean), and unboxing throws if either key is missing.
     */
    private View.OnClickListener mChannelOnClickListener = new View.OnClickListener() {

        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v) {
            Map<String, Object> data = (Map<String, Object>) v.getTag();
            int channel = (Integer) data.get("channel");
            // Toggled state, reported to the fragment only in the group branch.
            boolean active = !(Boolean) data.get("active");

            // Single-view branch, taken only for the first click after
            // changeSingleViewChannelView.
            if (isClickInSingle) {
                //选择当前通道
                if ((Boolean) data.get("active")) {
                    v.setSelected(false);
                    data.put("active", false);
                    // The compound assignment narrows the double back to int: channel 2 with mask
                    // 7 (0b111) gives 3. It clears the bit only because the "active" flag says it
                    // was set.
                    mActiveChannel -= Math.pow(2, channel);
                } else {
                    v.setSelected(true);
                    data.put("active", true);
                    mActiveChannel |= (int) Math.pow(2, channel);
                }

                //重置被选中的通道
                int max = MyApp.newInstance().getChannel();
                for (int i = 0; i < max; i++) {
                    if ((mActiveChannelBak >> i & 0x1) == 1) {
                        v.setSelected(false);
                        data.put("active", false);
                        mActiveChannelBak -= Math.pow(2, i);

						checkCurrentChannel();

                        mFragmentLiveVideoView.setVideoActiveChannelChange(mActiveChannelBak,
                                false, i, mCurrentChannel);
                    }
                }

                //设置当前被选中的通道
                for (int i = 0; i < max; i++) {
                    if ((mActiveChannel >> i & 0x1) == 1) {
                        v.setSelected(true);
                        data.put("active", true);
                        mActiveChannel |= (int) Math.pow(2, channel);
                        mCurrentChannel = channel;

                        mFragmentLiveVideoView.setVideoActiveChannelChange(mActiveChannel, true,
                                channel, mCurrentChannel);
                    }
                }
            } else {
                // Group branch: a plain toggle of one bit.
                if ((Boolean) data.get("active")) {
                    v.setSelected(false);
                    data.put("active", false);
                    mActiveChannel -= Math.pow(2, channel);
					// Moves the current channel off the channel just removed, or to -1 if none is
					// left.
					checkCurrentChannel();
                } else {
                    v.setSelected(true);
                    data.put("active", true);
                    mActiveChannel |= (int) Math.pow(2, channel);
                    // A newly switched-on channel becomes the current one.
                    mCurrentChannel = channel;
                    LogManager.d("mCurrentChannel",
                            "mChannelOnClickListener() mCurrentChannel = " + mCurrentChannel);
                }

                LogManager.d(TAG, "channel=" + channel + " mActiveChannel=" + mActiveChannel
                        + " mCurrentChannel=" + mCurrentChannel);

                // The fragment gets the whole mask, the new state of the clicked channel and the
                // current channel.
                mFragmentLiveVideoView.setVideoActiveChannelChange(mActiveChannel, active,
                        channel, mCurrentChannel);
            }
            // Reset so single-view handling applies to one click only.
            isClickInSingle = false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (DEBUG)
            LogManager.v(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Registered before the views exist; onHeartbeatLinkStateNotify ignores notices until
        // initView has bound the overlay.
        HeartbeatLinkState.newInstance().registerHeartbeatLinkStateListener(this);
        // The intent extra is read first, and saved state overrides it after recreation.
        mActiveChannel = getIntent().getIntExtra("activeChannel", mActiveChannel);
        if (savedInstanceState != null) {
            mActiveChannel = savedInstanceState.getInt("activeChannel", mActiveChannel);
        }
        setContentView(R.layout.activity_fullscreen_preview);

        MyApp application = MyApp.newInstance();
        int channel = application.getChannel();
        // ORs in every bit below the channel count, so with 4 channels the mask becomes 15
        // (0b1111) whatever the extras held.
        for (int index = 0; index < channel; index++) {
            mActiveChannel |= (int) Math.pow(2, index);
        }

        // Must come before the task, because onPostExecute adds buttons to mChannelContainer.
        initView();

        // All remaining setup, including creating the fragment, happens when this task completes.
        GetChannelEnableTask getChannelEnable = new GetChannelEnableTask(channel,application);
        getChannelEnable.execute((Void) null);


    }

    /**
     * Binds the views. Each switch stores its current Boolean state as its tag, which onClick
     * reads and flips, and its selected state matches that flag.
     */
    private void initView() {
        mExitRelativeLayout = ((RelativeLayout) findViewById(R.id.preview_exit_progressBar));
        mExitTv = (TextView) findViewById(R.id.loading_closing_tv);
        mBottomRelativeLayout = ((ControllerRelativeLayout) findViewById(R.id.fullscreen_preview_bottom));
        mPreviewVoiceImageView = ((ImageView) findViewById(R.id.fullscreen_preview_voice_imageview));
        mPreviewVoiceImageView.setOnClickListener(this);
        mPreviewVoiceImageView.setTag(isMute);
        if (!isMute) {
            mPreviewVoiceImageView.setSelected(false);
        } else {
            mPreviewVoiceImageView.setSelected(true);
        }
        mPreviewSettingImageView = ((ImageView) findViewById(R.id.fullscreen_preview_setting_imageview));
        mPreviewSettingImageView.setOnClickListener(this);
        mPreviewOSDImageView = ((ImageView) findViewById(R.id.fullscreen_preview_osd_imageview));
        mPreviewOSDImageView.setOnClickListener(this);
        mPreviewOSDImageView.setTag(isShowOSD);
        if (!isShowOSD) {
            mPreviewOSDImageView.setSelected(false);
        } else {
            mPreviewOSDImageView.setSelected(true);
        }

        mPreviewIFrameImageView = ((ImageView) findViewById(R.id.fullscreen_preview_iframe_imageview));
        mPreviewIFrameImageView.setOnClickListener(this);
        mPreviewIFrameImageView.setTag(isIFrame);
        if (!isIFrame) {
            mPreviewIFrameImageView.setSelected(false);
        } else {
            mPreviewIFrameImageView.setSelected(true);
        }

        mChannelContainer = (LinearLayout) findViewById(R.id.fullscreen_preview_channel_container);
        mGestureDetector = new GestureDetector(this, new MySimpleOnGestureListener());
    }

    /**
     * Parses {ERRORCODE, CVSI:{CS, VCS}} and stores a mask where bit i is set when channel i lacks
     * either flag. With 3 channels, CS=0b111 and VCS=0b101 give 2, so only channel 1 is disabled.
     * Empty JSON, a nonzero ERRORCODE or a parse error leaves the app value unchanged.
     */
    private void setChannelEnableToMyApp(int channel,String json){
    	if(TextUtils.isEmpty(json)){
    		return;
    	}
    	MyApp app = MyApp.newInstance();
    	
    	try {
			JSONObject jsonObject = new JSONObject(json);
			if(jsonObject.getInt("ERRORCODE") == 0){
				JSONObject jo =  jsonObject.getJSONObject("CVSI");
				int cs = jo.getInt("CS");
				int vcs = jo.getInt("VCS");
				int enable = 0;
				for(int i = 0;i < channel;i++){
					if( (((int)(cs >> i) & 1) != 1 )|| (((int)(vcs >>i) & 1) != 1)){
						// Each i is visited once, so adding 2^i works like setting the bit.
						enable += Math.pow(2, i);
					}
				}
				app.setChneelEnable(enable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Keeps mCurrentChannel if its bit is set in mActiveChannel. Otherwise it picks the lowest set
	 * bit below the channel count, or -1 when the mask is 0. For example, mask 0b1010 with current
	 * 0 gives 1.
	 */
	private void checkCurrentChannel(){
		int count = 0;
		int channel = MyApp.newInstance().getChannel();
		
		for (int i = 0; i < channel; i++) {
			if ((mActiveChannel >> i & 0x1) == 1) {// 存在选中的通道
				if (mCurrentChannel == i) {
					count ++;
				}
			}
		}
		
		if(count == 0){// 没有选中的正在播放的通道
			for(int i = 0; i < channel; i++){
				if((mActiveChannel >> i & 0x1) == 1){
					mCurrentChannel = i;
					break;
				}
			}
			
			// Without this, an empty mask would leave the old index in place, because the loop
			// above found nothing.
			if(mActiveChannel == 0){
				mCurrentChannel = -1;
			}
		}
		LogManager.d("mCurrentChannel", "checkCurrentChannel() mCurrentChannel = " + mCurrentChannel);
	}
	
    /**
     * 单路视频分屏改变通道显示效果
     */
    public void changeSingleViewChannelView(int selChannel){
    			
    	// Requires the channel buttons to exist. Puts the view into single-channel mode, in which
    	// the next channel click is handled by the single-view branch of mChannelOnClickListener.
    	mActiveChannelBak = mActiveChannel;//要把本来播放的多通道先录制下来
    	
        isClickInSingle = true;

        int max = MyApp.newInstance().getChannel();
        for(int i=0 ; i<max ; i++){
        	// Replaces each tag with a fresh map holding only "channel" and "active", which drops
        	// any "enable" entry.
        	Map<String,Object> data = new HashMap<String,Object>();
        	data.put("channel", i);
        	if(selChannel == i){
        		data.put("active", true);
        		mChannelImageView[i].setSelected(true);
        		mCurrentChannel = selChannel;
        		// The mask becomes the single bit of that channel; for example, channel 3 gives 8.
        		mActiveChannel = (int) Math.pow(2, mCurrentChannel);//改变当前播放通道
        	}else{
        		data.put("active", false);
        		mChannelImageView[i].setSelected(false);
        	}
        	mChannelImageView[i].setTag(data);
        }

    }

    /**
     * 多路视频分屏改变通道显示效果
     */
    public void changeGroupViewChannelView(){
        // Restores the saved group mask only if no channel was clicked in single view, because
        // such a click clears isClickInSingle and its mask stands.
        int max = MyApp.newInstance().getChannel();
        if (isClickInSingle) {
            mActiveChannel = mActiveChannelBak;
        }

        for(int i=0 ; i<max ; i++){
            // Tags are the maps set in onPostExecute or by the single-view methods; only "active"
            // is rewritten here.
            Map<String,Object> data = (Map<String, Object>) mChannelImageView[i].getTag();
            if ((mActiveChannel >> i & 0x1) == 1) {
                mChannelImageView[i].setSelected(true);
                data.put("active", true);
            } else {
                mChannelImageView[i].setSelected(false);
                data.put("active", false);
            }
        }

        isClickInSingle = false;
    }

    /**
     * 改变enable Channel的显示效果
     */
    public void changeGroupViewEnableChannelView(int selActive) {
        // Sets both the live and the saved mask to the caller's value, so a later switch back to
        // group view keeps it.
        mActiveChannel = selActive;
        mActiveChannelBak = mActiveChannel;

        MyApp app = MyApp.newInstance();
        int max = app.getChannel();
        int enableChannel = app.getChannelEnable();

        for (int i = 0; i < max; i++) {
            Map<String, Object> data = (Map<String, Object>) mChannelImageView[i].getTag();
            if ((mActiveChannel >> i & 0x1) == 1) {
                mChannelImageView[i].setSelected(true);
                data.put("active", true);
            } else {
                mChannelImageView[i].setSelected(false);
                data.put("active", false);
            }
            
            // Same rule as onPostExecute: a set enable bit disables the button and shows the
            // disabled background.
            if ((enableChannel >> i & 0x1) == 1) {
            	data.put("enable", false);
            	mChannelImageView[i].setEnabled(false);
				mChannelImageView[i].setBackgroundResource(mChannelEnableId[i]);
			} else {
            	data.put("enable", true);
            	mChannelImageView[i].setEnabled(true);
    			mChannelImageView[i].setBackgroundResource(mChannelId[i]);
			}
        }

        isClickInSingle = false;
    }
    
    /**
     * 单路视频页面切换或改变通道显示效果（这里主要处理单路视频切换页面的情况）
     * currentChannelId 是要切换的那个通道值
     */
    private void setChannelImageViewClicked(int currentChannelId) {
        // Same button rewrite as changeSingleViewChannelView, but it neither backs up the group
        // mask nor sets isClickInSingle.
        int max = MyApp.newInstance().getChannel();
        for (int i = 0; i < max; i++) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("channel", i);
            if(currentChannelId == i){
                data.put("active", true);
                mChannelImageView[i].setSelected(true);
                mCurrentChannel = currentChannelId;
                mActiveChannel = (int) Math.pow(2, mCurrentChannel);
            } else {
                data.put("active", false);
                mChannelImageView[i].setSelected(false);
            }
            mChannelImageView[i].setTag(data);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG)
            LogManager.v(TAG, "onResume()");
        // Dialogs may be shown again once the activity is back in the foreground.
        isOnsaveInstanceState = false;
    }
    public void initPlayMute() {
        // Needs the fragment, which is null until the channel task finishes and after
        // exitActivity. Returns when the fragment has no preview array yet.
        IPreviewBiz[] mPreviewBizImplArray = mFragmentLiveVideoView.getPreviewBizImplArray();
        if (mPreviewBizImplArray == null)
            return;

        for (int i = 0; i < mPreviewBizImplArray.length; i++) {
            mPreviewBizImplArray[i].setMute(isMute);
        }
    }

    @Override
    public void onClick(View v) {
        // Each switch reads its Boolean tag, flips it, writes it back along with the selected
        // state, and forwards the new value to the fragment if one exists.
        switch (v.getId()) {
            case R.id.fullscreen_preview_voice_imageview: {
                if (!(Boolean) mPreviewVoiceImageView.getTag()) {
                    isMute = true;
                    mPreviewVoiceImageView.setSelected(true);
                    mPreviewVoiceImageView.setTag(isMute);

                } else {
                    isMute = false;
                    mPreviewVoiceImageView.setSelected(false);
                    mPreviewVoiceImageView.setTag(isMute);
                }

                if (mFragmentLiveVideoView != null)
                    mFragmentLiveVideoView.setMute(isMute);

                if (DEBUG)
                    LogManager.d(TAG, "isMute = " + isMute);

                break;
            }

            case R.id.fullscreen_preview_setting_imageview: {
                if(DEBUG)
                    LogManager.d(TAG, "onClick()");
                // The settings button leaves the screen through the same path as the back key.
                exitActivity();
                break;
            }

            case R.id.fullscreen_preview_osd_imageview: {
                boolean iOsdShow = (Boolean) mPreviewOSDImageView.getTag();
                if (DEBUG)
                    LogManager.d(TAG, "onClick(" + iOsdShow + ")");
                if (!iOsdShow) {
                    isShowOSD = true;
                    mPreviewOSDImageView.setSelected(true);
                    mPreviewOSDImageView.setTag(isShowOSD);

                } else {
                    isShowOSD = false;
                    mPreviewOSDImageView.setSelected(false);
                    mPreviewOSDImageView.setTag(isShowOSD);
                }

                if (mFragmentLiveVideoView != null) {
                    mFragmentLiveVideoView.setOSDShow(isShowOSD);
                }
                break;
            }

            case R.id.fullscreen_preview_iframe_imageview: {
                boolean iFrame;
                if (!(Boolean) mPreviewIFrameImageView.getTag()) {
                    // Only the tag holds this state; the isIFrame field keeps its initial value.
                    iFrame = true;
                    mPreviewIFrameImageView.setSelected(true);
                    mPreviewIFrameImageView.setTag(true);

                } else {
                    iFrame = false;
                    mPreviewIFrameImageView.setSelected(false);
                    mPreviewIFrameImageView.setTag(false);
                }

                if (mFragmentLiveVideoView != null) {
                    mFragmentLiveVideoView.setIFrame(iFrame);
                }
                break;
            }

            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press while the bar is visible only hides the bar; the next one exits.
        // Presses during the exit delay are consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isExiting) {
                return true;
            }
            // The animation is null until the channel task finishes, so before then back exits
            // directly.
            if (isVisiable && mControlOutAnimation != null) {
                handler.removeMessages(MSG_HIDETIMER);
                isVisiable = false;
                mBottomRelativeLayout.startAnimation(mControlOutAnimation);
                return true;
            }

            if (DEBUG)
                LogManager.d(TAG, "onKeyDown()");

            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (DEBUG)
            LogManager.v(TAG, "onResume()");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (DEBUG)
            LogManager.v(TAG, "onResume()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Until onResume clears it, this flag stops the heartbeat and no-Wi-Fi dialogs from being shown.
        isOnsaveInstanceState = true;
        // Restored in onCreate, where all channel bits are then ORed back in.
        outState.putInt("activeChannel", mActiveChannel);
    }

    public void exitActivity() {
        if (DEBUG)
            LogManager.d(TAG, "exitActivity()");

        // A visible overlay means an exit is already running, or that loading or relinking is in
        // progress; in both cases nothing happens.
        if (mExitRelativeLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // The fragment is null before the channel task finishes and after a first exit, so repeat
        // calls (from onDestroy, say) do nothing.
        if (mFragmentLiveVideoView != null) {
            isExiting = true;
            mExitRelativeLayout.setVisibility(View.VISIBLE);
            // Shows the closing overlay for 3000 ms before finishing; isExiting blocks the back
            // key meanwhile.
            mExitRelativeLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    isExiting = false;
                    FullScreenPreviewActivity.this.finish();
                }
            }, 3000);

            mFragmentLiveVideoView.exit();
            mFragmentLiveVideoView.setMute(false);
            // Clearing the reference also makes later fragment calls in this class skip their
            // work.
            mFragmentLiveVideoView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the add at the end of onPostExecute.
        AppConfig.mVideoVoiceWatcherList.remove(this);

        if (DEBUG)
            LogManager.v(TAG, "onDestroy()");

        // Stops the fragment if it is still running when the activity is destroyed without
        // exitActivity having run.
        exitActivity();
        
        if(wifiReceiver != null){
       	 try {
       	     this.unregisterReceiver(this.wifiReceiver);
       	 } catch (IllegalArgumentException e) {
       	     // The receiver is registered only after the channel task finishes.
       	 }
       	 wifiReceiver = null;
       }

        BitmapCache.removeAllBitmap();
        LogManager.d(TAG, "清空视频预览缓存");
        // Returns result code 1 with no data to the caller.
        setResult(1, null);
        // Pairs with the registration in onCreate.
        HeartbeatLinkState.newInstance().unregisterHeartbeatLinkStateListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch passes through the gesture detector first, and super still dispatches it to
        // the views. With a screen height of 1080 and a bar height of 120, moveableHeight is 960,
        // so a touch at y=1000 restarts the 10 s hide timer and one at y=500 does not.
        mGestureDetector.onTouchEvent(ev);
        int y = (int) ev.getY();
        if (y >= moveableHeight) {
            if (isVisiable) {
                handler.removeMessages(MSG_HIDETIMER);
                handler.sendEmptyMessageDelayed(MSG_HIDETIMER, SHOW_TIME_SPAN);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called once from onPostExecute. Visibility is set only when each animation ends: VISIBLE
     * after sliding in, GONE after sliding out.
     */
    public void initAnimation() {
        mControlInAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_down);
        mControlInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBottomRelativeLayout.setVisibility(View.VISIBLE);
            }
        });

        mControlOutAnimation = AnimationUtils.loadAnimation(this, R.anim.out_from_down);
        mControlOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBottomRelativeLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onVideoPageChangeListener(VideoFrameType type, int currentChannelId) {
        if (DEBUG)
            LogManager.d(TAG, "onVideoPageChangeListener(" + type + "," + currentChannelId + ")");

        // Stores the new layout type; in group layout the buttons and mask are left as they are.
        mVideoFrameType = type.get();
        if (type == VideoFrameType.GROUP) {
            return;
        }

        mCurrentChannel = currentChannelId;
        // In single layout the buttons are rewritten to select just the shown channel, and the
        // mask becomes its bit.
        setChannelImageViewClicked(currentChannelId);
        LogManager.d("mCurrentChannel", "onVideoPageChangeListener() mCurrentChannel = " + mCurrentChannel);
    }

    @Override
    public void onVideoFrameChangedListener(int currentChannelId, VideoFrameType type) {
        if (DEBUG)
            LogManager.d(TAG, "onVideoFrameChangedListener(" + type + "," + currentChannelId + ")");

        // Stores the layout type and current channel without touching the mask or the buttons.
        mVideoFrameType = type.get();
        mCurrentChannel = currentChannelId;
        LogManager.d("mCurrentChannel", "onVideoFrameChangedListener() mCurrentChannel = " + mCurrentChannel);
    }

    @Override
    public void onVideoFrameFocusListener(int currentChannelId) {
        if (DEBUG)
            LogManager.d(TAG, "onVideoFrameFocusListener(" + currentChannelId + ")");

        mCurrentChannel = currentChannelId;
        LogManager.d("mCurrentChannel", "onVideoFrameFocusListener() mCurrentChannel = " + mCurrentChannel);
    }

    @Override
    public void onHeartbeatLinkStateNotify(int reason) {
        if (DEBUG)
            LogManager.d(TAG, "onHeartbeatLinkStateNotify(" + reason + ")");

        // Listener is registered before initView, so early notices are dropped.
        if (mExitRelativeLayout == null)
            return;

        switch (reason) {
            case 2:// 连接成功

                // View changes go through the handler rather than being made directly in this
                // callback.
                handler.sendEmptyMessage(MSG_HEARTBEAT_LINKED);

                break;
            case 4:// 重新连接中
                handler.sendEmptyMessage(MSG_HEARTBEAT_RELINKING);

                break;

            case 3:// 断开连接 需要关闭当前Activity
                if (DEBUG)
                    LogManager.d(TAG, "FullScreen接收到断开连接信号，关闭当前Activity");

                LogcatFileManager.getInstance().writeTxtToFile("FullScreenPreviewActivity预览界面接收到断开连接信号，关闭当前Activity");

                // On a lost link, OK relaunches the app's launch activity as a new cleared task
                // and then kills this process.
                dialog = FragmentCommonDialog.newInstance(getString(R.string.ok), getString(R.string.cancel),false);
                dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {

                    @Override
                    public void okListener() {

                        PackageManager packageManager = getPackageManager();
                        Intent intent = packageManager.getLaunchIntentForPackage(getApplication().getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        Process.killProcess(Process.myPid());
                    }
                });

                dialog.setTitle(getString(R.string.dialog_title_warning));
                dialog.setContent(getString(R.string.dialog_heartbeat_link_state));
                // Fragment transactions after onSaveInstanceState throw IllegalStateException, so
                // the dialog is shown only while state is unsaved.
                if (!isOnsaveInstanceState && getSupportFragmentManager() != null && getSupportFragmentManager() instanceof FragmentManager) {
                    dialog.show(getSupportFragmentManager(), "FullScreenPreviewActivity");
                }
                break;

            default:
                break;
        }

    }

    /**
     * Only onFling changes anything; the other overrides log and return the default result.
     */
    private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            LogManager.v(TAG, "onDoubleTap()");
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            LogManager.v(TAG, "onScroll(" + distanceX + "," + distanceY + ")");
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            LogManager.v(TAG, "onFling()");
            // Upward fling: e.g. with defaults 70/200/50, a move from y=900 to y=800 at 500 px/s
            // with 20 px of sideways drift shows the bar and starts the hide timer.
            if ((e1.getY() - e2.getY()) > mMaxDistanceY && Math.abs(velocityY) > mMinVelocitY
                    && Math.abs(e1.getX() - e2.getX()) < mMaxDistanceX) {
                LogManager.d(TAG, "onFling(show)");
                if (!isVisiable) {
                    handler.removeMessages(MSG_HIDETIMER);
                    handler.sendEmptyMessageDelayed(MSG_HIDETIMER, SHOW_TIME_SPAN);

                    isVisiable = true;
                    mBottomRelativeLayout.startAnimation(mControlInAnimation);
                }
            }
            // Downward fling with the same limits hides the bar and cancels the pending hide
            // message.
            if ((e2.getY() - e1.getY()) > mMaxDistanceY && Math.abs(velocityY) > mMinVelocitY
                    && Math.abs(e1.getX() - e2.getX()) < mMaxDistanceX) {
                LogManager.d(TAG, "onFling(hide)");
                if (isVisiable) {
                    handler.removeMessages(MSG_HIDETIMER);
                    isVisiable = false;
                    mBottomRelativeLayout.startAnimation(mControlOutAnimation);
                }
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    private class GetChannelEnableTask extends AsyncTask<Void, Void, String>{
    	/**
    	 * Channel count captured in onCreate; it sizes the button array.
    	 */
    	private int  mChannels;
    	private MyApp app;
    	
    	
    	public GetChannelEnableTask(int channels, MyApp application) {
			mChannels = channels;
			app = application;
		}


		@Override
        protected void onPreExecute() {
    		super.onPreExecute();
			// onPreExecute runs on the UI thread, before the background work starts.
			handler.sendEmptyMessage(MSG_SHOW_LOADING);

		}

        @Override
        protected String doInBackground(Void... params) {

			// Runs on a worker thread; the returned JSON goes to onPostExecute, where null or
			// empty input leaves the stored enable mask as it was.
			return new ProfileImpl().getDevStatesInfo(7);//获取通道使能能力值和通道使能状态
    	}

		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);
			handler.sendEmptyMessage(MSG_HIDE_LOADING);
			setChannelEnableToMyApp(mChannels,json);
			mEnableChannel = app.getChannelEnable();
			mChannelImageView = new ImageView[mChannels];
			// Stops at the smaller of the channel count and the 24 drawable entries.
			for (int i = 0; (i < mChannels) && (i <= (mChannelId.length-1)); i++) {
				mChannelImageView[i] = new ImageView(FullScreenPreviewActivity.this);

				int channelButtonSize = (int) getResources().getDimension(
						R.dimen.fullscreen_preview_button_size);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						channelButtonSize, channelButtonSize);
				int leftMargin = (int) getResources().getDimension(
						R.dimen.fullscreen_preview_margin_legft);
				params.setMargins(0, 0, leftMargin, 0);
				params.gravity = Gravity.CENTER;

				mChannelImageView[i].setLayoutParams(params);
				mChannelImageView[i].setBackgroundResource(mChannelId[i]);
				mChannelImageView[i].setOnClickListener(mChannelOnClickListener);

				Map<String, Object> data = new HashMap<String, Object>();
				data.put("channel", i);
				// onCreate set every bit, so every button starts selected here, including disabled
				// ones.
				if (((mActiveChannel >> i) & 0x1) == 1) { // 选中
					data.put("active", true);
					mChannelImageView[i].setSelected(true);
				} else {
					data.put("active", false);
					mChannelImageView[i].setSelected(false);
				}
                
                // This background replaces the one set just above the tag map.
                if ((((mEnableChannel >> i) & 0x1) == 1)){
                	data.put("enable", false);
                	mChannelImageView[i].setEnabled(false);
					mChannelImageView[i].setBackgroundResource(mChannelEnableId[i]);
				} else {
                	data.put("enable", true);
                	mChannelImageView[i].setEnabled(true);
        			mChannelImageView[i].setBackgroundResource(mChannelId[i]);
				}
                mChannelImageView[i].setTag(data);
                
                mChannelContainer.addView(mChannelImageView[i]);
			}
			
			// Drops disabled channels from the selection; mask 15 (0b1111) with enable mask 2
			// gives 13 (0b1101). It subtracts only when both bits are set, so no borrow occurs.
			for (int i = 0; i < mChannels; i++) {
            	if(((mActiveChannel >> i) & 0x1) == 1
            			&& (((mEnableChannel >> i) & 0x1) == 1)){
            		mActiveChannel -= Math.pow(2, i);
            	}
            }
			
			// mCurrentChannel starts at 0, so if channel 0 was just dropped this moves it to the
			// lowest remaining channel, or to -1.
			checkCurrentChannel();

			Account account;
            // The record status entity supplies the last four account values; without it they are
            // 0.
            if (app.getRecordStatusEntity() != null) {
                account = new Account(app.getUserName(), app.getPassword(),
                        app.getIp(), app.getPort(), app.getChannel(), "",
                        app.getRecordStatusEntity().getRev(), app.getRecordStatusEntity()
                        .getRes(), app.getRecordStatusEntity().getMt(), app.getRecordStatusEntity()
                        .getSt());
            } else {
                account = new Account(app.getUserName(), app.getPassword(), app.getIp(),
                        app.getPort(), app.getChannel(), "", 0, 0, 0, 0);
            }

            if (DEBUG)
                LogManager.d(TAG, "mVideoFrameType = " + mVideoFrameType + "  mCurrentChannel = " + mCurrentChannel);
            LogManager.d("mCurrentChannel", "onCreate() mCurrentChannel = " + mCurrentChannel);
            // The fragment starts with the pruned mask and the current switch states, and calls
            // back into this activity for focus, frame and page changes.
            mFragmentLiveVideoView = FragmentLiveVideoView.newInstance(account, mVideoFrameType,
                    mCurrentChannel, mActiveChannel, isShowOSD, isMute, isIFrame);
            mFragmentLiveVideoView.setOnVideoFrameFocusListener(FullScreenPreviewActivity.this);
            mFragmentLiveVideoView.setOnVideoFrameChangedListener(FullScreenPreviewActivity.this);
            mFragmentLiveVideoView.setOnVideoPageChangeListener(FullScreenPreviewActivity.this);

            // commitAllowingStateLoss avoids an IllegalStateException when the task finishes after
            // state has been saved.
            getSupportFragmentManager().beginTransaction().add(R.id.video_fullscreen_container, mFragmentLiveVideoView).commitAllowingStateLoss();

            WindowManager wm = (WindowManager) FullScreenPreviewActivity.this.getSystemService(Context.WINDOW_SERVICE);
            int y = (int) getResources().getDimension(R.dimen.fullscreen_preview_bottom_height);
            int screenHeight = wm.getDefaultDisplay().getHeight();
            // Used by dispatchTouchEvent to tell touches on the bottom bar from touches on the
            // video.
            moveableHeight = screenHeight - y;
            if (DEBUG) {
                LogManager.d(TAG, "screenHeight = " + screenHeight + "  y = " + y + "  moveableHeight = " + moveableHeight);
            }
            initAnimation();

            // Dimension resources return pixels, so the fling limits scale with screen density.
            mMaxDistanceX = (int) getResources().getDimension(R.dimen.commom_max_distance_X);
            mMinVelocitX = (int) getResources().getDimension(R.dimen.commom_min_velocit_X);
            mMaxDistanceY = (int) getResources().getDimension(R.dimen.commom_max_distance_Y);
            mMinVelocitY = (int) getResources().getDimension(R.dimen.commom_min_velocit_Y);
            if (DEBUG) {
                LogManager.d(TAG, "mMaxDistanceX=" + mMaxDistanceX + " mMinVelocitX=" + mMinVelocitX + " mMaxDistanceY=" + mMaxDistanceY + " mMinVelocitY=" + mMinVelocitY);
            }

            // Removed again in onDestroy.
            AppConfig.mVideoVoiceWatcherList.add(FullScreenPreviewActivity.this);

			IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            // Of these actions, only a network state change leads to any handling in WifiReceiver.
            registerReceiver(wifiReceiver, intentFilter);

		}
    }


	@Override
	public void openVideoVoice() {
        // Re-syncs the voice button with isMute and reapplies it to the fragment, undoing a
        // closeVideoVoice.
        if (isMute) {
            mPreviewVoiceImageView.setSelected(true);
            mPreviewVoiceImageView.setTag(isMute);

        } else {
            mPreviewVoiceImageView.setSelected(false);
            mPreviewVoiceImageView.setTag(isMute);
        }
		
        if (mFragmentLiveVideoView != null)
            mFragmentLiveVideoView.setMute(isMute);
	}

	@Override
	public void closeVideoVoice() {
		// Mutes the fragment without changing isMute or the button, so openVideoVoice can restore
		// the user's choice.
		if(mFragmentLiveVideoView != null){
			mFragmentLiveVideoView.setMute(true);
		}
	}
    //WIFI广播处理
    private class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentString = intent.getAction();
            synchronized (intentString) {
                if (intentString.equals("com.valrivio.mdvr.direct.reconnect.wifi")) {
                    // reconnect broadcast needs no handling here
                } else if (intentString.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                } else if (intentString.equals("android.net.wifi.supplicant.CONNECTION_CHANGE")) {
                    // supplicant connection changes are ignored
                } else if (intentString.equals("android.net.wifi.STATE_CHANGE")) // NETWORK_STATE_CHANGED_ACTION
                {

                    // NETWORK_STATE_CHANGED_ACTION carries a NetworkInfo extra, and its detailed
                    // state drives changedWifiState.
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);//当前的wifiNetwork
                    NetworkInfo.DetailedState mDetailedState = networkInfo.getDetailedState();

                    WifiInfo wifiInfo = (WifiInfo) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);

                    // The WifiInfo extra can be absent, in which case the state is passed on
                    // without an SSID.
                    if (wifiInfo != null) {
                        String ssid = wifiInfo.getSSID();

                        // Android returns UTF-8 SSIDs wrapped in double quotes, so "MyNet" in
                        // quotes is passed on as MyNet.
                        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                            changedWifiState(mDetailedState, wifiInfo.getSSID().substring(1, (wifiInfo.getSSID().length() - 1)));
                        } else {
                            changedWifiState(mDetailedState, wifiInfo.getSSID());
                        }


                    } else {
                        changedWifiState(mDetailedState, null);
                    }
                }
            }
        }
    }


    /***
     * wifi状态改变，处理添加
     */
    public void changedWifiState(NetworkInfo.DetailedState mDetailedState, String ssid) {
        // Only a DISCONNECTED state does anything; the SSID is not used.
        if (mDetailedState == NetworkInfo.DetailedState.DISCONNECTED) {

            // Applies only when the app reports its connection as Wi-Fi.
            if (!MyApp.newInstance().isWifi()) {
                return;
            }
            if (noWifiDialog != null) {
                return;
            }
            if (DEBUG) {
                Log.d("debugww", "FullScreenPreviewActivity断开wifi,changedWifiState");
                LogcatFileManager.getInstance().writeTxtToFile("FullScreenPreviewActivity断开wifi,changedWifiState");
            }


            noWifiDialog = FragmentCommonDialog.newInstance(getString(R.string.ok), getString(R.string.cancel), true);
            noWifiDialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {

                @Override
                public void okListener() {
                    // OK closes only this screen, unlike the heartbeat dialog, which restarts the
                    // process.
                    FullScreenPreviewActivity.this.finish();
                }
            });
            noWifiDialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {
                @Override
                public void cancelListener() {
                    noWifiDialog.dismiss();
                }

            });
            noWifiDialog.setTitle(getString(R.string.dialog_title_warning));
            noWifiDialog.setContent(getString(R.string.dialog_no_wifi_state));
            // Same saved-state guard as the heartbeat dialog, so the dialog is created but not
            // shown while state is saved.
            if (!isOnsaveInstanceState && getSupportFragmentManager() != null && getSupportFragmentManager() instanceof FragmentManager) {
                noWifiDialog.show(getSupportFragmentManager(), "FullScreenPreviewActivity");
            }
        }

    }
}
