package com.valrivio.mdvr.direct.util;

import com.valrivio.mdvr.direct.entity.IPCEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of the IPC cameras received from the web page.
 */
public class IPCManager {

	private static List<IPCEntity> ipcList = new ArrayList<IPCEntity>();

	public static void removeAll() {
		ipcList.clear();
	}

	public static void addIPC(IPCEntity ipc) {
		ipcList.add(ipc);
	}

	public static List<IPCEntity> queryAll() {
		// Returns the live list, not a copy; a later removeAll or addIPC changes what callers
		// hold.
		return ipcList;
	}
}
