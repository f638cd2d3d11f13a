/*
 * Builds and reads comma-separated tokens that are Base64-encoded with the '=' padding removed.
 * makeToken joins key, value and a SHA-256 hash of key, algorithm name, value and secret. Each
 * reader decodes the token, splits it on commas and accepts only three or four fields. It parses
 * the first field as a time limit and returns null, 0 or false on a wrong field count or, except
 * getTimestamp, once the time from TimeUtils is past that limit. MakeVerifyCode derives a hashed
 * one-time code from a phone number.
 */
package com.valmeto.utils;

import com.valmeto.Log;
import com.valmeto.sdk.jni.OTPKEY;

import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class TokenUtils {
	/**
	 * The readers parse the first field with Long.parseLong, so key must be numeric for them to
	 * work, and a comma inside key or value changes the field count. Stripping '=' is harmless
	 * because the JDK Base64 decoder accepts missing padding.
	 */
	public static String makeToken( String key, String value, String alg, String secret )
		throws NoSuchAlgorithmException {
		Base64.Encoder encoder = Base64.getEncoder();
		
		return encoder.encodeToString(
			new StringBuilder()
				.append(key)
				.append(",")
				.append(value)
				.append(",")
				.append(makeHash(key, value,alg, secret))
				.toString()
				.getBytes()
		).replace("=", "");
	}
	
	/**
	 * The secret is appended last and kept out of the debug log line. The hash becomes the last
	 * field of makeToken's output.
	 */
	public static String makeHash( String key, String value, String alg, String secret )
		throws NoSuchAlgorithmException{
		Log.LogOut(Log.LOG_DBG,
				new StringBuilder()
				.append("makeHash:")
				.append(key)
				.append(alg)
				.append(value)
				.toString()
			);
		
		return DataUtils.sha256(
			new StringBuilder()
				.append(key)
				.append(alg)
				.append(value)
				.append(secret)
				.toString()
		);
	}
	
	public static boolean checkTokenValidate( String token ) {
		Base64.Decoder decoder = Base64.getDecoder();
		// Spaces are turned back into '+' because URL form decoding turns a '+' in a query string
		// into a space.
		String decodedTokenString = new String( decoder.decode(token.replace(" ", "+")) );
		String[] params = decodedTokenString.split(",");
		// Three fields is makeToken's layout. A four-field token has the value at index 2 and the
		// hash at index 3.
		if(params == null || (params.length != 3 && params.length != 4)) return false;
		// A non-numeric first field makes Long.parseLong throw NumberFormatException rather than
		// return false.
		long expire_tt = Long.parseLong(params[0]);
		long current_tt = TimeUtils.getTimestamp().getTime();
		
		// A current time equal to the limit still counts as valid.
		if(current_tt > expire_tt) return false;
		else return true; 
	}
	
	public static long getTimestamp(String token){
		Base64.Decoder decoder = Base64.getDecoder();
		String decodedTokenString = new String( decoder.decode(token.replace(" ", "+")) );
		String[] params = decodedTokenString.split(",");
		// This is the only reader that skips the expiry check.
		if(params == null || (params.length != 3 && params.length != 4)) return 0l;
		
		return Long.parseLong(params[0]);
	}
	
	public static String getKey( String token ) {
		Base64.Decoder decoder = Base64.getDecoder();
		String decodedTokenString = new String( decoder.decode(token.replace(" ", "+")) );
		String[] results = decodedTokenString.split(",");
		if(results == null || (results.length != 3 && results.length != 4)) return null;
		long expire_tt = Long.parseLong(results[0]);
		long current_tt = TimeUtils.getTimestamp().getTime();
		if(current_tt > expire_tt) return null;
		return results[1];
	}
	
	public static String getValue( String token ){
		Base64.Decoder decoder = Base64.getDecoder();
		String decodedTokenString = new String( decoder.decode(token.replace(" ", "+")) );
		String[] results = decodedTokenString.split(",");
		// Only four-field tokens carry a value, so a three-field token from makeToken yields null
		// here.
		if(results == null || results.length != 4) return null;
		long expire_tt = Long.parseLong(results[0]);
		long current_tt = TimeUtils.getTimestamp().getTime();
		if(current_tt > expire_tt) return null;
		return results[2];
	}
	
	public static String getHash( String token ) {
		Base64.Decoder decoder = Base64.getDecoder();
		String decodedTokenString = new String( decoder.decode(token.replace(" ", "+")) );
		String[] results = decodedTokenString.split(",");
		if(results == null || (results.length != 4 && results.length != 3)) return null;
		long expire_tt = Long.parseLong(results[0]);
		long current_tt = TimeUtils.getTimestamp().getTime();
		// The hash is always the last field, at index 2 or 3 depending on length.
		if(results.length == 3) {
			if(current_tt > expire_tt) return null;
			return results[2];
		}
		if (results.length == 4) {
			if(current_tt > expire_tt) return null;
			return results[3]; 
		}
		return null;
	}
	
	
	public static String base64DecodeString(String encString) {
		Base64.Decoder decoder = Base64.getDecoder();
		return new String( decoder.decode(encString.replace(" ", "+")) );
	}
	
	public static int PhoneNumberCounter(String phoneNumber) {
		int s = 0;
		for (int i = 0; i < phoneNumber.length(); i++) {
			// Sums the char codes, so "12" gives 49+50=99.
			s += phoneNumber.charAt(i);
		}
		return s;
	}
	
	public static String MakeVerifyCode(String phoneNumber, String secret, String alg, int digits) {
		// HOTP counter is offset by the sum of the phone number's characters
		String code =  OTPKEY.instance().hotpCode(secret, Utils.algNameToCode(alg), digits, 30 + PhoneNumberCounter(phoneNumber));
		try {
			// Only the SHA-256 form of the raw code is returned, and any hashing failure yields
			// null.
			code = HashUtils.SHA256(code);
		} catch (Exception e) {
			return null;
		}
		return code;
	}
}
