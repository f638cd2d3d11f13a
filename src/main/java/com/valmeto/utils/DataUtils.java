package com.valmeto.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class DataUtils {
    public static String mapToJstring(Map<String, Object> map) {
        return Utils.makeJsonStr(map);
    }

    /**
     * Lowercase hex SHA-256 of the UTF-8 text.
     */
    public static String sha256(String txt) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(txt.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
