/*
 * Runs CredentialRequest.requestCredentialMethod for one method, account and token, then reports
 * the outcome to an optional callback. The outcome counts as success only when the outer JSON
 * reply has result "success" and its message field is itself JSON whose result reads "true". Every
 * other case, including a reply that cannot be parsed, goes to onError.
 */
package com.valmeto.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.sdk.CredentialRequest;

import java.io.IOException;
import java.util.Map;

public class RequestCredentialMethodThread implements Runnable {
    private RequestCredentialMethodThreadCallback cb = null;
    private String method = null;
    private String account = null;
    private String token = null;

    public RequestCredentialMethodThread(String method, String account, String token, RequestCredentialMethodThreadCallback cb) {
        this.method = method;
        this.account = account;
        this.token = token;
        this.cb = cb;
    }
    @Override
    public void run() {
        boolean success = false;

        CredentialRequest credentialRequest = CredentialRequest.newInstance();
        String result = credentialRequest.requestCredentialMethod(method, account, token);

        ObjectMapper mapper = new ObjectMapper();
        Map<?, ?> result_map = null;
        try {
            // A reply that is not valid JSON leaves result_map null, which leads to the error
            // path.
            result_map = mapper.readValue(result, Map.class);
        } catch (IOException e) {
            result_map = null;
        }

        Map<String, Object> message_map = null;
        if (result_map != null && "success".equals(result_map.get("result"))) {
            // The message value is a JSON string nested inside the reply, so it is parsed a second
            // time.
            String message = result_map.get("message").toString();
            try {
                message_map = mapper.readValue(message, Map.class);
            } catch (IOException e) {
                message_map = null;
            }
            if (message_map != null && message_map.containsKey("result")) {
                Object message_result = message_map.get("result");
                // toString lets both a JSON boolean true and the string "true" count as success.
                success = "true".equals(message_result.toString());
            }
        }

        // onSuccess gets the raw reply and the parsed inner map; onError gets only the raw reply.
        if (cb != null) {
            if (success) cb.onSuccess(this, result, message_map);
            else cb.onError(this, result);
        }
    }
}
