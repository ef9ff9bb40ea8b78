/*
 * Lazily created singleton that runs a new local device search through LoginBizImpl on every
 * getDeviceList call, and holds a search flag that callers set and read themselves.
 */
package com.valrivio.mdvr.direct;

import com.device.discovery.Device;
import com.valrivio.mdvr.direct.biz.LoginBizImpl;

public class DeviceListSearch {
	private static final String TAG = "DeviceListSearch";
	private boolean isSearch = false;
	private static DeviceListSearch me;

	public static DeviceListSearch getInstance() {
		if (me == null)
			me = new DeviceListSearch();
		return me;
	}

	public Device[] getDeviceList() {
		return new LoginBizImpl().searchLocal();
	}

	public boolean isSearch() {
		return isSearch;
	}

	public void setSearch(boolean search) {
		isSearch = search;
	}
}
