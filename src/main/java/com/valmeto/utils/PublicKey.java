/*
 * Holds a Diffie-Hellman style exchange on long values: a private exponent _a together with a base
 * _g and a modulus _p. getPubkey publishes "g.p.g^a mod p". sKey raises the third field of the
 * other side's string to _a modulo _p. With g 5, p 23, a 6 and b 15, the public values are 8 and
 * 19, and each side gets 2.
 */
package com.valmeto.utils;

import java.math.BigInteger;
import java.security.SecureRandom;

public class PublicKey {

    private static final SecureRandom RANDOM = new SecureRandom();

    private long _a = 0;
    private long _g = 0;
    private long _p = 0;

    public PublicKey () {
        _a = (long)(RANDOM.nextDouble()*1000000000);
        _g = (long)(Math.random()*1000000000);
        _p = (long)(Math.random()*1000000000);
    }

    public PublicKey(String pubkey) {
        String[] parts = pubkey.split("\\.");
        // Text with other than three dot-separated parts leaves all three fields at 0.
        if (parts.length==3) {
            _a = (long) (RANDOM.nextDouble() * 1000000000);
            _g = Long.parseLong(parts[0]);
            _p = Long.parseLong(parts[1]);
        }
    }

    public String getPubkey() {
        return String.valueOf(_g)+"."+_p+"."+BigInteger.valueOf(_g).modPow(BigInteger.valueOf(_a), BigInteger.valueOf(_p));
    }

    public String sKey(String pubkey) {
        // A null argument uses this object's own public value, so the result is g^(a·a) mod p.
        if (pubkey==null) pubkey = this.getPubkey();
        String[] parts = pubkey.split("\\.");
        if (parts.length==3) {
            return new BigInteger(parts[2]).modPow(BigInteger.valueOf(_a), BigInteger.valueOf(_p)).toString();
        }
        return null;
    }

    /**
     * After this call _p is 0, and BigInteger.modPow throws ArithmeticException for a modulus of
     * zero.
     */
    public void release() {
        _a = 0;
        _g = 0;
        _p = 0;
    }
}
