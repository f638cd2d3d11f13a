package com.valmeto.sdk.jni;

import static org.junit.jupiter.api.Assertions.*;

import com.valmeto.models.Credential;
import com.valmeto.utils.Base32String;

import org.junit.jupiter.api.Test;

public class OTPKEYTest {
    private final OTPKEY otpkey = OTPKEY.instance();

    private static Credential credential(String key, String algorithm, int digits) {
        Credential credential = new Credential();
        credential.setSecret(Base32String.encode(key.getBytes()));
        credential.setAlgorithm(algorithm);
        credential.setDigits(digits);
        return credential;
    }

    @Test
    public void hotpRfc4226Vectors() {
        String[] codes = {"755224", "287082", "359152", "969429", "338314", "254676", "287922", "162583", "399871", "520489"};
        Credential hotp = credential("12345678901234567890", "SHA1", 6);
        for (int counter = 0; counter < codes.length; counter++) {
            hotp.setCounter(counter);
            assertEquals(codes[counter], otpkey.hotpCode(hotp));
        }
        assertTrue(otpkey.hotpVerify(hotp, "520489"));
        assertFalse(otpkey.hotpVerify(hotp, "399871"));
        hotp.setSecret("not base32!");
        assertNull(otpkey.hotpCode(hotp));
    }

    @Test
    public void totpRfc6238Vectors() {
        Credential sha1 = credential("12345678901234567890", "SHA1", 8);
        Credential sha256 = credential("12345678901234567890123456789012", "sha256", 8);
        Credential sha512 = credential("1234567890123456789012345678901234567890123456789012345678901234", "SHA512", 8);
        long[] times = {59L, 1111111109L, 1234567890L, 20000000000L};
        String[][] codes = {{"94287082", "46119246", "90693936"}, {"07081804", "68084774", "25091201"},
                {"89005924", "91819424", "93441116"}, {"65353130", "77737706", "47863826"}};
        for (int i = 0; i < times.length; i++) {
            assertEquals(codes[i][0], otpkey.totpCodeForTime(sha1, times[i]));
            assertEquals(codes[i][1], otpkey.totpCodeForTime(sha256, times[i]));
            assertEquals(codes[i][2], otpkey.totpCodeForTime(sha512, times[i]));
        }
    }

    @Test
    public void totpVerifyWithinTheWindow() {
        Credential totp = credential("12345678901234567890", "SHA256", 8);
        long now = System.currentTimeMillis() / 1000;
        String code = otpkey.totpCode(totp);
        assertTrue(otpkey.totpVerify(totp, code, 1));
        assertFalse(otpkey.totpVerify(totp, code.substring(0, 7) + (code.charAt(7) == '0' ? '1' : '0'), 1));
        String old = otpkey.totpCodeForTime(totp, now - 3 * 30);
        assertFalse(otpkey.totpVerify(totp, old, 1));
        assertTrue(otpkey.totpVerify(totp, old, 4));
    }

    @Test
    public void authUris() {
        Credential credential = credential("12345678901234567890", "SHA1", 6);
        credential.setCounter(5);
        assertEquals("otpauth://hotp/My%20Co:user%40b.io?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&issuer=My%20Co"
                + "&algorithm=SHA1&digits=6&counter=5", otpkey.genHotpAuthUri(credential, "My Co", "user@b.io"));
        assertEquals("otpauth://totp/My%20Co:user%40b.io?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&issuer=My%20Co"
                + "&algorithm=SHA1&digits=6&period=30", otpkey.genTotpAuthUri(credential, "My Co", "user@b.io"));
        assertEquals("otpauth://hotp/O%27Neil:o%27neil%40b.io?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&issuer=O%27Neil"
                + "&algorithm=SHA1&digits=6&counter=5", otpkey.genHotpAuthUri(credential, "O'Neil", "o'neil@b.io"));
    }
}
