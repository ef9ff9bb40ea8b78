/*
 * Base activity that keeps the screen on and tells each IVideoVoiceWatcher in AppConfig when the
 * whole app moves between background and foreground. The shared AppConfig.IS_ACTIVITY_ACTIVE flag
 * is shared by all subclasses, so watchers are reopened on returning to the app and closed on
 * leaving it, not on each switch between two of its activities.
 */
package com.valrivio.mdvr.direct;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.valrivio.mdvr.direct.config.AppConfig;
import com.valrivio.mdvr.direct.interfaces.IVideoVoiceWatcher;

import java.util.List;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A false flag means the app was last left in the background, so this resume is a return
        // and watchers reopen; moving between subclasses finds it true and skips the loop.
        if (!AppConfig.IS_ACTIVITY_ACTIVE) {
            for (IVideoVoiceWatcher watcher : AppConfig.mVideoVoiceWatcherList) {
                watcher.openVideoVoice();
            }
        }
        AppConfig.IS_ACTIVITY_ACTIVE = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop also runs when another activity of the same app takes over; the foreground check
        // keeps that case from closing video and voice.
        if (!isAppOnForeground()) {
            if (AppConfig.IS_ACTIVITY_ACTIVE) {
                for (IVideoVoiceWatcher watcher : AppConfig.mVideoVoiceWatcherList) {
                    watcher.closeVideoVoice();
                }
            }
            AppConfig.IS_ACTIVITY_ACTIVE = false;
        }
    }

    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // No process list is treated as being in the background.
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process named after the package counts, and only at IMPORTANCE_FOREGROUND.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

}
