/*
 * Shows a dialog listing IPC channels that report a version, lets the user check channels and
 * sends an upgrade command for each checked one. QueryIPCTask builds rows in the background and
 * replaces mIPCUpgradeEntityList, carrying earlier per-channel state over. UpgradeIpcTask clears
 * checked rows' descriptions, sends commands and stores returned task ids. ProgerssReceiver
 * matches "taskManager" broadcasts to rows by task id, while a timer fails rows still pending
 * after a long delay with error code 6. A null description on a checked row means pending; once
 * none is pending, ipcUpgradeFinish hides the loading view, clears isUpgrade and queries again.
 */
package com.valrivio.mdvr.direct.fragment.maintenance;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.adapter.IPCUpgradeAdapter;
import com.valrivio.mdvr.direct.biz.IProfilebiz;
import com.valrivio.mdvr.direct.biz.ProfileImpl;
import com.valrivio.mdvr.direct.common.ErrorCode;
import com.valrivio.mdvr.direct.entity.IPCUpgradeEntity;
import com.valrivio.mdvr.direct.entity.IPCVersionEntity;
import com.valrivio.mdvr.direct.entity.RedEVEntity;
import com.valrivio.mdvr.direct.entity.TaskEntity;
import com.valrivio.mdvr.direct.fragment.FragmentCommonDialog;
import com.valrivio.mdvr.direct.util.TaskManager;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener for the buttons and the select-all box, and as the dialog's key
 * listener so the back key can be held during an upgrade.
 */
public class FragmentIPCUpgradeDialog extends DialogFragment implements View.OnClickListener,DialogInterface.OnKeyListener{
    private static final boolean DEBUG = true;
    private static final String TAG = "FragmentIPCUpgradeDialog";
    /**
     * Tag values for the bottom button: it upgrades when the list has rows and re-queries when the
     * list is empty.
     */
    private static final int MODE_UPGRADE = 1;
    private static final int MODE_REFRESH = 2;

    private IPCUpgradeAdapter mIpcUpgradeAdapter;

    private OnOkListener mOnOKListener;
    private OnCancelListener mOnCancelListener;
    /**
     * Registered in onCreate and unregistered in onDestroy, so task results arrive for the whole
     * life of the fragment, including while it is paused.
     */
    private ProgerssReceiver mProgerssReceiver = new ProgerssReceiver();
    private CheckBox mAllCheckBox;
    private TextView mLoadingTextView;
    private View mLoaingView;
    private ListView mIPCUpgradeListView;
    private Button mUpgradeButton;

    /**
     * Read and written from the UI thread, the upgrade task's worker thread and the timer thread;
     * each finished query replaces it as a whole.
     */
    private List<IPCUpgradeEntity> mIPCUpgradeEntityList;
    /**
     * Non-null only while a timeout is armed; the upgrade task's onPostExecute reads null here as
     * no command having been accepted.
     */
    private TimerTask mTimerTask;
    private final IProfilebiz mProfilebiz = new ProfileImpl();

    private UpgradeIpcTask mUpgradeIpcTask;
    private QueryIPCTask mQueryIPCUpgradeTask;

    /**
     * Set from the start of an upgrade until ipcUpgradeFinish; while set, the back key cannot
     * close the dialog.
     */
    private boolean isUpgrade;

    private final Timer mTimer = new Timer();
    /**
     * Repeat interval of the timeout in milliseconds, used after its first run.
     */
    private final int period = 10;
    /**
     * Milliseconds before pending rows are timed out: 1800*1000 = 1 800 000 ms, that is 30
     * minutes.
     */
    private final int delay = 1800*1000;


    /**
     * Called on the main thread for each task broadcast; it records results by task id and ends
     * the upgrade once every checked row has one.
     */
    private class ProgerssReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DEBUG) LogManager.d(TAG,"onReceive(" + intent +")");

            // Only broadcasts with action "taskManager" carry a task; any other action skips
            // straight to the logging.
            if(intent.getAction().equals("taskManager")){
                TaskEntity task = (TaskEntity) intent.getSerializableExtra("intentTask");
                if (DEBUG) LogManager.d(TAG,"task=" + task);

                // Every row whose task id matches gets the text for the task's error code and the
                // code itself.
                if(mIPCUpgradeEntityList != null){
                    for(IPCUpgradeEntity ipcUpgradeEntity : mIPCUpgradeEntityList){
                        if(task.getTaskId() == ipcUpgradeEntity.getTaskId()){
                            String errorInfo=getResources().getString(ErrorCode.parseCode(task.getErrorCode()));
                            if (DEBUG) LogManager.i(TAG,"task finish: taskId="+task.getTaskId()+",errorCode="+task.getErrorCode()+",errorInfo="+errorInfo);
                            ipcUpgradeEntity.setDescription(getResources().getString(ErrorCode.parseCode(task.getErrorCode())));
                            ipcUpgradeEntity.setErrorCode(task.getErrorCode());
                        }
                    }

                    // A checked row with no description is still waiting for its task, so the
                    // upgrade is not over and nothing more happens. Example: channels 0 and 1
                    // checked, only channel 0's task reported, so this returns.
                    for(IPCUpgradeEntity ipcUpgradeEntity : mIPCUpgradeEntityList){
                        if (DEBUG) LogManager.i(TAG,"task loop: taskId="+task.getTaskId()+",description="+ ipcUpgradeEntity.getDescription());
                        if(ipcUpgradeEntity.isChecked() && ipcUpgradeEntity.getDescription()==null){
                            if (DEBUG) LogManager.i(TAG,"task finish: return");
                            return;
                        }
                    }

                    // All checked rows now have a result; the timeout is cancelled first so it
                    // cannot later run ipcUpgradeFinish a second time.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mTimerTask !=null){
                                mTimerTask.cancel();
                                mTimerTask=null;
                            }
                            ipcUpgradeFinish();
                        }
                    });
                }
            }
            if (DEBUG) LogManager.d(TAG,"ipc upgrade list="+mIPCUpgradeEntityList);
            if (DEBUG) LogManager.d(TAG,"onReceive(void)");
        }
    }

    public static FragmentIPCUpgradeDialog newInstance() {
        return new FragmentIPCUpgradeDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered with TaskManager.PERMISSION, so only senders holding that
        // permission reach it.
        getActivity().registerReceiver(mProgerssReceiver, new IntentFilter("taskManager"), TaskManager.PERMISSION, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstantState) {

        final Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        LayoutInflater factory = getActivity().getLayoutInflater();
        View view = factory.inflate(R.layout.ipc_upgrade_list, null);


        mUpgradeButton = (Button) view.findViewById(R.id.ok_btn);
        mUpgradeButton.setOnClickListener(this);
        mUpgradeButton.setTag(MODE_UPGRADE);
        // The cancel button shares onClick with the other controls; they are told apart by view
        // id.
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        mIPCUpgradeListView = (ListView) view.findViewById(R.id.ipc_listview);

        mAllCheckBox = (CheckBox) view.findViewById(R.id.ipc_upgrade_ch_cb_all);
        mAllCheckBox.setOnClickListener(this);
        mLoaingView = view.findViewById(R.id.loading_layout);
        mLoadingTextView = (TextView) view.findViewById(R.id.loading_tv);

        dialog.setContentView(view);
        // Outside touches never close the dialog; the back key closes it only while no upgrade
        // runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(this);

        final Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        // Sizes the window to the full display width and the display height less 48 pixels; a
        // 1280x720 display gives a 1280x672 window.
        int width = window.getWindowManager().getDefaultDisplay().getWidth();
        int height = window.getWindowManager().getDefaultDisplay().getHeight();
        params.width = width;
        params.height = height-48;
        window.setAttributes(params);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) LogManager.v(TAG, "onResume()");

        // The list is queried again on every resume; a query still running is cancelled first, so
        // its onPostExecute is not delivered.
        if(mQueryIPCUpgradeTask!=null){
            mQueryIPCUpgradeTask.cancel(true);
            mQueryIPCUpgradeTask=null;
        }
        mQueryIPCUpgradeTask=new QueryIPCTask();
        mQueryIPCUpgradeTask.execute();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (DEBUG) LogManager.v(TAG, "onPause()");
        // Cancelling on pause keeps a query's result from being applied while the dialog is not
        // showing; the next resume starts a fresh one.
        if(mQueryIPCUpgradeTask!=null){
            mQueryIPCUpgradeTask.cancel(true);
            mQueryIPCUpgradeTask=null;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending timeout is cancelled so its run cannot reach the fragment after it is
        // destroyed.
        if(mTimerTask !=null){
            mTimerTask.cancel();
            mTimerTask=null;
        }

        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(mProgerssReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // The listener is told before the dialog is dismissed.
                if(mOnCancelListener!=null){
                    mOnCancelListener.onCancelListener();
                }
                dismiss();
                break;
            // A row checkbox click recomputes whether the select-all box should show as checked.
            case R.id.ipc_upgrade_cb:
                setAllCheckBoxChecked();
                break;
            case R.id.ipc_upgrade_ch_cb_all:
                mAllCheckBox.setChecked(mAllCheckBox.isChecked());
                // Select-all sets every row whose protype is not 1 to the box's new state; rows
                // with protype 1 keep their own state.
                if(mIPCUpgradeEntityList !=null){
                    for(IPCUpgradeEntity ipcUpgradeEntity : mIPCUpgradeEntityList){
                        if(ipcUpgradeEntity.getProtype() != 1){
                            ipcUpgradeEntity.setChecked(mAllCheckBox.isChecked());
                        }
                    }
                }
                mIpcUpgradeAdapter.notifyDataSetChanged();

                break;
            case R.id.ok_btn:
                // The tag is MODE_UPGRADE or MODE_REFRESH, set when the dialog is built and again
                // after each query.
                final int mode = (Integer) v.getTag();
                if(MODE_UPGRADE == mode){
                    if(mOnOKListener!=null){
                        mOnOKListener.onOkListener();
                    }
                    // Builds a mask with bit n set for each checked channel n, the double from
                    // Math.pow being cast back to int by the compound assignment; channels 0 and 2
                    // give 1 + 4 = 5. Zero means nothing is checked, so the user is asked to pick
                    // a channel.
                    int selectedMask = 0;
                    for(IPCUpgradeEntity ipcUpgradeEntity:mIPCUpgradeEntityList)
                    {
                        if(ipcUpgradeEntity.isChecked()){
                            selectedMask += Math.pow(2, ipcUpgradeEntity.getChannel());
                        }
                    }
                    if(selectedMask == 0){
                        Toast.makeText(getActivity(), getResources().getString(R.string.please_select_channel), Toast.LENGTH_SHORT).show();
                    }else{
                        upgradeIPC(selectedMask);
                    }
                }else if(MODE_REFRESH == mode){
                    // With an empty list the same button re-runs the query.
                    if(mQueryIPCUpgradeTask!=null){
                        mQueryIPCUpgradeTask.cancel(true);
                        mQueryIPCUpgradeTask=null;
                    }
                    mQueryIPCUpgradeTask=new QueryIPCTask();
                    mQueryIPCUpgradeTask.execute();
                }
                break;
        }
    }

    public void setOnOKListener(OnOkListener listener) {
        mOnOKListener = listener;
    }
    public void setOnCancelListener(OnCancelListener listener) {
        mOnCancelListener = listener;
    }
    /**
     * The select-all box shows checked unless some row with protype other than 1 is unchecked; a
     * null or empty list leaves it checked.
     */
    public void setAllCheckBoxChecked(){
        boolean flag=true;
        if(mIPCUpgradeEntityList!=null){
            for(IPCUpgradeEntity ipcUpgradeEntity: mIPCUpgradeEntityList){
                if(!ipcUpgradeEntity.isChecked() && ipcUpgradeEntity.getProtype()!=1){
                    flag=false;
                    break;
                }
            }
        }
        mAllCheckBox.setChecked(flag);
    }
    public void setTimer(){
        // Runs on the timer thread: every checked row still without a description is marked failed
        // with error code 6, then the upgrade is finished on the UI thread.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if(mIPCUpgradeEntityList!=null){
                    for(IPCUpgradeEntity ipcUpgradeEntity:mIPCUpgradeEntityList){
                        if(ipcUpgradeEntity.isChecked() && ipcUpgradeEntity.getDescription()== null){
                            ipcUpgradeEntity.setDescription(getResources().getString(ErrorCode.parseCode(6)));
                            ipcUpgradeEntity.setErrorCode(6);
                        }
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mTimerTask !=null){
                                mTimerTask.cancel();
                                mTimerTask=null;
                            }
                            ipcUpgradeFinish();
                        }
                    });
                }
            }
        };
        // First run comes after delay, then repeats every period ms until the cancel posted to the
        // UI thread takes effect; only the task is cancelled, so mTimer stays usable.
        mTimer.schedule(mTimerTask, delay, period);
    }
    public void showLoading(String tip){
       if(mLoaingView!=null){
           mLoadingTextView.setText(tip);
           mLoaingView.setVisibility(View.VISIBLE);
           // An empty click listener makes the loading view clickable, so taps on it are consumed
           // by it instead of reaching the views behind it.
           mLoaingView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {

               }
           });
       }
    }
    public void hideLoading(){
        // Both views are set in onCreateDialog; before that, neither showLoading nor hideLoading
        // does anything.
        if(mLoaingView!=null){
            mLoadingTextView.setText("");
            mLoaingView.setVisibility(View.GONE);
        }
    }
    public void upgradeIPC(final int bitChannel){
        // The user is asked to confirm first; the upgrade task starts only from the confirmation's
        // OK.
        final FragmentCommonDialog dialog = FragmentCommonDialog.newInstance(getActivity().getResources().getString(R.string.yes),
                getActivity().getResources().getString(R.string.no));
        dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
            @Override
            public void okListener() {
                // An earlier upgrade task is cancelled before a new one starts.
                if(mUpgradeIpcTask!=null){
                    mUpgradeIpcTask.cancel(true);
                    mUpgradeIpcTask=null;
                }
                mUpgradeIpcTask=new UpgradeIpcTask();
                // The mask is the task's parameter; the task itself picks channels from the rows'
                // checked state.
                mUpgradeIpcTask.execute(new Integer[]{bitChannel});
            }
        });
        dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {
            @Override
            public void cancelListener() {
                // Declining the confirmation drops any armed timeout before closing.
                if(mTimerTask !=null){
                    mTimerTask.cancel();
                    mTimerTask=null;
                }
                dialog.dismiss();
            }
        });
        dialog.setTitle(getResources().getString(R.string.ipc_upgrade));
        dialog.setContent(getResources().getString(R.string.upgrade_message));
        dialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (DEBUG) LogManager. d(TAG, "onKey(" + KeyEvent.keyCodeToString(keyCode) + ")");

        // The dialog closes on the back key's release; consuming that release while isUpgrade is
        // set keeps it open, and any other key passes through.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && isUpgrade)//BACK键的Handler
        {
            return true;
        }
        return false;
    }
    /**
     * Called on the UI thread by the receiver, the timer, or the upgrade task once no checked row
     * is pending. It redraws results, then re-queries; the query's merge keeps each row's
     * description, so results stay visible.
     */
    public void ipcUpgradeFinish(){
        mIpcUpgradeAdapter.notifyDataSetChanged();
        hideLoading();
        isUpgrade=false;
        if(mQueryIPCUpgradeTask!=null){
            mQueryIPCUpgradeTask.cancel(true);
            mQueryIPCUpgradeTask=null;
        }
        mQueryIPCUpgradeTask=new QueryIPCTask();
        mQueryIPCUpgradeTask.execute();
    }

    public interface OnOkListener {
        public void onOkListener();
    }
    public interface OnCancelListener {
        public void onCancelListener();
    }
    /**
     * Sends one upgrade command per checked row; the loading view and isUpgrade are set before the
     * worker thread starts.
     */
    private class UpgradeIpcTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(getResources().getString(R.string.upgradeing));
            isUpgrade=true;
            // A null description marks a checked row as waiting for its task; the receiver and the
            // timer both test for it, so old results must be cleared here.
            for(IPCUpgradeEntity ipcUpgradeEntity:mIPCUpgradeEntityList){
                if(ipcUpgradeEntity.isChecked()){
                    ipcUpgradeEntity.setDescription(null);
                }
            }
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // One-element array used as an output slot: upgradeIPC writes the new task's id into
            // taskId[0], which is read right after each call.
            int[] taskId = new int[1];
            if(mIPCUpgradeEntityList != null){
                boolean isChecked=false;
                Iterator<IPCUpgradeEntity> itr = mIPCUpgradeEntityList.iterator();
                while(itr.hasNext()){
                    IPCUpgradeEntity ipcUpgradeEntity=itr.next();
                    if(ipcUpgradeEntity.isChecked()){
                        // Row channels count from 0 while the command counts from 1; channel 0 is
                        // sent as 1.
                        int channelNo = ipcUpgradeEntity.getChannel()+1;
                        if (DEBUG) LogManager. i(TAG, "upgradeIPC("+channelNo+")");
                        int result = mProfilebiz.upgradeIPC(channelNo, taskId);
                        if (DEBUG) LogManager. i(TAG, "upgrade ipc index["+channelNo+"],taskId="+taskId[0]+" ,commond result="+result);
                        // Result 0 means the command was accepted and its task will report back
                        // under taskId[0].
                        if(result == 0){
                            isChecked=true;
                            ipcUpgradeEntity.setTaskId(taskId[0]);
                        }else{
                            // A refused command starts no task, so the row shows its error now.
                            ipcUpgradeEntity.setDescription(getResources().getString(ErrorCode.parseCode(result)));
                            ipcUpgradeEntity.setErrorCode(result);
                        }
                    }
                }
                // The timer is started only if at least one upgrade command was accepted.
                if(isChecked){
                    // setTimer is called from the worker thread; it only schedules the timeout on
                    // mTimer.
                    setTimer();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // With every command refused, no task or timer ends the upgrade, so it ends here.
            if(isUpgrade && mTimerTask == null){
                ipcUpgradeFinish();
            }
        }

    }
    /**
     * Builds the row list off the UI thread, then on the UI thread merges earlier state, swaps the
     * list and adapter, and sets the button mode.
     */
    private class QueryIPCTask extends AsyncTask<Void, Void, List<IPCUpgradeEntity>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(getResources().getString(R.string.loading));
        }

        @Override
        protected List<IPCUpgradeEntity> doInBackground(Void... params) {
            // Both device queries run on the worker thread; either may return null.
            List<RedEVEntity> channelInfoList = mProfilebiz.queryIPCList();
            List<IPCVersionEntity> ipcVersionEntityList = mProfilebiz.queryIPCVersion(-1);

            List<IPCUpgradeEntity> ipcUpgradeEntityList = new ArrayList<IPCUpgradeEntity>();

            if (ipcVersionEntityList != null) {
                if (DEBUG) LogManager. d(TAG,"ipcVersionEntityList.size()="+ipcVersionEntityList.size());
                for (IPCVersionEntity ipcVersionEntity : ipcVersionEntityList) {
                    // Channels whose version is null or empty get no row.
                    if (ipcVersionEntity.getVersion() != null && !"".equals(ipcVersionEntity.getVersion())) {
                        if (DEBUG) LogManager. d(TAG, "channel=" + ipcVersionEntity.getIndex() + " version=" + ipcVersionEntity.getVersion());
                        IPCUpgradeEntity ipcUpgradeEntity = new IPCUpgradeEntity();
                        ipcUpgradeEntity.setChannel(ipcVersionEntity.getIndex());
                        if(channelInfoList != null){
                            // The version's index is used as a position in the channel list, so
                            // the row's protype comes from the entry at that position; with no
                            // list or entry it keeps its default.
                            RedEVEntity channelInfoEntity = channelInfoList.get(ipcVersionEntity.getIndex());
                            if(channelInfoEntity != null){
                                ipcUpgradeEntity.setProtype(channelInfoEntity.getProtype());
                            }
                        }
                        ipcUpgradeEntity.setCurrentVerison(ipcVersionEntity.getVersion());
                        ipcUpgradeEntityList.add(ipcUpgradeEntity);
                    }
                }

            }

            return ipcUpgradeEntityList;
        }
        @Override
        protected void onPostExecute(final List<IPCUpgradeEntity> ipcUpgradeEntityList) {
            super.onPostExecute(ipcUpgradeEntityList);
            hideLoading();
            // Carries each channel's result, error code, checked state and task id from the old list into
            // the freshly queried one, so a refresh does not lose upgrade outcomes.
            if(mIPCUpgradeEntityList!=null){
                for(IPCUpgradeEntity currentIPCUpgradeEntity:ipcUpgradeEntityList){
                    for(IPCUpgradeEntity ipcUpgradeEntity:mIPCUpgradeEntityList){
                        if(currentIPCUpgradeEntity.getChannel() == ipcUpgradeEntity.getChannel()){
                            currentIPCUpgradeEntity.setDescription(ipcUpgradeEntity.getDescription());
                            currentIPCUpgradeEntity.setErrorCode(ipcUpgradeEntity.getErrorCode());
                            currentIPCUpgradeEntity.setChecked(ipcUpgradeEntity.isChecked());
                            currentIPCUpgradeEntity.setTaskId(ipcUpgradeEntity.getTaskId());
                        }
                    }
                }
            }

            if(mIPCUpgradeEntityList != null){
                mIPCUpgradeEntityList.clear();
            }
            // The old list is emptied before the field moves to the new one.
            mIPCUpgradeEntityList = ipcUpgradeEntityList;

            // A new adapter wraps the new list and receives this fragment.
            mIpcUpgradeAdapter = new IPCUpgradeAdapter(getActivity(), ipcUpgradeEntityList, LayoutInflater.from(getActivity()), FragmentIPCUpgradeDialog.this);
            mIPCUpgradeListView.setAdapter(mIpcUpgradeAdapter);
            mIpcUpgradeAdapter.notifyDataSetChanged();

            // An empty result switches the button to refresh so the user can query again;
            // otherwise it upgrades.
            if(ipcUpgradeEntityList==null || ipcUpgradeEntityList.size() == 0){
                mUpgradeButton.setText(getActivity().getResources().getString(R.string.wifi_refresh));
                mUpgradeButton.setTag(MODE_REFRESH);
            }else{
                mUpgradeButton.setText(getActivity().getResources().getString(R.string.upgrade));
                mUpgradeButton.setTag(MODE_UPGRADE);
            }
        }
    }
}
