/*
 * Receives the outcome of RequestCredentialMethodThread, which passes itself as the thread
 * argument.
 */
package com.valmeto.utils;

public interface RequestCredentialMethodThreadCallback {
    public void onSuccess(Object thread, String result, Object messageMap);
    public void onError(Object thread, String result);
}
