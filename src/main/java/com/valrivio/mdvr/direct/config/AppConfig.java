/*
 * Shares process-wide static state: a flag for whether the activity is active, starting true, and
 * a list of IVideoVoiceWatcher listeners.
 */
package com.valrivio.mdvr.direct.config;

import com.valrivio.mdvr.direct.interfaces.IVideoVoiceWatcher;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {
    public static boolean IS_ACTIVITY_ACTIVE = true;
    public static List<IVideoVoiceWatcher> mVideoVoiceWatcherList = new ArrayList<IVideoVoiceWatcher>();
}
