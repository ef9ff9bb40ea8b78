/*
 * Gson target for a version reply. DEVINFO is parsed into a VersionInfoEntity, and ERRORCAUSE and
 * ERRORCODE hold the error part. Keys left out of the JSON leave their fields null or 0, so a
 * reply that carries only an error gives a null getVersionInfoEntity.
 */
package com.valrivio.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

public class DeviceVersionInfoEntity {


	@SerializedName("DEVINFO")
	private VersionInfoEntity versionInfoEntity;
	@SerializedName("ERRORCAUSE")
	private String errorCause;
	@SerializedName("ERRORCODE")
	private int errorCode;

	public VersionInfoEntity getVersionInfoEntity() {
		return versionInfoEntity;
	}

	public void setVersionInfoEntity(VersionInfoEntity versionInfoEntity) {
		this.versionInfoEntity = versionInfoEntity;
	}

	public String getErrorCause() {
		return errorCause;
	}

	public void setErrorCause(String errorCause) {
		this.errorCause = errorCause;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
		return "DeviceVersionInfoEntity [versionInfoEntity="
				+ versionInfoEntity + ", errorCause=" + errorCause
				+ ", errorCode=" + errorCode + "]";
	}

}
