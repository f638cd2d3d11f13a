/*
 * Holds all the settings for one email and sends it through EMailUtils, choosing the TLS or the
 * SSL method by the auth value. run() sends and then reports to the optional callback, so the
 * object can be handed to a thread, while send() can be called directly to get the result at once.
 */
package com.valmeto.utils;

public class SendMailThread implements Runnable {
    private SendMailThreadCallback cb = null;
    private String auth = null;
    private String host = null;
    private int port = 0;
    private String from = null;
    private String password = null;
    private String name = null;
    private String reply = null;
    private String to = null;
    private String subject = null;
    private String body = null;

    public SendMailThread(String auth, String host, int port, String from, String password, String name, String reply, String to, String subject, String body, SendMailThreadCallback cb) {
        this.auth = auth;
        this.host = host;
        this.port = port;
        this.from = from;
        this.password = password;
        this.name = name;
        this.reply = reply;
        this.to = to;
        this.subject = subject;
        this.body = body;
        this.cb = cb;
    }

    public boolean send() {
        boolean success = false;
        // The match is case-sensitive: any value other than "tls" or "ssl", null included, sends
        // nothing and returns false.
        if ("tls".equals(auth)) {
            success = EMailUtils.send_with_tls(host, port, from, password, name, reply, to, subject, body);
        } else if ("ssl".equals(auth)) {
            success = EMailUtils.send_with_ssl(host, port, from, password, name, reply, to, subject, body);
        }
        return success;
    }

    @Override
    public void run() {
        boolean success = this.send();
        if (cb != null) {
            // The callback only learns whether sending succeeded; no error detail is passed.
            if (success) cb.onSuccess(this);
            else cb.onError(this);
        }
    }
}
