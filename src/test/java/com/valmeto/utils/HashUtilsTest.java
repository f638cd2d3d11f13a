package com.valmeto.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class HashUtilsTest {
    @Test
    public void knownDigests() throws Exception {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", HashUtils.SHA256("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", DataUtils.sha256("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.MD5("abc"));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", HashUtils.MD5("a"));
    }

    @Test
    public void base32Rfc4648Vectors() throws Exception {
        String[][] vectors = {{"", ""}, {"f", "MY======"}, {"fo", "MZXQ===="}, {"foo", "MZXW6==="},
                {"foob", "MZXW6YQ="}, {"fooba", "MZXW6YTB"}, {"foobar", "MZXW6YTBOI======"}};
        for (String[] v : vectors) {
            assertEquals(v[1], HashUtils.Base32EncodeString(v[0]));
            assertEquals(v[0], HashUtils.Base32DecodeString(v[1]));
        }
        assertEquals("foobar", new String(Base32String.decode("mzxw6ytboi")));
        assertThrows(Base32String.DecodingException.class, () -> Base32String.decode("MZ1W"));
        assertNull(HashUtils.Base32DecodeString("MZ XW"));
    }

    @Test
    public void derivedKeys() throws Exception {
        String etoken = HashUtils.toEtoken("token");
        assertEquals(HashUtils.SHA256(HashUtils.SHA256(HashUtils.SHA256("token"))), etoken);
        assertTrue(HashUtils.isEtoken(etoken));
        assertEquals(etoken, HashUtils.toEtoken(etoken));

        assertEquals(HashUtils.MD5("login" + etoken + "a@b.io"), HashUtils.toDatakey("login", "token", "a@b.io"));
        assertEquals(HashUtils.toDatakey("login", etoken, "a@b.io"), HashUtils.toDatakey("login", "token", "a@b.io"));
        assertEquals(HashUtils.MD5(HashUtils.SHA256("push" + "login" + etoken + "a@b.io")), HashUtils.toWaitkey("push", "login", "token", "a@b.io"));
        String certSecret = HashUtils.toCertSecret("secret");
        assertEquals(HashUtils.MD5(HashUtils.SHA256("secret")), HashUtils.Base32DecodeString(certSecret));
    }
}
