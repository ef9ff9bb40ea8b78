/*
 * Shows the screen used when no Wi-Fi is available, inflated from login_nowifi. It wires a button
 * to open the system Wi-Fi settings and then hides that button, so the screen offers no action of
 * its own. The remaining overrides only log.
 */
package com.valrivio.mdvr.direct.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

public class FragmentLoginNoWifi extends Fragment {
    private static final String TAG = "FragmentLoginNoWifi";
    /**
     * Enables the lifecycle logging in onAttach, onCreateView, onResume and onPause.
     */
    private static final boolean DEBUG = true;

    public FragmentLoginNoWifi() {
    }

    public static FragmentLoginNoWifi newInstance() {
        FragmentLoginNoWifi fragment = new FragmentLoginNoWifi();
        return fragment;
    }
    
    @Override
    public void onAttach(Activity activity) {
        if (DEBUG) LogManager.v(TAG, "onAttach()");
        super.onAttach(activity);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG) LogManager.v(TAG, "onCreateView()");
        View contentView = inflater.inflate(R.layout.login_nowifi, container, false);
        contentView.findViewById(R.id.wlan_setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
            }
        });
        // Hidden right after its listener is attached, so the settings shortcut stays wired but
        // can't be tapped unless something makes it visible again.
        contentView.findViewById(R.id.wlan_setting_btn).setVisibility(View.GONE);
        
        return contentView;
    }
    
    @Override
    public void onResume() {
        if (DEBUG) LogManager.v(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        if (DEBUG) LogManager.v(TAG, "onPause()");
        super.onPause();
    }
    
    
}
