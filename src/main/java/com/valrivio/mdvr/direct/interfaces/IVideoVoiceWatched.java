/*
 * Declares registration and removal of watchers for video voice events.
 */
package com.valrivio.mdvr.direct.interfaces;

public interface IVideoVoiceWatched {

	void addWatcher(IVideoVoiceWatcher videoVoiceWatcher);
	void removeWatcher(IVideoVoiceWatcher videoVoiceWatcher);
}
