package com.valmeto.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Base64;

import org.junit.jupiter.api.Test;

public class TokenUtilsTest {
    @Test
    public void validTokenCarriesItsParts() throws Exception {
        long expire = TimeUtils.getTimestamp(0, 1, 0).getTime();
        String token = TokenUtils.makeToken(String.valueOf(expire), "user@b.io", "SHA256", "secret");
        assertTrue(TokenUtils.checkTokenValidate(token));
        assertEquals(expire, TokenUtils.getTimestamp(token));
        assertEquals("user@b.io", TokenUtils.getKey(token));
        assertEquals(TokenUtils.makeHash(String.valueOf(expire), "user@b.io", "SHA256", "secret"), TokenUtils.getHash(token));
        assertNull(TokenUtils.getValue(token));
        // key, alg, value and secret are hashed in that order
        assertEquals(HashUtils.SHA256("abc"), TokenUtils.makeHash("a", "c", "b", ""));
    }

    @Test
    public void expiredAndMalformedTokens() throws Exception {
        String expired = TokenUtils.makeToken(String.valueOf(TimeUtils.getTimestamp(-1).getTime()), "v", "SHA256", "s");
        assertFalse(TokenUtils.checkTokenValidate(expired));
        assertNull(TokenUtils.getKey(expired));
        assertNull(TokenUtils.getHash(expired));

        String malformed = Base64.getEncoder().encodeToString("123,v".getBytes());
        assertFalse(TokenUtils.checkTokenValidate(malformed));
        assertEquals(0L, TokenUtils.getTimestamp(malformed));
        assertNull(TokenUtils.getKey(malformed));
    }

    @Test
    public void timestampsFromNow() {
        long now = System.currentTimeMillis();
        long inAnHour = TimeUtils.getTimestamp(1, 0, 0).getTime();
        assertTrue(Math.abs(inAnHour - now - 3600_000L) < 5_000L);
        assertTrue(Math.abs(TimeUtils.getTimestamp().getTime() - now) < 5_000L);
    }

    @Test
    public void keyExchangeGivesOneSharedKey() {
        PublicKey alice = new PublicKey();
        PublicKey bob = new PublicKey(alice.getPubkey());
        assertEquals(alice.sKey(bob.getPubkey()), bob.sKey(alice.getPubkey()));
        assertNull(alice.sKey("1.2"));
        // a key made from one's own published value is not the public g
        assertNotEquals(alice.getPubkey().split("\\.")[0], alice.sKey(null));
    }

    @Test
    public void emailAddresses() {
        assertTrue(EMailUtils.isValidEmail("first.last+tag@mail.example.com"));
        assertFalse(EMailUtils.isValidEmail("3f2a-uuid"));
        assertFalse(EMailUtils.isValidEmail("user@localhost"));
        assertFalse(EMailUtils.isValidEmail("a b@c.io"));
        assertFalse(EMailUtils.isValidEmail(null));
    }

    @Test
    public void verifyCodeFollowsThePhoneNumber() {
        String secret = Base32String.encode("12345678901234567890".getBytes());
        String code = TokenUtils.MakeVerifyCode("+821012345678", secret, "SHA256", 6);
        assertTrue(code.matches("[0-9a-f]{64}"), code);
        assertEquals(code, TokenUtils.MakeVerifyCode("+821012345678", secret, "SHA256", 6));
        assertNotEquals(code, TokenUtils.MakeVerifyCode("+821012345679", secret, "SHA256", 6));
    }
}
