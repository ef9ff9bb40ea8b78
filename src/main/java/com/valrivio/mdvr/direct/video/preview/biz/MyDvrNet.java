/*
 * Creates the DvrNet subclass instance on the first call and returns that stored instance on every
 * later call.
 */
package com.valrivio.mdvr.direct.video.preview.biz;

import com.ixnovia.net.DvrNet;

public class MyDvrNet extends DvrNet {
	
	
	private static MyDvrNet mMyDvrNet;
	
	private MyDvrNet() {}

	public static MyDvrNet newSingletonInstance() {
		if (mMyDvrNet == null) {
			mMyDvrNet = new MyDvrNet();
		}
		return mMyDvrNet;
	}
	
}
