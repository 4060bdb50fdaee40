/*
 * Holds one channel's id, name, number, command URL, a play URL derived from it, a temporary link,
 * a favorite flag and a logo URL. It is Parcelable so Android can pass it between components.
 */
package com.talrelia.IPTV.define;

import android.os.Parcel;
import android.os.Parcelable;

public class TVChannel implements Parcelable {
	private String id;
	private String name;
	private String number;
	private String cmdUrl;
	private String realUrl;
	private String httptempLink;
	private int favorite;
	private String logourl;

	public TVChannel(String pid, String pname, String pnumber, String pcmdUrl,
			String phttptempLink, int pfavorite, String plogourl) {
		this.id = pid;
		this.name = pname;
		this.number = pnumber;
		this.cmdUrl = pcmdUrl;

		int pos;
		pos = pcmdUrl.indexOf("http");
		if (pos >= 0) {
			this.realUrl = pcmdUrl.substring(pos).trim();
		}

		this.httptempLink = phttptempLink;
		this.favorite = pfavorite;

		this.logourl = plogourl;
	}

	public boolean haslogo() {
		// An empty logo URL means no logo.
		if (logourl.length() > 0) {
			return true;
		}
		return false;
	}

	public String getlogourl() {
		return logourl;
	}

	public void setlogourl(String plogourl) {
		logourl = plogourl;
	}

	public String getId() {
		return id;
	}

	public void setId(String pid) {
		id = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String pname) {
		name = pname;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String pnumber) {
		this.number = pnumber;
	}

	public String getCmdUrl() {
		return cmdUrl;
	}

	public void setCmdUrl(String pcmdUrl) {
		cmdUrl = pcmdUrl;
	}

	public String getRealUrl() {
		return realUrl;
	}

	public void setRealUrl(String prealUrl) {
		realUrl = prealUrl;
	}

	public String getHttpTempLink() {
		return httptempLink;
	}

	public void setHttpTempLink(String phttptempLink) {
		httptempLink = phttptempLink;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int pfavorite) {
		favorite = pfavorite;
	}

	/**
	 * Android finds this CREATOR by name to rebuild instances, and createFromParcel delegates to
	 * the parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public TVChannel createFromParcel(Parcel source) {
			return new TVChannel(source);
		}

		@Override
		public TVChannel[] newArray(int size) {
			return new TVChannel[size];
		}
	};

	/**
	 * Restores realUrl exactly as written instead of deriving it again from cmdUrl.
	 */
	public TVChannel(Parcel source) {
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match readFromParcel exactly: six strings, the favorite int, then
		// logourl. Reordering either side shifts every later field.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(number);
		dest.writeString(cmdUrl);
		dest.writeString(realUrl);
		dest.writeString(httptempLink);
		dest.writeInt(favorite);
		dest.writeString(logourl);
	}

	private void readFromParcel(Parcel in) {
		id = in.readString();
		name = in.readString();
		number = in.readString();
		cmdUrl = in.readString();
		realUrl = in.readString();
		httptempLink = in.readString();

		favorite = in.readInt();
		logourl = in.readString();
	}
}
