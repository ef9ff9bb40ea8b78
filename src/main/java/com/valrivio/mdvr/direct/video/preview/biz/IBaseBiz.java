/*
 * Every implementing class gets the one shared MyDvrNet instance as a constant.
 */
package com.valrivio.mdvr.direct.video.preview.biz;

public interface IBaseBiz {
	public static final MyDvrNet mDvrNet = MyDvrNet.newSingletonInstance(); 
}
