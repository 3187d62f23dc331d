/*
 * Holds one channel row. The public fields mirror the t_channel columns. The three private flags
 * come from the channel's package (expiry and free status) and are read and set through get/set
 * pairs. toString reports every field except the expired and free flags.
 */
package com.landevex.bean;

public class ChannelBean {
	/**
	 * Row key that SQLite assigns on insert. It is separate from the channel's own id string.
	 */
	public int _id;
	public String logoUrl;
	public String language;
	public String country;
	public String categoryName;
	public String streamURL;
	public String id;
	public String name;
	public String packageId;
	private boolean isChecked;
	private boolean isExpired;
	private boolean isFree;

	
	public boolean getFree() {
		return this.isFree;
	}

	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}

	public boolean getExpired() {
		return this.isExpired;
	}

	public void setExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}

	public boolean getChecked() {
		return this.isChecked;
	}

	public void setChecked(boolean ischeck) {
		this.isChecked = ischeck;
	}

	@Override
	public String toString() {
		return "ChannelBean [_id=" + _id + ", logoUrl=" + logoUrl
				+ ", language=" + language + ", country=" + country
				+ ", categoryName=" + categoryName + ", streamURL="
				+ streamURL + ", id=" + id + ", name=" + name
				+ ", packageId=" + packageId + ", ischeck=" +isChecked + "]";
	}
}
