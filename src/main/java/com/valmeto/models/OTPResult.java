/*
 * Carries the outcome of a one-time code check: the code, whether it was verified, an already flag
 * and a message.
 */
package com.valmeto.models;

public class OTPResult
{
	private String code = null;
	private boolean verified = false;
	private boolean already = false;
	private String message = null;

	public OTPResult(){
	    this.code = null;
	    this.verified = false;
    }

    /**
     * Copies only code and verified from otpCode; already stays false and message stays null until
     * set.
     */
    public OTPResult(OTPCode otpCode){
        this.code = otpCode.getCode();
        this.verified = otpCode.getVerified();
    }

    public String getCode() {return this.code;}
    public void setCode(String code) {this.code = code;}

    public boolean getVerified() {return this.verified;}
    public void setVerified(boolean verified) {this.verified = verified;}

    public boolean getAlready() {return this.already;}
    public void setAlready(boolean already) {this.already = already;}

    public String getMessage(){ return this.message; }
    public void setMessage(String message) {this.message = message; }

}
