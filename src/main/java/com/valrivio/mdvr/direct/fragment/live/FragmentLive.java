/*
 * Shows a live-view page with a loading label and a preview image, both of which start hidden.
 * Tapping the image asks the hosting MainActivity to switch to preview, then shows the loading
 * label and hides the image. The lifecycle overrides only add debug logging. onDetach clears the
 * support Fragment's child fragment manager field through reflection.
 */
package com.valrivio.mdvr.direct.fragment.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivio.mdvr.direct.MainActivity;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.lang.reflect.Field;

public class FragmentLive extends Fragment {
    private static final String TAG = "FragmentLive";
    /**
     * Because DEBUG is a compile-time true constant, every lifecycle log call is kept; setting it
     * to false lets the compiler drop them.
     */
    private static final boolean DEBUG = true;
    private ImageView mPreviewImageView;
    private TextView mLoadingTextView;
    public FragmentLive() {
    }


    /**
     * Factory method for this fragment. The parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentLive.
     */
    public static FragmentLive newInstance(String param1, String param2) {
        // param1 and param2 are ignored and no arguments Bundle is attached, so the result is the
        // same as calling the public constructor.
        FragmentLive fragment = new FragmentLive();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DEBUG) LogManager.v(TAG,"onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.device_live, container, false);
        mLoadingTextView = (TextView)view.findViewById(R.id.preview_loading_textview);
        mPreviewImageView = (ImageView)view.findViewById(R.id.preview_preview_imageview);
        // The cast requires the host activity to be a MainActivity, otherwise the click throws
        // ClassCastException; toPreview() runs before the two views swap visibility.
        mPreviewImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).toPreview();
                mLoadingTextView.setVisibility(View.VISIBLE);
                mPreviewImageView.setVisibility(View.GONE);
            }
        });
        // Both views end up GONE right after inflation.
        setShowResult();
        return view;
    }

    /**
     * Relies on onCreateView having assigned both views; calling it earlier hits null fields.
     */
    public void setShowResult() {
        mLoadingTextView.setVisibility(View.GONE);
        mPreviewImageView.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        if (DEBUG) LogManager.v(TAG,"onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        if (DEBUG) LogManager.v(TAG,"onStop()");
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DEBUG) LogManager.v(TAG,"onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) LogManager.v(TAG,"onResume()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DEBUG) LogManager.v(TAG,"onDestroy()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the fragment's child fragment manager via reflection
        Field childFragmentManager;
        try {
            // Nulling the private mChildFragmentManager lets the next getChildFragmentManager()
            // call build a fresh manager instead of reusing the detached one; if the field is
            // absent, the wrapped exception makes detaching fail with a RuntimeException.
            childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

}
