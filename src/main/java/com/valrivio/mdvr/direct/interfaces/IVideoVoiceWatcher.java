/*
 * Callback contract for opening and closing video voice on a watcher.
 */
package com.valrivio.mdvr.direct.interfaces;

public interface IVideoVoiceWatcher {


	void openVideoVoice();

	void closeVideoVoice();
}
