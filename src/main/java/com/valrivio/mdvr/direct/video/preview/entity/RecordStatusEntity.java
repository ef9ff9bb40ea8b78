/*
 * A mutable holder that Gson fills from a record-status JSON object. Each int field is bound to an
 * upper-case JSON key through @SerializedName, so the Java names can differ from the keys.
 */
package com.valrivio.mdvr.direct.video.preview.entity;

import com.google.gson.annotations.SerializedName;

public class RecordStatusEntity {

	/**
	 * Gson matches JSON keys by these annotation strings, so renaming a Java field keeps the
	 * mapping, while changing a string changes which key is read. A key absent from the JSON
	 * leaves its field at 0.
	 */
	@SerializedName("REV")
	private int rev;
	@SerializedName("RES")
	private int res;
	@SerializedName("MT")
	private int mt;
	@SerializedName("ST")
	private int st;
	@SerializedName("MSRS")
	private int msrs;
	@SerializedName("MSRST")
	private int msrst;
	@SerializedName("REMI")
	private int remi;
	@SerializedName("MIT")
	private int mit;
	
	public int getRev() {
		return rev;
	}
	public int getRes() {
		return res;
	}
	public int getMt() {
		return mt;
	}
	public int getSt() {
		return st;
	}
	public void setRev(int rev) {
		this.rev = rev;
	}
	public void setRes(int res) {
		this.res = res;
	}
	public void setMt(int mt) {
		this.mt = mt;
	}
	public void setSt(int st) {
		this.st = st;
	}
	
	public int getMsrs() {
		return msrs;
	}
	public void setMsrs(int msrs) {
		this.msrs = msrs;
	}
	public int getMsrst() {
		return msrst;
	}
	public void setMsrst(int msrst) {
		this.msrst = msrst;
	}
	public int getRemi() {
		return remi;
	}
	public void setRemi(int remi) {
		this.remi = remi;
	}
	public int getMit() {
		return mit;
	}
	public void setMit(int mit) {
		this.mit = mit;
	}
	@Override
	public String toString() {
		// Only rev, res, mt and st appear in the text.
		return "RecordStatusEntity [rev=" + rev + ", res=" + res + ", mt=" + mt
				+ ", st=" + st + "]";
	}
	
	

}
