/*
 * Gson-mapped set of version strings for parts of a device, one per JSON key. Any field whose key
 * is absent stays null. Only cp4 has a setter, so the other fields are filled only by
 * deserialization.
 */
package com.valrivio.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

public class VersionInfoEntity {

	@SerializedName("APPVERSION")
	private String appVersion; // 应用版本号
	@SerializedName("KERNEL")
	private String kernel; // Linux内核版本
	@SerializedName("MANVERSION")
	private String manVersion; // 生产号
	@SerializedName("MCU")
	private String mcu;// 内部MCU
	@SerializedName("PROTOCOLVERSION")
	private String protocolVersion;// 协议版本
	@SerializedName("ROOTFS")
	private String rootfs; // 文件系统
	@SerializedName("UBOOT")
	private String uBoot; // UBOOT版本号
	@SerializedName("CP4")
	private String cp4;// 内部CP4

	public String getAppVersion() {
		return appVersion;
	}

	public String getKernel() {
		return kernel;
	}

	public String getManVersion() {
		return manVersion;
	}

	public String getMcu() {
		return mcu;
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public String getRootfs() {
		return rootfs;
	}

	/**
	 * The getter name keeps the lower-case u of the field, so tools that look for getUBoot will
	 * not find it.
	 */
	public String getuBoot() {
		return uBoot;
	}

	public String getCp4() {
		return cp4;
	}

	public void setCp4(String cp4) {
		this.cp4 = cp4;
	}


	@Override
	public String toString() {
		return "VersionInfoEntity [appVersion=" + appVersion + ", kernel="
				+ kernel + ", manVersion=" + manVersion + ", mcu=" + mcu
				+ ", protocolVersion=" + protocolVersion + ", rootfs=" + rootfs
				+ ", uBoot=" + uBoot + ", cp4=" + cp4 + "]";
	}

}
