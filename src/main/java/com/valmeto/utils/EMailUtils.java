package com.valmeto.utils;

import com.valmeto.Log;

import java.util.Properties;
import java.util.regex.Pattern;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

public class EMailUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+%-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * SMTP AUTH with STARTTLS.
     */
    public static boolean send_with_tls(String host, int port, String from, String password, String name, String reply, String to, String subject, String body) {
        Properties props = new Properties();
        props.put("mail.smtp.starttls.enable", "true");
        return send("smtp", props, host, port, from, password, name, reply, to, subject, body);
    }

    /**
     * SMTP AUTH over SSL (SMTPS).
     */
    public static boolean send_with_ssl(String host, int port, String from, String password, String name, String reply, String to, String subject, String body) {
        return send("smtps", new Properties(), host, port, from, password, name, reply, to, subject, body);
    }

    private static boolean send(String protocol, Properties props, String host, int port, String from, String password, String name, String reply, String to, String subject, String body) {
        props.put("mail." + protocol + ".host", host);
        props.put("mail." + protocol + ".port", String.valueOf(port));
        props.put("mail." + protocol + ".auth", "true");
        try {
            Session session = Session.getInstance(props);
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(from, name, "UTF-8"));
            message.setReplyTo(InternetAddress.parse(reply));
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            message.setSubject(subject, "UTF-8");
            message.setText(body, "UTF-8");
            Transport transport = session.getTransport(protocol);
            try {
                transport.connect(host, port, from, password);
                transport.sendMessage(message, message.getAllRecipients());
            } finally {
                transport.close();
            }
            return true;
        } catch (Exception e) {
            Log.LogOut(Log.LOG_ERR, e.toString());
            return false;
        }
    }
}
