/*
 * Maps numeric device result codes to message string resources and to a choice between the success
 * colour and the failure colour. Only 0, 13 and -1 have enum constants, while 5, 6 and 88 are
 * handled as bare numbers.
 */
package com.valrivio.mdvr.direct.common;

import com.valrivio.mdvr.direct.R;

/**
 * 设备错误码
 */
public enum ErrorCode {
	SUCCESS(0),
	TASK_COMPLETE(13),// 任务完成，停止查询进度
	UNKNOW(-1);

	private int code;

	private ErrorCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * 错误码转换为提示字符串资源id
	 */
	public static int parseCode(int code) {
		switch (code) {
		case 0:
			return R.string.error_code_success;
		case 5:
			return R.string.error_code_user_or_password;
		case -1:
			return R.string.error_code_no_response;
		case 6:
			return R.string.error_code_timeout;
		case 13:
			return R.string.error_code_task_complete;
		case 88:// 任务进行中，不是失败
			return R.string.error_code_task_running;
		default:
			return R.string.error_code_unknown;
		}
	}

	/**
	 * true: 成功颜色, false: 失败颜色
	 */
	public static boolean parseCodeColor(int code) {
		// Example: 88 gives true and 5 gives false.
		return code == SUCCESS.getCode() || code == TASK_COMPLETE.getCode() || code == 88;
	}
}
