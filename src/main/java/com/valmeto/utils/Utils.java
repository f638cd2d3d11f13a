package com.valmeto.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.Defined;
import com.valmeto.Log;

import java.util.HashMap;
import java.util.Map;

public class Utils {
    public static boolean isEmpty(String str) {
        return (str == null || str.isEmpty());
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * The error object that the models write: {"result":"error","message":e.toString()}.
     */
    public static String makeJsonResult(Exception e) {
        Map<String, Object> map = new HashMap<>();
        map.put("result", "error");
        map.put("message", e.toString());
        return makeJsonStr(map);
    }

    /**
     * Returns null if serialization fails.
     */
    public static String makeJsonStr(Map<String, Object> map) {
        try {
            return new ObjectMapper().writeValueAsString(map);
        } catch (JsonProcessingException e) {
            Log.LogOut(Log.LOG_ERR, e.toString());
            return null;
        }
    }

    /**
     * Any name other than SHA1, SHA256 or SHA512 (in any case) gives Defined.OTPKEY_algSHA.
     */
    public static int algNameToCode(String alg) {
        if ("SHA1".equalsIgnoreCase(alg)) return Defined.OTPKEY_algSHA1;
        if ("SHA256".equalsIgnoreCase(alg)) return Defined.OTPKEY_algSHA256;
        if ("SHA512".equalsIgnoreCase(alg)) return Defined.OTPKEY_algSHA512;
        return Defined.OTPKEY_algSHA;
    }
}
