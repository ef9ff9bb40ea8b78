/*
 * Logs in to a device, then either exports its configuration to a file in the app's external files
 * folder or writes a stored file back to the device. Results are reported through three LiveData
 * fields. login turns the login result map into a name string or a thrown exception on the io
 * scheduler. startClone and startApply turn that name into a file path, run the profile call, log
 * out and post either success or an ErrorCode message. Exceptions from any step reach mConsumer,
 * which posts the message. ProgerssReceiver turns "taskManager" task broadcasts into the same
 * error and clone-success posts.
 */
package com.valrivio.mdvr.direct.fragment.login;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.util.Log;

import com.valrivio.mdvr.direct.MyApp;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.biz.ILoginBiz;
import com.valrivio.mdvr.direct.biz.IProfilebiz;
import com.valrivio.mdvr.direct.biz.LoginBizImpl;
import com.valrivio.mdvr.direct.biz.ProfileImpl;
import com.valrivio.mdvr.direct.common.ErrorCode;
import com.valrivio.mdvr.direct.entity.LoginDeviceEntity;
import com.valrivio.mdvr.direct.entity.TaskEntity;
import com.valrivio.mdvr.direct.util.ScheduleService;
import com.valrivio.mdvr.direct.util.TaskManager;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class ConfigViewModel extends AndroidViewModel {
    private ILoginBiz loginBiz = new LoginBizImpl();
    private IProfilebiz mProfilebiz = new ProfileImpl();
    private BroadcastReceiver mProgressReceiver = new ProgerssReceiver();
    private boolean isRegistedBroadcast;
    private String newConfigPath;
    /**
     * Ends with a separator so a name from login can be appended directly to form a file path;
     * computed once, when the view model is built.
     */
    private String folderPath = MyApp.newInstance().getExternalFilesDir(null).getAbsolutePath() + File.separator;

    /**
     * Written with postValue because every pipeline callback below runs on an io thread: there is
     * no observeOn, so subscribe callbacks stay on the io scheduler.
     */
    public MutableLiveData<String> liveData_onError = new MutableLiveData<>();
    /**
     * The success fields only ever receive null; observers react to the post itself, not to its
     * value.
     */
    public MutableLiveData<Nullable> liveData_onCloneSuccess = new MutableLiveData<>();
    public MutableLiveData<Nullable> liveData_onApplaySuccess = new MutableLiveData<>();

    public ConfigViewModel(Application application) {
        super(application);
    }


    /**
     * Registers the progress receiver at most once, guarded by the flag. Passing
     * TaskManager.PERMISSION means only senders holding that permission reach it. It also starts
     * ScheduleService each time it registers.
     */
    private void regisstBroadCast() {
        if (!isRegistedBroadcast) {
            this.getApplication().registerReceiver(mProgressReceiver, new IntentFilter("taskManager"), TaskManager.PERMISSION, null);
            isRegistedBroadcast = true;
            getApplication().startService(new Intent(getApplication(), ScheduleService.class));
        }

    }

    /**
     * Example: if login yields "X", the export goes to folderPath + "X", and any earlier file with
     * that name is deleted first so a failed export cannot leave an old copy looking current.
     */
    public void startClone(LoginDeviceEntity loginDeviceEntity) {
        login(loginDeviceEntity)
                .map(s -> {
                    File folder = new File(folderPath);
                    if (!folder.exists())
                        folder.mkdirs();
                    // Kept in a field so the subscriber can delete the partly written file when
                    // the export code is non-zero.
                    newConfigPath = folderPath + s;
                    File clone = new File(newConfigPath);
                    if (clone.exists()) {
                        clone.delete();
                    }
                    return cloneConfig(newConfigPath);
                })
                .map(code -> {
                    // Logs out after the profile call returns, whatever the code, so the device
                    // session is closed before the result is posted.
                    logout();
                    return code;
                })
                .subscribe(
                        i -> {

                            if (i == 0) {
                                liveData_onCloneSuccess.postValue(null);
                            } else {
                                File clone = new File(newConfigPath);
                                if (clone.exists()) {
                                    clone.delete();
                                }
                                liveData_onError.postValue(getApplication().getResources().getString(ErrorCode.parseCode(i)));
                            }
                        }
                        , mConsumer
                );
    }

    /**
     * Applies folderPath + s only if the folder listing holds an entry exactly equal to s. If the
     * folder is missing, empty or lacks that name, the IllegalArgumentException lets mConsumer log
     * out, because login has already succeeded, and post configuration_not_exist.
     */
    public void startApply(LoginDeviceEntity loginDeviceEntity) {
        login(loginDeviceEntity)
                .map(
                        s -> {
                            // File.list returns null when the folder does not exist, which the
                            // next check treats the same as an empty folder.
                            String[] configs = new File(folderPath).list();
                            if (configs == null || configs.length == 0) {
                                throw new IllegalArgumentException(getApplication().getString(R.string.configuration_not_exist));
                            }
                            boolean isConfigExist = false;
                            for (String str : configs) {
                                if (str.equals(s)) {
                                    isConfigExist = true;
                                    break;
                                }
                            }
                            if (!isConfigExist)
                                throw new IllegalArgumentException(getApplication().getString(R.string.configuration_not_exist));

                            return applyConfig(folderPath + s);
                        }
                )
                .map(code -> {
                    logout();
                    return code;
                })
                .subscribe(
                        i -> {
                            // Zero means success. Any other code posts the message mapped by ErrorCode.
                            if (i == 0) {
                                liveData_onApplaySuccess.postValue(null);
                            } else {
                                liveData_onError.postValue(getApplication().getResources().getString(ErrorCode.parseCode(i)));
                            }
                        }
                        , mConsumer
                );
    }

    /**
     * The blocking login runs inside fromCallable on Schedulers.io. The exception type it throws
     * tells mConsumer whether a session is open. NullPointerException means login failed, so there
     * is nothing to log out of. IllegalArgumentException means the login succeeded but the device
     * was rejected.
     */
    private Observable<String> login(LoginDeviceEntity loginDeviceEntity) {
        return Observable.fromCallable(
                () -> loginBiz.login(
                        loginDeviceEntity.getGateway(),
                        Integer.valueOf(loginDeviceEntity.getPort()),
                        loginDeviceEntity.getUsername(),
                        loginDeviceEntity.getPassword()
                )
        ).subscribeOn(Schedulers.io())
                .map(
                        result -> {
                            int errorCode = (int) result.get("errorcode");
                            if (errorCode == 0){
                                String status = String.valueOf(result.get("type"));
                                int mtype = Integer.valueOf((Integer) result.get("mtype"));
                                // A device whose mtype is 25, 26 or 18 is refused after a
                                // successful login, so this branch throws the type that makes
                                // mConsumer log out.
                                if (mtype == 25
                                        || mtype == 26
                                        || mtype == 18) {
                                    throw new IllegalArgumentException(
                                            getApplication().getResources().getString(R.string.founction_not_support)
                                    );
                                }
                                return status;
                            }else if (errorCode == 5) {
                                throw new NullPointerException(getApplication().getResources().getString(R.string.username_or_password_error));
                            } else if (errorCode == -1) {
                                throw new NullPointerException(getApplication().getResources().getString(R.string.server_error));
                            } else {
                                throw new NullPointerException(
                                        getApplication().getResources().getString(ErrorCode.parseCode(errorCode))
                                );
                            }
                        }
                );
    }

    /**
     * Posts the message for only the two exception types thrown above; any other Throwable ends
     * the pipeline with no post. Only the IllegalArgumentException branch logs out, matching the
     * session rule described at login.
     */
    Consumer<Throwable> mConsumer = throwable -> {
        if (throwable instanceof NullPointerException) {
            liveData_onError.postValue(throwable.getMessage());
        } else if (throwable instanceof IllegalArgumentException) {
            logout();
            liveData_onError.postValue(throwable.getMessage());
        }
    };

    private void logout() {
        loginBiz.logout();
    }


    /**
     * The one-element array is an out parameter for the task id; the id is only logged.
     */
    private int cloneConfig(String path) {
        int[] taskID = new int[1];
        int result = mProfilebiz.cloneConfig(path, taskID);
        Log.e("debug", "cloneConfig: ExportParam  c， taskID == " + taskID[0]);
        return result;
    }

    /**
     * Despite its name, the parameter receives the full file path built in startApply. The task id
     * written into the array is discarded.
     */
    private int applyConfig(String folderPath) {
        int[] taskID = {0};
        return mProfilebiz.applyConfig(folderPath, taskID);
    }

    private class ProgerssReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the TaskEntity from the "intentTask" extra. A non-zero error code posts its
            // message and stops. Progress 100 posts clone success and logs out. Any other progress
            // is only logged.
            if (intent.getAction().equals("taskManager")) {
                TaskEntity taskEntity = (TaskEntity) intent.getSerializableExtra("intentTask");
                int erroCode = taskEntity.getErrorCode();
                if (erroCode != 0) {
                    liveData_onError.postValue(getApplication().getString(ErrorCode.parseCode(erroCode)));
                    return;
                }
                if (taskEntity.getProgress() == 100) {
                    liveData_onCloneSuccess.postValue(null);

                    logout();
                } else {
                    Log.e("debug", "onReceive: progress = " + taskEntity.getProgress());
                }
            }
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
