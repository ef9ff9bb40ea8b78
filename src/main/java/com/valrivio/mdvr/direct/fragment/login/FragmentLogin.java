/*
 * Shows a two-tab login screen in which each tab swaps a child fragment into login_container. The
 * auto tab shows FragmentLoginNoWifi or FragmentLoginAutoSearch, depending on the no-WiFi
 * argument. The manual tab shows FragmentLoginManual. The two factory methods store the mDVR and
 * no-WiFi flags as arguments, and onCreate reads them back. onCreateView tags each tab layout with
 * its index and replays a click on the remembered tab. onClick clears the old tab, swaps the child
 * fragment and marks the new tab.
 */
package com.valrivio.mdvr.direct.fragment.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

/**
 * Login screen with automatic and manual tabs.
 *
 * A simple {@link Fragment} subclass.
 */
public class FragmentLogin extends Fragment implements View.OnClickListener {
    private static final boolean DEBUG = true;

    private static final String PARAM_MDVRDEV = "ismdvrdev";

    private static final String PARAM_NOWIFI = "isnowifi";

    private static final String TAG = "FragmentLoginMain";

    private static final int WIFI_AUTO = 0;

    private static final int WIFI_MANUAL = WIFI_AUTO + 1;

    /**
     * If mdvr device
     */
    private boolean isMDVRDev = false;

    private boolean isNoWIFI = false;
    /**
     * Auto search.
     */
    private RelativeLayout mAutoRelativeLayout;

    /**
     * Manual RelativeLayout
     */
    private RelativeLayout mManualRelativeLayout;

    /**
     * Currently selected tab.
     */
    private static final String CURRENT_ITEM = "currentItem";
    /**
     * Static, so it is shared by every FragmentLogin in the process: a new instance opens on the
     * tab last chosen in any instance unless saved state overrides it.
     */
    private static int mCurrentItem = WIFI_AUTO;

    public FragmentLogin() {
        // Required empty public constructor
    }

    /**
     * @param isMdvrDev whether the target is an mDVR device
     * @return A new instance of fragment FragmentLogin.
     */
    public static FragmentLogin newInstance(boolean isMdvrDev) {
        FragmentLogin fragment = new FragmentLogin();
        Bundle args = new Bundle();
        args.putBoolean(PARAM_MDVRDEV, isMdvrDev);
        args.putBoolean(PARAM_NOWIFI, false);
        fragment.setArguments(args);

        return fragment;
    }

    public static FragmentLogin newInstanceNoWiFi() {
        FragmentLogin fragment = new FragmentLogin();
        Bundle args = new Bundle();
        args.putBoolean(PARAM_MDVRDEV, false);
        args.putBoolean(PARAM_NOWIFI, true);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            isMDVRDev = getArguments().getBoolean(PARAM_MDVRDEV, false);
            isNoWIFI = getArguments().getBoolean(PARAM_NOWIFI, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogManager.v(TAG, "onCreateView()");
        // Saved state, when present, replaces the shared static tab index.
        if (savedInstanceState != null) {
            mCurrentItem = savedInstanceState.getInt(CURRENT_ITEM);
        }
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.login, container, false);

        mAutoRelativeLayout = (RelativeLayout) view.findViewById(R.id.login_auto);
        mAutoRelativeLayout.setOnClickListener(this);
        mAutoRelativeLayout.setTag(WIFI_AUTO);

        // Safe to call before the manual layout is looked up: with mCurrentItem at WIFI_AUTO,
        // setSelectedTab touches only mAutoRelativeLayout, which is already assigned. The freshly
        // inflated view is not yet selected, so onClick is not skipped.
        if (mCurrentItem == WIFI_AUTO) {
            onClick(mAutoRelativeLayout);
        }

        mManualRelativeLayout = (RelativeLayout) view.findViewById(R.id.login_manual);
        mManualRelativeLayout.setOnClickListener(this);
        mManualRelativeLayout.setTag(WIFI_MANUAL);

        // Runs only after mManualRelativeLayout is assigned, because setSelectedTab dereferences
        // it when mCurrentItem is WIFI_MANUAL.
        if (mCurrentItem == WIFI_MANUAL) {
            onClick(mManualRelativeLayout);
        }

        return view;
    }


    @Override
    public void onAttach(Context context) {
        LogManager.v(TAG, "onAttach()");
        super.onAttach(context);
    }

    /**
     * Despite its name, this clears the selection of the tab at the current index. onClick calls
     * it before the index changes, so it clears the previously chosen tab.
     */
    public void setSelectedTab() {
        switch (mCurrentItem) {
            case WIFI_AUTO:

                mAutoRelativeLayout.setSelected(false);
                break;
            case WIFI_MANUAL:

                mManualRelativeLayout.setSelected(false);
                break;

        }
    }

    /**
     * Records the new index before swapping the child fragment. A position other than the two tab
     * constants only changes the index.
     */
    public void onItemClickHandler(int position) {
        if (DEBUG) {
            LogManager.d(TAG, "onItemClickHandler("+position+")");
        }
        mCurrentItem = position;
        switch (position) {
            case WIFI_AUTO:
                    if(isNoWIFI){
                        this.getChildFragmentManager()
                                .beginTransaction()
                                .replace(R.id.login_container, FragmentLoginNoWifi.newInstance())
                                .commit();
                    }else {
                        this.getChildFragmentManager()
                                .beginTransaction()
                                .replace(R.id.login_container, FragmentLoginAutoSearch.newInstance(isMDVRDev))
                                .commit();
                    }
                break;
            case WIFI_MANUAL:
                this.getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.login_container, FragmentLoginManual.newInstance())
                        .commit();
                break;
        }
    }

    @Override
    public void onResume() {
        LogManager.v(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        LogManager.d(TAG, "onClick("+mCurrentItem+","+view.getId()+")");
        // Tapping a tab that is already selected is ignored, so the child fragment is not rebuilt
        // and its state is not lost.
        if (view.isSelected()) {
            return;
        }
        setSelectedTab();
        // The tag must be the Integer set in onCreateView; the order is to clear the old tab,
        // switch the index and fragment, then mark this view.
        onItemClickHandler((Integer) view.getTag());
        view.setSelected(true);


    }

    @Override
    public void onPause() {
        LogManager.v(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogManager.v(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        if (outState == null) {
            outState = new Bundle();
        }
        // Stored so onCreateView can restore the tab after re-creation.
        outState.putInt(CURRENT_ITEM, mCurrentItem);
    }
}
