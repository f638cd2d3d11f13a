import com.valmeto.Init;
import com.valmeto.models.Credential;
import com.valmeto.sdk.ConfigurationRequest;
import com.valmeto.sdk.CredentialRequest;
import com.valmeto.sdk.jni.OTPKEY;
import com.valmeto.utils.Base32String;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The library's start: settings, a TOTP credential, and two service calls against the server
 * stand-in (stubs/server), which this example starts on a free port of 127.0.0.1.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		com.sun.net.httpserver.HttpServer standIn = server.StandInServer.start(0);
		System.setProperty("com.valmeto.server", "http://127.0.0.1:" + standIn.getAddress().getPort() + "/OTPKeySVR");
		Init.Initialize();

		Credential totp = new Credential();
		totp.setSecret(Base32String.encode("12345678901234567890".getBytes(StandardCharsets.UTF_8)));
		String code = OTPKEY.instance().totpCode(totp);
		System.out.println("code: " + code);
		System.out.println("uri: " + OTPKEY.instance().genTotpAuthUri(totp, "Example", "user@example.com"));
		System.out.println("verify: " + OTPKEY.instance().totpVerify(totp, code, 1));

		System.out.println("genUUID: " + CredentialRequest.Instance().genUUID("OTPKEY", "example.com", "user@example.com", "device-1", ""));
		HashMap<String, Object> request = new HashMap<>();
		request.put("idx", 1);
		System.out.println("getFactors: " + ConfigurationRequest.Instance().getFactors(request));
		standIn.stop(0);
	}
}
