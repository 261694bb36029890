/*
 * Holds five user account fields as plain mutable strings, set together by the constructor and
 * read or replaced one at a time through getters and setters. No field is validated, so any of
 * them may be null or empty.
 */
package com.samsung.account.sdk.model;

public class SamsungUserInfo {
	/**
	 * Simple class name of this type, for use as a log tag.
	 */
	protected static final String TAG = SamsungUserInfo.class.getSimpleName();
	
	private String mSsoId = null;
	private String mGuid = null;
	private String mEmail = null;
	private String mCountry = null;
	private String mBirthdate = null;
	
	/**
	 * Stores each argument as given with no checks, so a null argument leaves that field null.
	 */
	public SamsungUserInfo(String ssoId, String guid, String email, String country, String birthdate) {
		this.mSsoId = ssoId;
		this.mGuid = guid;
		this.mEmail = email;
		this.mCountry = country;
		this.mBirthdate = birthdate;
	}

	public String getSsoId() {
		return mSsoId;
	}

	public void setSsoId(String ssoId) {
		this.mSsoId = ssoId;
	}

	public String getGuid() {
		return mGuid;
	}

	public void setGuid(String guid) {
		this.mGuid = guid;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public String getCountry() {
		return mCountry;
	}

	public void setCountry(String country) {
		this.mCountry = country;
	}

	public String getBirthdate() {
		return mBirthdate;
	}

	public void setBirthdate(String birthdate) {
		this.mBirthdate = birthdate;
	}
}
