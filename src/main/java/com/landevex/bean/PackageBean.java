/*
 * Mutable bean with one getter and one setter per field. Nothing here checks, converts or relates
 * the values.
 */
package com.landevex.bean;

/**
 * A channel package as the server sends it and t_package stores it.
 */
public class PackageBean {
	private String id;
	private String name;
	private String description;
	private String language;
	// "yyyy-MM-dd'T'HH:mm:ss" as sent by the server
	private String expirationDate;
	private double price;
	private boolean isFreeUser;
	/**
	 * This value is independent of expirationDate; neither setter updates the other.
	 */
	private int expirationDay;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * Because the getter is named getIsFreeUser, bean-style reflection sees a property called
	 * isFreeUser rather than freeUser.
	 */
	public boolean getIsFreeUser() {
		return isFreeUser;
	}

	public void setIsFreeUser(boolean isFreeUser) {
		this.isFreeUser = isFreeUser;
	}

	public int getExpirationDay() {
		return expirationDay;
	}

	public void setExpirationDay(int expirationDay) {
		this.expirationDay = expirationDay;
	}
}
