/*
 * A lazily created single instance that appends timestamped lines to a text file under the app's
 * root folder, creating the folder when it is missing. Each call opens the file in append mode,
 * writes one UTF-8 line and closes it again. I/O errors are printed and then swallowed, so a
 * failed write only loses that one line.
 */
package com.valrivio.mdvr.direct.util;

import com.valrivio.mdvr.direct.common.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 诊断日志：每次追加一行到 ROOT_PATH/Log/log.txt
 */
public class LogcatFileManager {

	private static final String LOG_DIR = Constant.ROOT_PATH + "/Log";
	private static final String LOG_FILE = "log.txt";
	private static LogcatFileManager mLogcatFileManager;

	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	private LogcatFileManager() {
	}

	public static synchronized LogcatFileManager getInstance() {
		if (mLogcatFileManager == null) {
			mLogcatFileManager = new LogcatFileManager();
		}
		return mLogcatFileManager;
	}

	/**
	 * The lock keeps lines from different threads from interleaving and also guards the shared
	 * SimpleDateFormat, which is not thread-safe.
	 */
	public synchronized void writeTxtToFile(String line) {
		File dir = new File(LOG_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, LOG_FILE), true);
			out.write((mDateFormat.format(new Date()) + " " + line + "\n").getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
