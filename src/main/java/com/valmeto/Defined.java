/*
 * Holds the program-wide constants and settings: result codes, OTP defaults, key and certificate
 * sizes and lifetimes, push titles and endpoint URLs. InitDefined runs once and lets JVM system
 * properties replace six of the endpoint strings, then logs each value at info level. WEBSKT,
 * SERVER and AUTHER are built from DOMAIN when the class loads. Changing DOMAIN afterwards does
 * not change them, and a property override replaces the whole string.
 */
package com.valmeto;

public class Defined {
	public static final String OTPKEY_SERVER_VERSION = "1.1.2";

	//
	// !!! Don't Change ERROR and SUCCESS -_-; !!!
	//
	public static final int SUCCESS = 0;
	public static final int ERROR = -1;

	/**
	 * Maps the two result codes to their names; any other value, for example 5, gives "UNKNOWN".
	 */
	public static String ResultString(int result) {
		String rs;
		switch (result) {
		case SUCCESS:
			rs = "SUCCESS";
			break;
		case ERROR:
			rs = "ERROR";
			break;
		default:
			rs = "UNKNOWN";
			break;
		}
		return rs;
	}

	public static boolean wasInitService = false;
	public static boolean wasInitedService = false;

	public static boolean DEBUG = true;
	public static boolean ISLOG = true;
	/**
	 * Init.Initialize applies this level last, so it decides the final log level whatever DEBUG
	 * and ISLOG say.
	 */
	public static int LOGLEVEL = Log.LOG_WAR;

	public static final int DEFAULT_CODE_DIGITS = 8;
	public static final int DEFAULT_CODE_PERIOD = 30;
	public static final int DEFAULT_CODE_WINDOW = 4;
	public static final String DEFAULT_CODE_ALG = "SHA256";

	public static final String DEFAULT_CODE_MSG_SHORT = "Hello {USER}. OTP Code is {OTPCODE} from {SERVICE}";
	public static final String DEFAULT_CODE_MSG_SENT = "An OTP Code has been sent to your {METHOD} {DEST}.";

	public static final int PKEYSIZE = 2048;
	public static final int OTPKEY_algSHA1 = 0;
	public static final int OTPKEY_algSHA256 = 1;
	public static final int OTPKEY_algSHA512 = 2;

	public static final int POST_TIMEOUT = 0;
	public static final int POST_BUFSIZE = 16384;
	public static final int OTPKEY_CA_ROOT_DAYS = 3650;
	public static final int OTPKEY_CA_USER_DAYS = 365;
	public static final int OTPKEY_CA_WARN_DAYS = 30;
	/**
	 * Selects index 1 of the three algorithm codes above, the SHA256 one.
	 */
	public static final int OTPKEY_algSHA = OTPKEY_algSHA256;

	public static final boolean USE_SSLVERIFIERMANAGER = true;

	public static final String PUSHTITLE = "OTPKEY";
	public static final String PUSHSUBTITLE = "Authentication";

	public static String REDISR = "redis://OTPKEY_REDIS:6379";
	public static String DOMAIN = "dev.vendor.example";
	public static String WEBSKT = "wss://" + DOMAIN + "/OTPKeySVR/otpkey/wsock";
	public static String WSDELY = "10";
	public static String PUSHER = "https://push.vendor.example/functions/api";
	public static String SERVER = "https://" + DOMAIN + ":7443/OTPKeySVR";
	public static String AUTHER = "https://" + DOMAIN + "/OTPKeyAPI/otpkey/otpkey.jsp?api=credential";

	public static boolean WASINIT = false;

	public static void InitDefined() {
		// Later calls return at once. Because the flag is set before the properties are read, a
		// property set after the first call is never picked up.
		if (WASINIT) {
			return;
		}
		WASINIT = true;

		String prop;
		if ((prop = System.getProperty("com.valmeto.redisr")) != null) {
			REDISR = prop;
		}

		if ((prop = System.getProperty("com.valmeto.webskt")) != null) {
			WEBSKT = prop;
		}

		if ((prop = System.getProperty("com.valmeto.wsdely")) != null) {
			WSDELY = prop;
		}

		if ((prop = System.getProperty("com.valmeto.pusher")) != null) {
			PUSHER = prop;
		}

		if ((prop = System.getProperty("com.valmeto.server")) != null) {
			SERVER = prop;
		}

		if ((prop = System.getProperty("com.valmeto.auther")) != null) {
			AUTHER = prop;
		}

		// These go through the info-level filter. When called from Init.Initialize, the level has
		// not been set yet, so they print only if logLevel was already raised to info.
		Log.LogOut(Log.LOG_INF, "Defined.REDISR:" + REDISR);
		Log.LogOut(Log.LOG_INF, "Defined.WEBSKT:" + WEBSKT);
		Log.LogOut(Log.LOG_INF, "Defined.WSDELY:" + WSDELY);
		Log.LogOut(Log.LOG_INF, "Defined.PUSHER:" + PUSHER);
		Log.LogOut(Log.LOG_INF, "Defined.SERVER:" + SERVER);
		Log.LogOut(Log.LOG_INF, "Defined.AUTHER:" + AUTHER);
	}
}
