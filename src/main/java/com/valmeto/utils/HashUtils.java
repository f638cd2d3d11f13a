/*
 * Computes lowercase hex SHA-256 and MD5 digests and Base32 text, and chains them into derived
 * keys. toEtoken treats any 64-character string as already converted; otherwise it applies SHA-256
 * three times, and the result is 64 hex characters. toDatakey and toWaitkey first bring the token
 * into that form and then hash it together with the other arguments.
 */
package com.valmeto.utils;

import com.valmeto.Log;

import java.security.MessageDigest;

public class HashUtils {
    public static String SHA256(String txt) throws Exception {
        StringBuffer sbuf = new StringBuffer();
        MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
        // getBytes() without a charset uses the platform default, so the digest of non-ASCII text
        // depends on that default.
        mDigest.update(txt.getBytes());
        byte[] digest = mDigest.digest();
        for(int i=0;i< digest.length;i++){
            // Adding 0x100 and then dropping the first character keeps a leading zero: the byte
            // 0x0a becomes 0x10a, then "10a", then "0a".
            sbuf.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sbuf.toString();
    }

    public static String MD5(String txt) throws Exception {
        StringBuffer sbuf = new StringBuffer();
        MessageDigest mDigest = MessageDigest.getInstance("MD5");
        mDigest.update(txt.getBytes());
        byte[] digest = mDigest.digest();
        for(int i=0;i< digest.length;i++){
            String hex = Integer.toHexString(digest[i] & 0xff);

            // Pads single-digit values, so 0x0a gives "0a"; the output is 32 hex characters.
            if( hex.length()==1 )
            {
                sbuf.append("0");
            }
            sbuf.append(hex) ;
        }
        return sbuf.toString();
    }

    public static String Base32EncodeString(String text) { return Base32String.encode(text.getBytes()); }

    public static String Base32DecodeString(String encoded) {
        try {
            // The decoded bytes become a String in the platform default charset; a
            // DecodingException makes the method return null.
            return new String(Base32String.decode(encoded));
        } catch (Base32String.DecodingException e) {}
        return null;
    }

    public static boolean isEtoken(String token) {
        // Only the length is checked; the characters themselves are never tested.
        if (token.length()==64) return true;
        return false;
    }

    public static String toEtoken(String token) {
        if (HashUtils.isEtoken(token)) return token;
        try {
            return HashUtils.SHA256(HashUtils.SHA256(HashUtils.SHA256(token)));
        } catch (Exception e1) {
            Log.LogOut(Log.LOG_ERR, e1.toString());
            return null;
        }
    }

    public static String toDatakey(String action, String etoken, String email) {
        String _etoken = etoken;
        if (!HashUtils.isEtoken(_etoken)) _etoken = HashUtils.toEtoken(_etoken);
        try {
            // The parts are joined with no separator, so the argument order decides the key.
            return HashUtils.MD5(action + _etoken + email);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toWaitkey(String pushAuth, String action, String etoken, String email) {
        String _etoken = etoken;
        if (!HashUtils.isEtoken(_etoken)) _etoken = HashUtils.toEtoken(_etoken);
        try {
            // The SHA-256 hex of the joined parts is hashed again with MD5, which gives 32 hex
            // characters.
            return HashUtils.MD5(HashUtils.SHA256(pushAuth + action + _etoken + email));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toCertSecret(String secret) {
        try {
            // Base32-encodes the MD5 hex text rather than the raw digest bytes.
            return Base32EncodeString(HashUtils.MD5(HashUtils.SHA256(secret)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
