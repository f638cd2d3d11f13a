package com.valmeto.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.valmeto.models.Cert;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CertUtilsTest {
    @TempDir
    static Path dir;
    static String root;
    static String leaf;

    static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 5];
        command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        System.arraycopy(new String[] {"-keystore", dir.resolve("ks.p12").toString(), "-storepass", "changeit"}, 0, command, args.length + 1, 4);
        Process process = new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start();
        assertEquals(0, process.waitFor());
    }

    /** A two-certificate chain made with keytool: Leaf signed by Root. */
    @BeforeAll
    static void makeChain() throws Exception {
        keytool("-genkeypair", "-alias", "root", "-keyalg", "RSA", "-dname", "CN=Root", "-ext", "bc:c");
        keytool("-genkeypair", "-alias", "leaf", "-keyalg", "RSA", "-dname", "CN=Leaf");
        keytool("-certreq", "-alias", "leaf", "-file", "leaf.csr");
        keytool("-gencert", "-alias", "root", "-infile", "leaf.csr", "-outfile", "leaf.pem", "-rfc");
        keytool("-exportcert", "-alias", "root", "-file", "root.pem", "-rfc");
        root = Files.readString(dir.resolve("root.pem"));
        leaf = Files.readString(dir.resolve("leaf.pem"));
    }

    @Test
    public void nthCertificateOfAChain() throws Exception {
        String chain = leaf + "\n" + root;
        assertEquals("CN=Leaf", CertUtils.readX509Certificate(chain, 0).getSubjectX500Principal().getName());
        X509Certificate second = CertUtils.readX509Certificate(chain, 1);
        assertEquals("CN=Root", second.getSubjectX500Principal().getName());
        assertEquals(CertUtils.convertToX509Certificate(root), second);
        assertNull(CertUtils.readCertificatePEM(chain, 2));
        assertNull(CertUtils.readX509Certificate("-----BEGIN CERTIFICATE-----\nAAAA\n-----END CERTIFICATE-----", 0));
    }

    @Test
    public void certFromPem() throws Exception {
        X509Certificate rootCert = CertUtils.convertToX509Certificate(root);
        String pub = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(rootCert.getPublicKey().getEncoded())
                + "\n-----END PUBLIC KEY-----\n";
        Cert cert = new Cert();
        cert.setCrt("\n  " + leaf);
        cert.setPub(pub);
        assertEquals("CN=Root", cert.x509Certificate().getIssuerX500Principal().getName());
        assertEquals(rootCert.getPublicKey(), cert.publicKey());
        assertTrue(cert.isPKCS8());
        assertFalse(cert.isPKCS1() || cert.isEncrypted());

        cert.setPub("-----BEGIN RSA PUBLIC KEY-----\nAAAA\n-----END RSA PUBLIC KEY-----");
        assertTrue(cert.isPKCS1());
        assertNull(cert.publicKey());
        cert.setPri("-----BEGIN ENCRYPTED PRIVATE KEY-----\nAAAA\n-----END ENCRYPTED PRIVATE KEY-----");
        assertTrue(cert.isEncrypted() && cert.isPKCS8());

        Cert read = Cert.makeByJsonStr("{\"idx\":1,\"uuid\":\"u\",\"crt\":" + new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(leaf) + "}");
        assertFalse(read.isError());
        assertEquals("CN=Leaf", read.x509Certificate().getSubjectX500Principal().getName());
        assertTrue(Cert.makeByJsonStr("{\"idx\":").isError());
    }

    @Test
    public void ucidFromAccountDeviceAndPushKey() {
        String ucid = CertUtils.getUcid("user@b.io", "device-1", "push");
        assertTrue(ucid.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"), ucid);
        assertEquals(ucid, CertUtils.getUcid("~user@b.io", "~device-1", "push"));
        assertNotEquals(ucid, CertUtils.getUcid("user@b.io", "device-2", "push"));
        assertNotEquals(ucid, CertUtils.getUcid("user@b.io", "device-1", "push2"));
        assertNotEquals(ucid, CertUtils.getUcid("device-1", "user@b.io", "push"));
    }
}
