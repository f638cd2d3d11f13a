package com.valmeto.models;

import com.valmeto.Defined;

/**
 * HOTP or TOTP settings of one credential; the secret is Base32 text as in otpauth URIs.
 */
public class Credential
{
	private String secret = null;
	private int digits = Defined.DEFAULT_CODE_DIGITS;
	private int period = Defined.DEFAULT_CODE_PERIOD;
	private long counter = 0;
	private String algorithm = Defined.DEFAULT_CODE_ALG;

	public Credential(){}

	public String getSecret() {return secret;}
	public void setSecret(String secret) {this.secret = secret;}
	public int getDigits() {return digits;}
	public void setDigits(int digits) {this.digits = digits;}
	public int getPeriod() {return period;}
	public void setPeriod(int period) {this.period = period;}
	public long getCounter() {return counter;}
	public void setCounter(long counter) {this.counter = counter;}
	public String getAlgorithm() {return algorithm;}
	public void setAlgorithm(String algorithm) {this.algorithm = algorithm;}
}
