package com.valmeto.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SendMailThreadTest {
    @TempDir
    static Path dir;
    static GreenMail greenMail;

    @BeforeAll
    static void start() throws Exception {
        // GreenMail gets a self-signed certificate for 127.0.0.1, which this test JVM alone trusts
        Path file = dir.resolve("greenmail.p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "greenmail", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-keystore", file.toString(), "-storepass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        System.setProperty("greenmail.tls.keystore.file", file.toString());
        System.setProperty("greenmail.tls.keystore.password", "changeit");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(context);

        greenMail = new GreenMail(new ServerSetup[] {ServerSetupTest.SMTP.dynamicPort(), ServerSetupTest.SMTPS.dynamicPort()})
                .withConfiguration(GreenMailConfiguration.aConfig().withUser("sender@mail.test", "sender@mail.test", "pw"));
        greenMail.start();
    }

    @AfterAll
    static void stop() {
        greenMail.stop();
    }

    @BeforeEach
    void purge() throws Exception {
        greenMail.purgeEmailFromAllMailboxes();
    }

    /** Runs the thread; true when onSuccess was called, false for onError. */
    static boolean send(String auth, int port, String password) throws Exception {
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        new Thread(new SendMailThread(auth, "127.0.0.1", port, "sender@mail.test", password, "보내는 사람", "reply@mail.test",
                "to@mail.test", "제목 subject", "본문 body", new SendMailThreadCallback() {
                    public void onSuccess(Object thread) {
                        done.complete(true);
                    }

                    public void onError(Object thread) {
                        done.complete(false);
                    }
                })).start();
        return done.get(60, TimeUnit.SECONDS);
    }

    static void assertDelivered() throws Exception {
        MimeMessage[] messages = greenMail.getReceivedMessages();
        assertEquals(1, messages.length);
        MimeMessage message = messages[0];
        assertEquals("제목 subject", message.getSubject());
        assertEquals("본문 body", message.getContent().toString().trim());
        InternetAddress from = (InternetAddress) message.getFrom()[0];
        assertEquals("sender@mail.test", from.getAddress());
        assertEquals("보내는 사람", from.getPersonal());
        assertEquals("reply@mail.test", ((InternetAddress) message.getReplyTo()[0]).getAddress());
        assertEquals("to@mail.test", ((InternetAddress) message.getAllRecipients()[0]).getAddress());
    }

    @Test
    public void sslDelivers() throws Exception {
        assertTrue(send("ssl", greenMail.getSmtps().getPort(), "pw"));
        assertDelivered();
    }

    @Test
    public void tlsDelivers() throws Exception {
        assertTrue(send("tls", greenMail.getSmtp().getPort(), "pw"));
        assertDelivered();
    }

    @Test
    public void closedPortRefusedLoginOrOtherAuthFail() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertFalse(send("ssl", closed, "pw"));
        assertFalse(send("tls", greenMail.getSmtp().getPort(), "wrong"));
        assertFalse(send("plain", greenMail.getSmtp().getPort(), "pw"));
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
