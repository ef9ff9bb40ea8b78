/*
 * Carries the connection details for one device channel: username, password, IP, port, channel,
 * MAC and four rev status/type ints. The fields are set once in the constructor and only read
 * afterwards. The class is Parcelable, so it can be passed through an Android Parcel:
 * writeToParcel writes the fields in a fixed order, and CREATOR rebuilds the object through the
 * private Parcel constructor.
 */
package com.valrivio.mdvr.direct.video.preview.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Account implements Parcelable{

	private String username;
	private String password;
	private String ip;
	private int port;
	private int channel;
	private String mac;
	private int revMainStatus;
	private int revSubStatus;
	private int revMainType;
	private int revSubType;
	
	public Account(String username, String password, String ip, int port,
			int channel, String mac,int revMainStatus,int revSubStatus,
			int revMainType,int revSubType) {
		super();
		this.username = username;
		this.password = password;
		this.ip = ip;
		this.port = port;
		this.channel = channel;
		this.mac = mac;
		this.revMainStatus=revMainStatus;
		this.revSubStatus=revSubStatus;
		this.revMainType=revMainType;
		this.revSubType=revSubType;
	}

	/**
	 * The fields are read in exactly the order writeToParcel writes them. A new field must go in
	 * the same position in both methods, or later values land in the wrong fields.
	 */
	private Account(Parcel in) {
		this.username = in.readString();
		this.password = in.readString();
		this.ip = in.readString();
		this.port = in.readInt();
		this.channel = in.readInt();
		this.mac = in.readString();
		this.revMainStatus=in.readInt();
		this.revSubStatus=in.readInt();
		this.revMainType=in.readInt();
		this.revSubType=in.readInt();
	}

	@Override
	public int describeContents() {
		// Returning 0 declares that the contents hold no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(username);
		dest.writeString(password);
		dest.writeString(ip);
		dest.writeInt(port);
		dest.writeInt(channel);
		dest.writeString(mac);
		dest.writeInt(revMainStatus);
		dest.writeInt(revSubStatus);
		dest.writeInt(revMainType);
		dest.writeInt(revSubType);
	}

	/**
	 * Android looks up this field by the name CREATOR to rebuild Account objects, so it must stay
	 * public, static and final.
	 */
	public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {

		@Override
		public Account createFromParcel(Parcel source) {
			return new Account(source);
		}

		@Override
		public Account[] newArray(int size) {
			// The array is filled with nulls and has the requested length, as used when a Parcel
			// reads an array of Account.
			return new Account[size];
		}
	};
	
	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getIp() {
		return ip;
	}
	
	public int getPort() {
		return port;
	}

	public int getChannel() {
		return channel;
	}

	public String getMac() {
		return mac;
	}
	
	public int getRevMainStatus() {
		return revMainStatus;
	}

	public int getRevSubStatus() {
		return revSubStatus;
	}

	public int getRevMainType() {
		return revMainType;
	}

	public int getRevSubType() {
		return revSubType;
	}

	
}
