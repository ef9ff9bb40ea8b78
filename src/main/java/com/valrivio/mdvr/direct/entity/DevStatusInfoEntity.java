/*
 * Gson target for a device status reply: the CVSI key becomes a nested cvsi object whose CS and
 * VCS keys fill two ints. getCVSI returns null when CVSI is missing from the JSON, so check it
 * before reading the nested fields.
 */
package com.valrivio.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

public class DevStatusInfoEntity {

	/**
	 * 通道信号状态
	 */
	@SerializedName("CVSI")
	private cvsi CVSI;

	public cvsi getCVSI() {
		return CVSI;
	}

	public void setCVSI(cvsi cVSIEntity) {
		this.CVSI = cVSIEntity;
	}

	@Override
	public String toString() {
		return "DevStatusInfoEntity [CVSI=" + CVSI + "]";
	}

	/**
	 * Declared static so Gson can build it without an enclosing DevStatusInfoEntity instance.
	 */
	public static class cvsi {

		/**
		 * 通道信号状态
		 */
		@SerializedName("CS")
		private int cs;
		/**
		 * 通道视频状态
		 */
		@SerializedName("VCS")
		private int vcs;

		public int getCs() {
			return cs;
		}

		public void setCs(int cs) {
			this.cs = cs;
		}

		public int getVcs() {
			return vcs;
		}

		public void setVcs(int vcs) {
			this.vcs = vcs;
		}

		@Override
		public String toString() {
			return "cvsi [cs=" + cs + ", vcs=" + vcs + "]";
		}

	}
}
