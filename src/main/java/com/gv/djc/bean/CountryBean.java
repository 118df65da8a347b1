/*
 * Holds a country name paired with an int resource id, each read and written through plain getters
 * and setters.
 */
package com.gv.djc.bean;

public class CountryBean {
	private String country;
	private int countryResId;

	public int getCountryResId() {
		return countryResId;
	}

	public void setCountryResId(int countryResId) {
		this.countryResId = countryResId;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

}
