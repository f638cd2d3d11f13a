/*
 * Receives the result of SendMailThread.run; the thread argument is the sender object.
 */
package com.valmeto.utils;

public interface SendMailThreadCallback {
    public void onSuccess(Object thread);
    public void onError(Object thread);
}
