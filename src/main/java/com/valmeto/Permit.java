/*
 * Allow-list of command names. HasPermitPass returns true only on an exact, case-sensitive match.
 * The empty string is listed and so passes, while null matches nothing.
 */
package com.valmeto;

import java.util.Arrays;

public class Permit {
	private static final String[] PERMITPASS = { //
			"credentialSession", "getEnrolls", "getFactors", "getDefined", "getServiceInfo", //
			"openSession", "issueOTP", "verifyPWS", "verifyOTP", "verifyCRT", "verifyQRS", //
			"approvePUSH", "denyPUSH", "approveQRS", //
			"requestOTP", "pwsreset", "changeCredential", "addCredential", "recovery", "confirmation", "emailVerify", //
			"getParameters", "getMetadata", //
			"", //
	};

	public static final boolean HasPermitPass(final String cmd) {
		return (Arrays.asList(PERMITPASS).contains(cmd)) ? (true) : (false);
	}
}
