package com.valmeto.models;

/**
 * An OTP code and whether it was verified.
 */
public class OTPCode
{
	private String code = null;
	private boolean verified = false;

	public String getCode() {return this.code;}
	public void setCode(String code) {this.code = code;}

	public boolean getVerified() {return this.verified;}
	public void setVerified(boolean verified) {this.verified = verified;}
}
