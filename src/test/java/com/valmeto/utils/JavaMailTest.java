package com.valmeto.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

public class JavaMailTest {
    @Test
    public void deliversOverPlainSmtpOnPort25() throws Exception {
        GreenMail greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
        greenMail.start();
        try {
            // the addresses go into MAIL FROM and RCPT TO as given, so they carry their angle brackets
            JavaMail.sendMail("127.0.0.1", "mail.test", "<sender@mail.test>", "<to@mail.test>", "제목 subject", "body line", false);
            MimeMessage[] messages = greenMail.getReceivedMessages();
            assertEquals(1, messages.length);
            assertEquals("제목 subject", messages[0].getSubject());
            assertEquals("sender@mail.test", messages[0].getFrom()[0].toString());
            assertEquals(1, greenMail.findReceivedMessages(user -> "to@mail.test".equals(user.getEmail()), m -> true).count());
            assertEquals("body line", messages[0].getContent().toString().trim());
        } finally {
            greenMail.stop();
        }
    }

    @Test
    public void peerThatDoesNotGreetWith220() throws Exception {
        try (ServerSocket server = new ServerSocket(25, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread peer = new Thread(() -> {
                try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                    out.write("554 no service here\r\n".getBytes());
                    socket.getInputStream().read();
                } catch (Exception e) {
                }
            });
            peer.start();
            Exception e = assertThrows(Exception.class,
                    () -> JavaMail.sendMail("127.0.0.1", "mail.test", "sender@mail.test", "to@mail.test", "s", "b", false));
            assertFalse(e.getMessage().isEmpty());
            peer.join(10_000);
        }
    }
}
