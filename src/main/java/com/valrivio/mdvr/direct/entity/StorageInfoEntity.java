/*
 * Gson-mapped storage report: an error cause and code, a count, and one array for each storage
 * property (index, free size, status, total size, type, unit and position). Any array whose key is
 * missing stays null, and nothing here checks its length against the count, so loops should be
 * bounded by the array being read. The getters return the arrays themselves, so changing an
 * element through a getter changes this object.
 */
package com.valrivio.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * 设备存储信息实体对象
 * 
 */
public class StorageInfoEntity {
	@SerializedName("ERRORCAUSE")
	private String errorCause;// 错误原因
	@SerializedName("ERRORCODE")
	private int errorCode;// 错误码

	/**
	 * The count is parsed on its own and is not derived from any array length.
	 */
	@SerializedName("STORAGECOUNT")
	private int strorageCount;// 存储介质数量
	@SerializedName("STORAGEINDEX")
	private int[] strorageIndex;// 索引
	@SerializedName("STORAGELASTSIZE")
	private double[] storageLastSize;// 剩余容量(MB)
	/**
	 * The codes 0 to 6 follow the same numbering as the StorageStatus constants, which add 7 for a
	 * disk I/O error.
	 */
	@SerializedName("STORAGESTATUS")
	private int[] storageStatus;// 状态0x00 无架设介质 0x01 未格式化 0x02 正在格式化
								// 0x03 未挂载 0x04 没有可用空间 0x05 正常 0x06 正在录像
	@SerializedName("STORAGETOTALSIZE")
	private double[] storageTotalSize;// 总容量 MB为单位
	@SerializedName("STORAGETYPE")
	private int[] storageType;// 该存储介质的类型， 1：SD 2：SATA
	@SerializedName("STORAGEUNIT")
	private int[] storageUnit;// 容量单位
	@SerializedName("STORAGEPOSITION")
	private int[] storagePosition;// 1主盘 2备盘

	public int[] getStoragePosition() {
		return storagePosition;
	}

	public String getErrorCause() {
		return errorCause;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getStrorageCount() {
		return strorageCount;
	}

	public int[] getStrorageIndex() {
		return strorageIndex;
	}

	public double[] getStorageLastSize() {
		return storageLastSize;
	}

	public int[] getStorageStatus() {
		return storageStatus;
	}

	public double[] getStorageTotalSize() {
		return storageTotalSize;
	}

	public int[] getStorageType() {
		return storageType;
	}

	public int[] getStorageUnit() {
		return storageUnit;
	}

	@Override
	public String toString() {
		return "StorageInfoEntity [errorCause=" + errorCause + ", errorCode=" + errorCode + ", strorageCount="
				+ strorageCount + ", strorageIndex=" + Arrays.toString(strorageIndex) + ", stroageLastSize="
				+ Arrays.toString(storageLastSize) + ", storageStatus=" + Arrays.toString(storageStatus)
				+ ", storageTotalSize=" + Arrays.toString(storageTotalSize) + ", storageType="
				+ Arrays.toString(storageType) + ", storageUnit=" + Arrays.toString(storageUnit) + "]";
	}
}
