/*
 * Declares the controls for previewing one camera channel: start and stop, pause, switching the
 * stream type with or without a frame mode, mute, a playing check, and get/set pairs for colority,
 * light, saturation and contrast.
 */
package com.valrivio.mdvr.direct.video.preview.biz;

import com.valrivio.mdvr.direct.video.preview.entity.StreamType;

/**
 * 预览的业务逻辑接口，对单路摄像头而言
 * 
 * 
 */
public interface IPreviewBiz extends IBaseBiz {

	void playVideo();

	void stopVideo();

	void pause();

	void switchStream(StreamType streamType, int frameMode);

	void playVideo(int frameMode);

	boolean isPlaying();

	void switchStream(StreamType streamType);

	void setMute(boolean isMute);
	
	int getColotiry();
	
	int getLight();
	
	int getSaturation();
	
	int getContrast();
	
	void setColority(int colority);
	
	void setLight(int light);
	
	void setContrast(int contrast);
	
	void setSaturation(int saturation);
}
