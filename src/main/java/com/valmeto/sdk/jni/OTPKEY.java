/*
 * Wraps a native library named "otpkey", loaded once when the class is first initialised, that
 * generates and verifies HOTP and TOTP codes, builds otpauth URIs, handles keys, certificates,
 * encryption and signing, and makes HTTP requests. If loading fails, the error is caught and only
 * printed, so the class still loads but calling any native method then throws
 * UnsatisfiedLinkError. The Java overloads that take a Credential read its secret, digits, counter
 * or period and algorithm name, turn the name into an int code through Utils.algNameToCode, and
 * forward everything to the native method of the same name. Callers share one lazily created
 * object through instance(); newInstance() returns a separate one.
 */
package com.valmeto.sdk.jni;

import com.valmeto.models.Credential;
import com.valmeto.utils.Utils;

public class OTPKEY {
    /**
     * Lazily created shared object returned by instance(); it stays null until the first call to
     * instance().
     */
    private static OTPKEY otpkey = null;
    static { 
        // The catch covers UnsatisfiedLinkError as well as Exception, so a missing library does
        // not make class initialisation fail.
        try {
            System.loadLibrary("otpkey");
        } catch (Exception | UnsatisfiedLinkError e) {
            // The printed message includes the JVM's library search path, which is where
            // System.loadLibrary looked for the library.
            String libPath = System.getProperty("java.library.path");
            System.out.println("Cannot load otpkey library. Please check otpkey library from the "
                                    +"java.library.path:"+libPath);
        }
    }

    public native String jniVersion();
    public native String otpVersion();
    public native String genUUID(String uuid_factors);
    public native String genSecret();
    public native String genHotpAuthUri(String otpauth_metadata_json);
    public native String hotpCode(String hotp_secret, int algorithm, int digits, long counter);
    public native boolean hotpVerify(String hotp_secret, int algorithm, int digits, long counter, String hotpcode);   
    public native String genTotpAuthUri(String otpauth_metadata_json);
    public native String totpCode(String hotp_secret, int algorithm, int digits, int period);
    public native String totpCodeForTime(String hotp_secret, int algorithm, int digits, int period, long for_time);
    public native boolean totpVerify(String totp_secret, int algorithm, int digits, int period, String totpcode, int valid_window);
    /**
     * Both HTTP methods return the raw response bytes; the two timeout values go to the native
     * side unchanged.
     */
    public native byte[] httpPost(String url, byte[] post_data, String mime_type, int read_timeout, int connect_timeout);
    public native byte[] httpGet(String url, int read_timeout, int connect_timeout);

    // A value for the single-quoted metadata JSON, with its backslashes and quotes escaped
    private static String escape(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of
        // each quote is not doubled a second time; for example O'Neil becomes O\'Neil.
        // String.valueOf turns a null value into the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Builds single-quoted JSON in which only issuer and account pass through escape, while secret
     * and algorithm are put inside quotes as they are. Digits and counter are written as bare
     * numbers; for example digits 6 and counter 0 give 'digits':6,'counter':0.
     */
    public String genHotpAuthUri(Credential hotp, String issuer, String account) {
        String OTP_AUTH_META_JSON = 
                "{'issuer':'"+escape(issuer)+"','account':'"+escape(account)+"','secret':'"+hotp.getSecret()
                            +"','digits':"+hotp.getDigits()+",'counter':"+hotp.getCounter()+",'algorithm':'"+hotp.getAlgorithm()+"'}";
        return genHotpAuthUri(OTP_AUTH_META_JSON);
    }
    public String hotpCode(Credential hotp) {
        // The counter is read from the credential as it is stored, so the code depends on the
        // credential's current counter value.
        return hotpCode(hotp.getSecret(), Utils.algNameToCode(hotp.getAlgorithm()), hotp.getDigits(), hotp.getCounter());
    }
    public boolean hotpVerify(Credential hotp, String OTPCODE) {
        // The code is checked against the credential's stored counter only; no other counter value
        // is passed to the native side.
        return hotpVerify(hotp.getSecret(), Utils.algNameToCode(hotp.getAlgorithm()), hotp.getDigits(), hotp.getCounter(), OTPCODE);
    }

    /**
     * Same JSON layout as the HOTP version, except that 'period' takes the place of 'counter'.
     */
    public String genTotpAuthUri(Credential totp, String issuer, String account) {
        String OTP_AUTH_META_JSON = 
                "{'issuer':'"+escape(issuer)+"','account':'"+escape(account)+"','secret':'"+totp.getSecret()
                            +"','digits':"+totp.getDigits()+",'period':"+totp.getPeriod()+",'algorithm':'"+totp.getAlgorithm()+"'}";
        return genTotpAuthUri(OTP_AUTH_META_JSON);
    }
    public String totpCode(Credential totp) {
        // Secret, algorithm code, digits and period are all taken from the credential; the time
        // the code is computed for is left to the native side.
        return totpCode(totp.getSecret(), Utils.algNameToCode(totp.getAlgorithm()), totp.getDigits(), totp.getPeriod());
    }
    public String totpCodeForTime(Credential totp, long FOR_TIME) {
        // FOR_TIME is handed to the native method unchanged, with no conversion of units.
        return totpCodeForTime(totp.getSecret(), Utils.algNameToCode(totp.getAlgorithm()), totp.getDigits(), totp.getPeriod(), FOR_TIME);
    }
    public boolean totpVerify(Credential totp, String OTPCODE, int valid_window) {
        // valid_window is passed through unchanged, so its meaning is whatever the native
        // totpVerify gives it.
        return totpVerify(totp.getSecret(), Utils.algNameToCode(totp.getAlgorithm()), totp.getDigits(), totp.getPeriod(), OTPCODE, valid_window);
    }

    /**
     * The init settings arrive as JSON encoded in a byte array, not as a String.
     */
    public native int initCore(byte[] otpkey_init_json);
    public native int genSystemUUID(byte[] system_uuid, String system_root_path, String system_template_path);
    public native int genKeyPairPEM(byte[] private_key_pem, byte[] public_key_pem, int private_key_algorithm, int key_len, String key_password);
    public native int genRootCertPEM(byte[] root_cert_pem, String country, String OrganizationName, String OrganizationUnitName, String CommonName, int valid_day, long random_int, String signature_private_key_pem);
    public native int genCertPEM(byte[] user_cert_pem, String country, String OrganizationName, String OrganizationUnitName, int valid_day, String issuer_password);
    public native int genCertReqPEM(byte[] cert_req_pem, String country, String state, String locality, String organization, String organization_unit, String common_name, String email_address, String challenge_password);
    
    /**
     * These methods fill a byte array that the caller allocates and report the output length
     * through a one-element int array, because Java passes an int by value and the native side
     * could not hand the length back through a plain int.
     */
    public native int dataEncryptPrivateKey(byte[] data, int data_len, byte[] encrypted_data, int[] encrypted_len, String private_key_pem, String key_password);
    public native int dataEncryptPublicKey(byte[] data, int data_len, byte[] encrypted_data, int[] encrypted_len, String public_key_pem);
    public native int dataEncryptCert(byte[] data, int data_len, byte[] encrypted_data, int[] encrypted_len, String cert_pem);
    public native int dataDecryptPrivateKey(byte[] encrypted_data, int encrypted_len, byte[] decrypted_data, int[] decrypted_len, String private_key_pem, String key_password);
    public native int dataDecryptPublicKey(byte[] encrypted_data, int encrypted_len, byte[] decrypted_data, int[] decrypted_len, String public_key_pem);
    public native int dataDecryptCert(byte[] encrypted_data, int encrypted_len, byte[] decrypted_data, int[] decrypted_len, String cert_pem);

    /**
     * The Hybrid variants take the same arguments in the same order as the plain encrypt and
     * decrypt methods above.
     */
    public native int dataEncryptPrivateKeyHybrid(byte[] data, int data_len, byte[] encrypted_data, int[] encrypted_len, String private_key_pem, String key_password);
    public native int dataEncryptPublicKeyHybrid(byte[] data, int data_len, byte[] encrypted_data, int[] encrypted_len, String public_key_pem);
    public native int dataEncryptCertHybrid(byte[] data, int data_len, byte[] encrypted_data, int[] encrypted_len, String cert_pem);
    public native int dataDecryptPrivateKeyHybrid(byte[] hybrid_encrypted_data, int encrypted_len, byte[] decrypted_data, int[] decrypted_len, String private_key_pem, String key_password);
    public native int dataDecryptPublicKeyHybrid(byte[] hybrid_encrypted_data, int encrypted_len, byte[] decrypted_data, int[] decrypted_len, String public_key_pem);
    public native int dataDecryptCertHybrid(byte[] hybrid_encrypted_data, int encrypted_len, byte[] decrypted_data, int[] decrypted_len, String cert_pem);

    /**
     * Signing reports the signature length through int[], while the two verify methods take
     * signed_len as a plain int because it is only an input; all three take the same
     * hash_algorithm code.
     */
    public native int dataSignPrivateKey(byte[] data, int data_len, byte[] signed_data, int[] signed_len, String private_key_pem, String key_password, int hash_algorithm);
    public native int dataVerifyPublicKey(byte[] data, int data_len, byte[] signed_data, int signed_len, String public_key_pem, int hash_algorithm);
    public native int dataVerifyCert(byte[] data, int data_len, byte[] signed_data, int signed_len, String cert_pem, int hash_algorithm);

    /**
     * setCryptoKey and releaseCryptoKey take no handle, and no Java field stores the key, so the
     * key set here is kept on the native side.
     */
    public native int setCryptoKey(byte[] key, int keyTypeOrKeyLen);
    public native int releaseCryptoKey();
    public native int encryptB64(byte[] data, int dataLen, byte[] encryptedB64, int[] encryptedB64Len, int encoding, String key, String iv, int keyLen);
    public native int decryptB64(byte[] encryptedB64, int encryptedLen, byte[] decrypted, int[] decryptedLen, int encoding, String key, String iv);

    public native int getSharedKey(byte[] shared_key, int[] shared_key_len);
    public native int setSharedKey(byte[] shared_key, int shared_key_len);

    public native int abcTest(byte[] outData, byte[] key_iv, byte[] Tag);

    /**
     * Creates the shared object on the first call and returns that same object on every later
     * call.
     */
    public static OTPKEY instance() {
        if (otpkey==null) otpkey = new OTPKEY();
        return otpkey;
    }
    /**
     * Returns a new object each time and leaves the shared one from instance() untouched.
     */
    public static OTPKEY newInstance() {
        return new OTPKEY();
    }
}
