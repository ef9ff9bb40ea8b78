/*
 * Keeps an in-memory list of saved devices, displayed through LoginDeviceListAdapter, and changes
 * it in response to taps. A tap opens FragmentLoginDevice2 for that entry. A long press records
 * the row in mItemPosition and shows a small popup whose edit and delete buttons act on that row.
 * Add and edit both go through FragmentLoginDeviceDialog, whose title string serves as the mode
 * flag; the OK callback checks it to decide between appending and updating. Each change is
 * followed by notifyDataSetChanged so the list view redraws.
 */
package com.valrivio.mdvr.direct.fragment.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valrivio.mdvr.direct.LoginActivity;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.adapter.LoginDeviceListAdapter;
import com.valrivio.mdvr.direct.entity.LoginDeviceEntity;
import com.valrivio.mdvr.direct.util.SharedPreferencesUtil;
import com.valrivio.mdvr.direct.util.WifiUitl;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists saved devices, lets the user add, edit or delete them, and opens a device login screen on
 * tap. The list is loaded in onCreate and written back in onPause and onDestroy.
 */
public class FragmentLoginManual extends Fragment {
    private static final String TAG = "FragmentLoginManual";
    private static final boolean DEBUG = true;
    
    /**
     * Replaced in onCreate by the stored list; the adapter is given this reference in
     * onCreateView, and every later add, edit or delete goes through this field.
     */
    private List<LoginDeviceEntity> mLoginDeviceList = new ArrayList<LoginDeviceEntity>();
    private LoginDeviceListAdapter mLoginDeviceListAdapter;
    private ListView mListView;
    private Button mAddButton;
    private PopupWindow mMenuPopupWindow;
    /**
     * Row last long-pressed, or -1 before any; it is read by the popup buttons and by the edit
     * dialog's OK callback, and stays as set after a delete.
     */
    private int mItemPosition = -1;

    public FragmentLoginManual() {
        
    }
    
    public static FragmentLoginManual newInstance() {
        FragmentLoginManual fragment = new FragmentLoginManual();
        
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DEBUG) LogManager.v(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        
        // Loaded before onCreateView runs, so the adapter built there starts with the saved
        // devices.
        mLoginDeviceList = SharedPreferencesUtil.getInstance().getList();

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG) LogManager.v(TAG, "onCreateView()");
        View contentView = inflater.inflate(R.layout.login_manual, container, false);
        
        mListView = (ListView) contentView.findViewById(R.id.manual_list_view);
        mLoginDeviceListAdapter = new LoginDeviceListAdapter(mLoginDeviceList, LayoutInflater.from(getActivity()), getActivity());
        mListView.setAdapter(mLoginDeviceListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                // Only a LoginActivity host navigates; the transaction replaces R.id.container
                // without a back stack entry, so Back does not return to this list.
                if (getActivity() instanceof LoginActivity) {
                	// The entity comes from the row view's tag, not from mLoginDeviceList by
                	// position, so this depends on the adapter tagging each row.
                	LoginDeviceEntity ent = (LoginDeviceEntity) v.getTag();
                    ((LoginActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.container, FragmentLoginDevice2.newInstance(ent, false, false)).commit();
                }
            }
        });
        mListView.setOnItemLongClickListener (new AdapterView.OnItemLongClickListener() {
        	@Override
        	public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {
                	// Returning true consumes the long press, so no item click follows it.
                	mItemPosition = position;
                	showMenuPopupWindow(v);
                	
        	 	return true;
        	}
        });
        
        mAddButton = (Button) contentView.findViewById(R.id.manual_add_btn);
        mAddButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   showDeviceDialog(getResources().getString(R.string.login_manual_add_device));
           }
        });
        
        return contentView;
    }
    
    /**
     * Shows an edit/delete popup next to the long-pressed row v, above it if its top lies in the
     * lower half of the screen, otherwise just below it. The popup's right edge lines up with the
     * row's: a row at x 0 that is 1080 px wide, with a 300 px button width, gives x 780.
     */
    private void showMenuPopupWindow(View v) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
        View contentView = mLayoutInflater.inflate(R.layout.login_popup_menu, null);
        
        Button mMenuEdit = (Button) contentView.findViewById(R.id.menu_edit_btn);
        mMenuEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	mMenuPopupWindow.dismiss();
            	// The popup closes first; the index check then guards against no selection and
            	// against a row that no longer exists after a delete.
            	if (mItemPosition == -1 || mItemPosition >= mLoginDeviceList.size()) {
                    return;
                }
            	showDeviceDialog(getResources().getString(R.string.login_manual_edit_device));
            }        
        });
                
        Button mMenuDelete = (Button) contentView.findViewById(R.id.menu_delete_btn);
        mMenuDelete.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		mMenuPopupWindow.dismiss();
        	    if (mItemPosition == -1 || mItemPosition >= mLoginDeviceList.size()) {
                    return;
                }
        	    // Removal only touches memory; it is persisted when the fragment pauses or is destroyed.
        	    mLoginDeviceList.remove(mItemPosition);
                mLoginDeviceListAdapter.notifyDataSetChanged();
        	}
        });
        
        // The last argument makes the popup focusable, so it takes key and touch focus while it is
        // open.
        mMenuPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMenuPopupWindow.setTouchable(true);
        mMenuPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_selector)); 
         
        // Get screen information
        WindowManager windowMgr = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowMgr.getDefaultDisplay().getWidth();
        int screenHeight = windowMgr.getDefaultDisplay().getHeight();
        int dialogWidth = (int) getResources().getDimension(R.dimen.wifi_list_btn_width);
        int dialogHeight = (int) getResources().getDimension(R.dimen.login_topbtn_height);
        
        // Find view location
        int[] lists = new int[2];
        v.getLocationOnScreen(lists);
        
        // For example, with screenHeight 1920 and a row top at 1200, 1200 > 960, so the popup goes
        // to y = 1200 - 2 * dialogHeight; a row top at 400 puts it at 400 plus the row height.
        if (lists[1] > screenHeight / 2) {
            mMenuPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, lists[0] + v.getWidth() - dialogWidth, lists[1] - 2 * dialogHeight);
        } else {
            mMenuPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, lists[0] + v.getWidth() - dialogWidth, lists[1] + v.getHeight());
        }
    }
    
    /**
     * Opens the device dialog in add or edit mode, depending on whether title equals the add or
     * the edit string. For edit, mItemPosition must already point at a valid row, as the popup's
     * edit button checks, because the prefill below indexes the list with it.
     */
    public void showDeviceDialog(String title) {
        FragmentLoginDeviceDialog loginDeviceDialog = new FragmentLoginDeviceDialog();
        
        loginDeviceDialog.setOnOKListener(new FragmentLoginDeviceDialog.onOkListener() {
            
            @Override
            public void okListener(String name, String ip, String port, String webPort, String title) {
            	// The dialog passes its title back, so this comparison decides between adding and
            	// editing.
            	if (getResources().getString(R.string.login_manual_add_device).equals(title)) {
            		// An entry equal in all four fields to an existing one is dropped silently;
            		// the dialog still closes, because it dismisses itself after this callback
            		// returns.
            		for (LoginDeviceEntity device : mLoginDeviceList) {
                        if (name.equals(device.getDeviceName()) && ip.equals(device.getGateway())
                                && port.equals(device.getPort()) && webPort.equals(device.getWebPort())) {
                            return;
                        }
                    }
            		
            		// New entries take the current Wi-Fi SSID and capabilities from WifiUitl, type
            		// 0 and user name "admin", plus the four values typed in.
            		LoginDeviceEntity loginDevice = new LoginDeviceEntity();
                    loginDevice.setDeviceName(name);
                    loginDevice.setSsid(WifiUitl.getSSID());
                    loginDevice.setType(0);
                    loginDevice.setUsername("admin");
                    loginDevice.setCapabilities(WifiUitl.getCapabilities());
                    loginDevice.setGateway(ip);
                    loginDevice.setPort(port);
                    loginDevice.setWebPort(webPort);
                    mLoginDeviceList.add(loginDevice);
            	} else {
            		// Edit updates only the four dialog fields in place; SSID, type, user name and
            		// capabilities keep their stored values.
            		if (mItemPosition == -1) {
                        return;
                    }
            		mLoginDeviceList.get(mItemPosition).setDeviceName(name);
            		mLoginDeviceList.get(mItemPosition).setGateway(ip);
                    mLoginDeviceList.get(mItemPosition).setPort(port);
                    mLoginDeviceList.get(mItemPosition).setWebPort(webPort);
            	}
                
                mLoginDeviceListAdapter.notifyDataSetChanged();
            }
        });
        
        // Nothing to do on cancel; the dialog closes itself.
        loginDeviceDialog.setOnCancelListener(new FragmentLoginDeviceDialog.onCancelListener() {
            
            @Override
            public void cancelListener() {
                
            }
        });
        
        loginDeviceDialog.setTitle(title);
        
        if (getResources().getString(R.string.login_manual_edit_device).equals(title)) {
        	 // set edit text
        	loginDeviceDialog.setDeviceInfo(mLoginDeviceList.get(mItemPosition).getDeviceName(), mLoginDeviceList.get(mItemPosition).getGateway(),
        			 mLoginDeviceList.get(mItemPosition).getPort(), mLoginDeviceList.get(mItemPosition).getWebPort());
        }
        // Shown through the child fragment manager, so the dialog belongs to this fragment rather
        // than to the activity.
        loginDeviceDialog.show(getChildFragmentManager(), "FragmentLoginManual");
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	 menu.add(0, 1, 0, "Edit");       
    	 menu.add(0, 2, 0, "Delete");
         super.onCreateContextMenu(menu, v, menuInfo);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	long id = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
    	item.getItemId();
    	
        return super.onContextItemSelected(item);
    }
    
    @Override
    public void onAttach(Activity activity) {
        if (DEBUG) LogManager.v(TAG, "onAttach()");
        super.onAttach(activity);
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
        
        // Saves the list each time the fragment pauses, covering any adds, edits and deletes made
        // since the last save.
        SharedPreferencesUtil.getInstance().putList(mLoginDeviceList);
    }

    @Override
    public void onDestroyView() {
        if (DEBUG) LogManager.v(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (DEBUG) LogManager.v(TAG, "onDestroy()");
        super.onDestroy();
        
        // The list is also persisted in onPause, so edits survive a process kill that skips
        // onDestroy.
        SharedPreferencesUtil.getInstance().putList(mLoginDeviceList);
    }

    @Override
    public void onDetach() {
        if (DEBUG) LogManager.v(TAG, "onDetach()");
        super.onDetach();
    }
}
