/*
 * Preview settings page that inflates the live-device layout and hides its loading text and
 * preview image, so only the rest of that layout is visible. The other lifecycle callbacks only
 * log through LogManager when DEBUG is set, and the factory ignores both parameters and sets no
 * arguments.
 */
package com.valrivio.mdvr.direct.fragment.preferences;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.lang.reflect.Field;

public class FragmentPreferencesVideo extends Fragment {

    private static final String TAG = "FragmentPreferencesVideo";
    private static final boolean DEBUG = true;

    public static FragmentPreferencesVideo newInstance(String param1, String param2) {
        FragmentPreferencesVideo fragment = new FragmentPreferencesVideo();
        return fragment;
    }

    private TextView mLoadingTextView;
    private ImageView mPreviewImageView;
    public void onCreate(Bundle savedInstanceState) {
        if(DEBUG) LogManager.v(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state){
        View view = inflater.inflate(R.layout.device_live, container, false);
        mLoadingTextView = (TextView) view.findViewById(R.id.preview_loading_textview);
        mPreviewImageView = (ImageView) view.findViewById(R.id.preview_preview_imageview);
        // Both views start hidden, and nothing in this class makes them visible again.
        mLoadingTextView.setVisibility(View.GONE);
        mPreviewImageView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onStart() {
        if(DEBUG) LogManager.v(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        if(DEBUG) LogManager.v(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(DEBUG) LogManager.v(TAG, "onPause()");

    }

    @Override
    public void onResume() {
        super.onResume();
        if(DEBUG) LogManager.v(TAG, "onResume()");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(DEBUG) LogManager.v(TAG, "onDestroy()");
    }

    /**
     * Nulls the support Fragment's private mChildFragmentManager by reflection after detach, so a
     * later attach does not reuse the old child manager. If the support library in use has no
     * field of that name, or access is refused, the exception is rethrown as a RuntimeException
     * from onDetach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
