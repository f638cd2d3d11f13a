/*
 * Holds only the core version string.
 */
package com.valmeto.core;

public class OTPKeyCore {
	//
	// OTPKeyCoreversion
	//
	public static final String OTPKeyCoreVersion = "1.00";
}
