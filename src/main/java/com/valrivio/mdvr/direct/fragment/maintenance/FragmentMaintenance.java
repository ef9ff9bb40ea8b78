/*
 * Shows a maintenance screen with a left column of four selectable rows (firmware, configuration,
 * file data, storage) and swaps a matching child fragment into a detail container. A click on a
 * row goes through onClick, which clears the previous row with setSelectedTab, has
 * onItemClickHandler record the index in mCurrentItem and replace the child, then marks the
 * clicked row selected. mCurrentItem is saved in onSaveInstanceState and read back in
 * onCreateView, so the same row is chosen again after recreation. load and unLoad show and hide a
 * progress view over the screen.
 */
package com.valrivio.mdvr.direct.fragment.maintenance;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.lang.reflect.Field;

public class FragmentMaintenance extends Fragment implements View.OnClickListener {
    private static final String TAG = "FragmentMaintenance";
    private static final boolean DEBUG = true;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Bundle key under which the selected row index survives recreation.
     */
    private static final String CURRENT_ITEM = "currentItem";
    /**
     * These four values are both the tags set on the rows and the cases in onItemClickHandler;
     * setSelectedTab switches on the literals 0 to 3, so the two must stay equal.
     */
    private static final int FIRMWARE = 0;
    private static final int CONFIG_PARAM = 1;
    private static final int FILE_DATA = 2;
    private static final int STORAGE_DEVICE = 3;
    private String mParam1;
    private String mParam2;
    /**
     * Index of the selected row; starting at 0 means the firmware row is chosen on first creation.
     */
    private int mCurrentItem = 0;
    private LinearLayout mItemLinearLayout;
    private FrameLayout mDetailFrameLayout;
    private LinearLayout mPermissionDenied;
    private RelativeLayout mFirmwareRelativeLayout;
    private RelativeLayout mConfigRelativeLayout;
    private RelativeLayout mFiledataRelativeLayout;
    private RelativeLayout mStorageDeviceRelativeLayout;
    private View mLoadingView;

    /**
     * Puts both strings in the arguments Bundle so onCreate can read them back after the framework
     * recreates the fragment.
     */
    public static FragmentMaintenance newInstance(String param1, String param2) {
        FragmentMaintenance fragment = new FragmentMaintenance();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentMaintenance() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DEBUG) LogManager.v(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG)
            LogManager.v(TAG, "onCreateView(" + savedInstanceState + "),mCurrentItem=" + mCurrentItem);
        // getInt falls back to 0 when the key is missing, which again selects the firmware row.
        if (savedInstanceState != null) {
            mCurrentItem = savedInstanceState.getInt(CURRENT_ITEM);
        }
        View view = inflater.inflate(R.layout.device_maintenance, container, false);
        mItemLinearLayout = (LinearLayout) view.findViewById(R.id.maintenance_item_linearlayout);
        mDetailFrameLayout = (FrameLayout) view
                .findViewById(R.id.maintenance_detail_framelayout);
        mPermissionDenied = (LinearLayout) view
                .findViewById(R.id.maintenance_permission_denied);
        mFirmwareRelativeLayout = (RelativeLayout) view
                .findViewById(R.id.maintenance_left_firmware_relativeLayout);
        mFirmwareRelativeLayout.setOnClickListener(this);
        // The tag has to be set before the onClick call below, because onClick casts getTag() to
        // Integer.
        mFirmwareRelativeLayout.setTag(FIRMWARE);
        // At most one of the four checks matches. Each row is looked up before its own check,
        // since setSelectedTab inside onClick touches the row at mCurrentItem. For example, with
        // mCurrentItem 2, mFiledataRelativeLayout is already assigned when it is deselected and
        // then selected. An index outside 0 to 3 leaves every row unselected and adds no child.
        if (mCurrentItem == 0) {
            onClick(mFirmwareRelativeLayout);
        }
        mConfigRelativeLayout = (RelativeLayout) view
                .findViewById(R.id.maintenance_left_config_relativeLayout);
        mConfigRelativeLayout.setOnClickListener(this);
        mConfigRelativeLayout.setTag(CONFIG_PARAM);
        if (mCurrentItem == 1) {
            onClick(mConfigRelativeLayout);
        }
        mFiledataRelativeLayout = (RelativeLayout) view
                .findViewById(R.id.maintenance_left_file_data_relativeLayout);
        mFiledataRelativeLayout.setOnClickListener(this);
        mFiledataRelativeLayout.setTag(FILE_DATA);
        if (mCurrentItem == 2) {
            onClick(mFiledataRelativeLayout);
        }
        mStorageDeviceRelativeLayout = (RelativeLayout) view
                .findViewById(R.id.maintenance_left_storage_relativeLayout);
        mStorageDeviceRelativeLayout.setOnClickListener(this);
        mStorageDeviceRelativeLayout.setTag(STORAGE_DEVICE);
        if (mCurrentItem == 3) {
            onClick(mStorageDeviceRelativeLayout);
        }
        // load and unLoad use this view, so they work only after onCreateView has run.
        mLoadingView = view.findViewById(R.id.maintenance_progressBar);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        if (DEBUG) LogManager.v(TAG, "onAttach()");
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        if (DEBUG) LogManager.v(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DEBUG) LogManager.v(TAG, "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) LogManager.v(TAG, "onResume()");
    }

    @Override
    public void onStop() {
        if (DEBUG) LogManager.v(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DEBUG) LogManager.v(TAG, "onDestroy()");
    }

    @Override
    public void onDestroyView() {
        if (DEBUG) LogManager.v(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (DEBUG) LogManager.v(TAG, "onSaveInstanceState(" + outState + ")");
        // Guards a null outState with a fresh Bundle so the putInt below cannot fail.
        if (outState == null) {
            outState = new Bundle();
        }
        outState.putInt(CURRENT_ITEM, mCurrentItem);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        if (DEBUG) LogManager.v(TAG, "onDetach()");
        super.onDetach();
        // Sets the support Fragment's private mChildFragmentManager field to null by reflection.
        // If the field is missing or cannot be accessed, the error is rethrown as a
        // RuntimeException, so this depends on that field name existing in the support library.
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException i) {
            throw new RuntimeException(i);
        }
    }

    /**
     * Despite its name, this only deselects the row at the current mCurrentItem. It must run
     * before onItemClickHandler changes that index, or the old row would stay highlighted.
     */
    public void setSelectedTab() {
        switch (mCurrentItem) {
            case 0:
                mFirmwareRelativeLayout.setSelected(false);
                break;
            case 1:
                mConfigRelativeLayout.setSelected(false);
                break;
            case 2:
                mFiledataRelativeLayout.setSelected(false);
                break;
            case 3:
                mStorageDeviceRelativeLayout.setSelected(false);
                break;
            default:
                break;
        }
    }

    /**
     * mCurrentItem is updated even for an unknown menuId, in which case no transaction runs and
     * the old child stays in place.
     */
    public void onItemClickHandler(final int menuId) {
        if (DEBUG) LogManager.d(TAG, "onItemClickHandler(" + menuId + ")");
        mCurrentItem = menuId;
        switch (menuId) {
            case FIRMWARE:
                FragmentMaintenanceFirmware firmware = FragmentMaintenanceFirmware
                        .newInstance(null, null);
                // Only the firmware child is given a reference back to this fragment.
                firmware.setParentFragment(this);
                // replace removes whatever child currently sits in the detail container before
                // adding the new one.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.maintenance_detail, firmware).commit();
                break;
            case CONFIG_PARAM:
                FragmentMaintenanceConfig config = FragmentMaintenanceConfig
                        .newInstance(null, null);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.maintenance_detail, config).commit();
                break;
            case FILE_DATA:
                FragmentMaintenanceFileData filedata = FragmentMaintenanceFileData
                        .newInstance(null, null);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.maintenance_detail, filedata).commit();
                break;
            case STORAGE_DEVICE:
                FragmentMaintenanceStorage storage = FragmentMaintenanceStorage.newInstance(null,
                        null);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.maintenance_detail, storage).commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (DEBUG) LogManager.d(TAG, "onClick(" + mCurrentItem + "," + v.getId() + ")");
        // Clicking the row that is already selected does nothing, so the child is not rebuilt. For
        // example, with mCurrentItem 0, a click on the config row (tag 1) deselects firmware, sets
        // mCurrentItem to 1, commits the config fragment and then selects the config row.
        if (!v.isSelected()) {
            setSelectedTab();
            onItemClickHandler((Integer) v.getTag());
            v.setSelected(true);
        }
    }

    public void load() {
        if (DEBUG) LogManager.d(TAG, "load()");
        mLoadingView.setVisibility(View.VISIBLE);
        // bringToFront raises the progress view above its siblings so it draws over the current
        // content.
        mLoadingView.bringToFront();
        if (DEBUG) LogManager.d(TAG, "load(void)");
    }

    public void unLoad() {
        if (DEBUG) LogManager.d(TAG, "unLoad()");
        // GONE also removes the view from layout, not just from sight.
        mLoadingView.setVisibility(View.GONE);
        if (DEBUG) LogManager.d(TAG, "unLoad(void)");
    }
}
