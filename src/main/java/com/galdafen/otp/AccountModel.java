/*
 * Plain mutable holder for one account's IMEI, verify code, mobile and description; the verify
 * code is kept in field maxthuc and the mobile number in username, and each accessor pair touches
 * only its own field.
 */
package com.galdafen.otp;

public class AccountModel {

	private String imei;
	private String maxthuc;
	private String username;
	private String description;

	public AccountModel() {
		super();
	}

	public String getIMEI() {
		return imei;
	}

	public void setIMEI(String imei) {
		this.imei = imei;
	}

	public String getVerifyCode() {
		return maxthuc;
	}

	public void setVerifyCode(String maxthuc) {
		this.maxthuc = maxthuc;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMobile() {
		return username;
	}

	public void setMobile(String username) {
		this.username = username;
	}

}
