/*
 * Turns PEM text into X509Certificate objects using the JDK's X.509 CertificateFactory, and can
 * pick one certificate by position out of text that holds several. It also derives an id by
 * putting the service name and domain from Init.CA_CERT_INFO, the account, the device and the push
 * auth value into a factor map. That map is sent to the shared OTPKEY's native genUUID.
 */
package com.valmeto.utils;

import com.valmeto.Init;
import com.valmeto.models.UUIDFactor;
import com.valmeto.sdk.jni.OTPKEY;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

public class CertUtils {
    /**
     * convert PEM string to X509Certificate object.
     * @param pem
     * @return X509Certificate
     * @throws CertificateException
     * @throws IOException
     */
    public static X509Certificate convertToX509Certificate(String pem) throws CertificateException, IOException {
        // The PEM text is trimmed first, so leading or trailing whitespace does not reach the
        // certificate parser.
        InputStream in = new ByteArrayInputStream(pem.trim().getBytes(StandardCharsets.UTF_8));
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
        return cert;
    }

    /**
     * index counts from zero. The method returns null when the text holds no certificate at that
     * position, or when parsing fails, because the parse exceptions are caught and ignored.
     */
    public static X509Certificate readX509Certificate(String crt, int index) {
        String pem = readCertificatePEM(crt, index);
        X509Certificate cert = null;
        if (pem != null) {
            try {
                cert = convertToX509Certificate(pem);
            } catch (CertificateException | IOException e) { }
        }
        return cert;
    }

    public static String readCertificatePEM(String crt, int index) {
        // Both markers are turned into the same "-----" separator, so splitting on it leaves the
        // base64 bodies and the gaps between them. For
        // "-----BEGIN…-----A-----END…-----\n-----BEGIN…-----B-----END…-----" the pieces are "",
        // "A", "\n", "B", and only A and B count.
        crt = crt.replace("-----BEGIN CERTIFICATE-----", "-----");
        crt = crt.replace("-----END CERTIFICATE-----", "-----");
        // Spaces are removed from the bodies; line breaks stay inside each body, and trim only
        // strips them from the ends.
        crt = crt.replace(" ", "");
        String[] ss = crt.split("-----");
        if (ss.length>0) {
            int idx = 0;
            for (String value : ss) {
                String s = value.trim();
                if (Utils.isNotEmpty(s)) {
                    if (idx == index)
                        return "-----BEGIN CERTIFICATE-----\n"+s+"\n-----END CERTIFICATE-----";
                    ++idx;
                }
            }
            // Reached when index is at or past the number of non-empty bodies, including when
            // index is negative.
            return null;
        }
        return null;
    }

    public static String getUcid(String account, String device, String pushAuth) {
        // Only one leading "~" is removed from each of device and account.
        if (device.startsWith("~")) device = device.substring(1);
        if (account.startsWith("~")) account = account.substring(1);

        Map<String, Object> factors = new HashMap<>();
        // Init.CA_CERT_INFO must already be set before this runs, because the first two factors
        // are read from it.
        factors.put("factor1", Init.CA_CERT_INFO.getSvcname());
        factors.put("factor2", Init.CA_CERT_INFO.getSvcdomain());
        factors.put("factor3", account);
        factors.put("factor4", device);
        factors.put("factor5", pushAuth);
        // The factor map is written out as a JSON string, parsed into a UUIDFactor, and then
        // written out as JSON again for the native call.
        UUIDFactor uuidFactor = UUIDFactor.makeByJsonStr(DataUtils.mapToJstring(factors));
        return OTPKEY.instance().genUUID(uuidFactor.toJsonString());
    }
}
