/*
 * Sends each credential-service command as an HTTP POST to hostURL plus "/" and the command name.
 * Each public method packs its arguments into a HashMap. The map overload of sendReq serializes
 * that map with Jackson and passes the text to the string overload. The string overload posts it
 * through OTPKEY and decodes the UTF-8 reply, and the map overload then checks that the reply
 * parses as a JSON object of strings. A serialization, decoding or parse failure is answered with
 * Utils.makeJsonResult(e) instead of the reply. hostURL is the only state kept between calls, and
 * the Instance() singleton shares it with every caller.
 */
package com.valmeto.sdk;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.Defined;
import com.valmeto.Log;
import com.valmeto.sdk.jni.OTPKEY;
import com.valmeto.utils.EMailUtils;
import com.valmeto.utils.Utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CredentialRequest
{
	/**
	 * These initial values hold only until the constructor runs, because its setHost call replaces
	 * both fields.
	 */
	private String host	  = Defined.SERVER;
	private String hostURL = host + "/credential";

	/**
	 * setHost runs first because it rebuilds hostURL from host; a non-null url is applied
	 * afterwards so an explicit URL wins. For example, host "h" with url null gives
	 * "h/credential".
	 */
	public CredentialRequest(String host, String url)
	{
		setHost(host);
		if (url != null) setHostURL(url);
	}
	
	/**
	 * Changing the host also resets hostURL to host + "/credential", dropping any URL set earlier
	 * through setHostURL.
	 */
	public void setHost(String host)    { this.host = host; this.hostURL = this.host + "/credential"; }
	/**
	 * The URL is used as given and each request appends "/" and the command, so a URL ending in a
	 * slash yields a double slash, e.g. "x/" becomes "x//genUUID".
	 */
	public void setHostURL(String url)  { this.hostURL = url; }

	public String getHost() { return host; }
	public String getHostURL() { return hostURL; }
	
	/**
	 * Returns the reply to a POST of jsonStr, decoded as UTF-8. A null or empty body skips the
	 * POST, leaving respData null; the String constructor then throws and the catch returns
	 * Utils.makeJsonResult(e), the same path as a decode failure.
	 */
	private String sendReq(String cmd, String jsonStr)
	{
		Log.LogOut(Log.LOG_DBG, "sendReq cmd:" + hostURL+"/"+cmd);
		// the body may carry secrets, codes and tokens, so only its size is logged
		Log.LogOut(Log.LOG_DBG, "sendReq jsonStr length:" + (jsonStr == null ? 0 : jsonStr.length()));
		
		byte[] postData = null;
		byte[] respData = null;
		
		if (jsonStr != null && jsonStr.length() > 0)
		{
			// The body is encoded as UTF-8, the charset the response is decoded with.
			postData = jsonStr.getBytes(StandardCharsets.UTF_8);
			// The target is hostURL, a slash and cmd, e.g. host "h" and cmd "genUUID" give
			// "h/credential/genUUID".
			respData = OTPKEY.instance().httpPost(hostURL + "/" + cmd, postData, null, Defined.POST_BUFSIZE, Defined.POST_TIMEOUT);
		}
		
		String resp = null;
		
		try {
			resp = new String(respData, "UTF-8");
		} catch (Exception e) {
			Log.LogOut(Log.LOG_ERR, e.toString());
			resp = Utils.makeJsonResult(e);
		}
		
		return resp;
	}
	
	/**
	 * A fresh ObjectMapper serializes the map, so a key holding null goes out as JSON null while a
	 * key never put is absent, and HashMap fixes no key order. The reply is read into
	 * Map<String,String> only as a check and the parsed value is discarded. If that parse fails
	 * the caller gets Utils.makeJsonResult(e); otherwise the reply text is returned unchanged.
	 */
	private String sendReq(String cmd, Map<String, Object> map)
	{
		ObjectMapper mapper = new ObjectMapper();
		String jsonString = null;

		try
		{
			jsonString = mapper.writeValueAsString(map);
		}
		catch (Exception e)
		{
			Log.LogOut(Log.LOG_ERR, e.toString());
			return Utils.makeJsonResult(e);
		}

		Log.LogOut(Log.LOG_DBG, ">>>>> cmd:"+cmd);
		Log.LogOut(Log.LOG_DBG, ">>>>> jsonString length:"+jsonString.length());
		
		String jsonResp = sendReq(cmd, jsonString);

		try
		{
			mapper.readValue(jsonResp, new TypeReference<Map<String,String>>(){});
		}
		catch (IOException e)
		{
			Log.LogOut(Log.LOG_ERR, e.toString());
			return Utils.makeJsonResult(e);
		}
		return jsonResp;
	}
	
	/**
	 * All five factors are always put, so a null factor is sent as JSON null, e.g.
	 * {"factor1":"a","factor2":null,...}.
	 */
	public String genUUID(String factor1, String factor2, String factor3, String factor4, String factor5)
	{
		Map<String, Object> map = new HashMap<String,Object>();
		
		map.put("factor1", factor1);
		map.put("factor2", factor2);
		map.put("factor3", factor3);
		map.put("factor4", factor4);
		map.put("factor5", factor5);
		
		return sendReq("genUUID", map);
	}

	/**
	 * The body has the same shape as genUUID's; only the command name differs.
	 */
	public String genUCID(String factor1, String factor2, String factor3, String factor4, String factor5)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("factor1", factor1);
		map.put("factor2", factor2);
		map.put("factor3", factor3);
		map.put("factor4", factor4);
		map.put("factor5", factor5);
		
		return sendReq("genUCID",  map);
	}

	/**
	 * The factors are nested one level down, giving a body like
	 * {"factor":{"factor1":...,"factor5":...},"uuid":...}. The reply must still pass the flat
	 * Map<String,String> check in sendReq.
	 */
	public String checkUUID(String factor1, String factor2, String factor3, String factor4, String factor5, String uuid)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> factor = new HashMap<String, Object>();
		
		factor.put("factor1", factor1);
		factor.put("factor2", factor2);
		factor.put("factor3", factor3);
		factor.put("factor4", factor4);
		factor.put("factor5", factor5);

		map.put("factor", factor);
		map.put("uuid", uuid);
		
		return sendReq("checkUUID", map);
	}

	/**
	 * An empty map serializes to "{}", which is not empty text, so the POST is still sent.
	 */
	public String genSecret()
	{
		Map<String, Object> map = new HashMap<String,Object>();

		return sendReq("genSecret", map);
	}

	// 사용자 상태와 사용자가 가진 인증서의 상태 조회
	public String queryCredential(String uuid, String name, String email, String smsno, String token, String pubkey)
	{
	
		// Only non-null arguments become keys. The shorter overloads below pass null for the rest,
		// so each sends just the fields it takes, e.g. queryCredential("u") posts {"uuid":"u"}.
		Map<String, Object> map = new HashMap<String, Object>();

		if (uuid != null)   map.put("uuid", uuid);
		if (name != null)   map.put("name", name);
		if (email != null)  map.put("email", email);
		if (smsno != null)  map.put("smsno", smsno);
		if (token != null)  map.put("token", token);
		if (pubkey != null)	map.put("pubkey", pubkey);
		
		return sendReq("queryCredential",  map);
	
	}

	public String queryCredential(String uuid, String name, String email, String smsno, String token)
	{
	
		return queryCredential(uuid, name, email, smsno, token, null);
	
	}

	public String queryCredential(String uuid, String name, String email, String smsno)
	{
	
		return queryCredential(uuid, name, email, smsno, null, null);
	
	}

	/**
	 * Sends uuid and pubkey only; name, email, smsno and token are left out of the body.
	 */
	public String queryCredential(String uuid, String pubkey)
	{
	
		return queryCredential(uuid, null, null, null, null, pubkey);
	
	}

	public String queryCredential(String uuid)
	{
	
		return queryCredential(uuid, null, null, null, null, null);
	
	}
	
	/**
	 * Null arguments are left out rather than sent as JSON null; with all three null the body is
	 * "{}".
	 */
	public String requestCredentialMethod(String method, String email, String token)
	{
		Map<String, Object> map = new HashMap<String, Object>();

		if (method != null) map.put("method", method);
		if (email != null)  map.put("email", email);
		if (token != null)  map.put("token", token);
		
		return sendReq("requestCredentialMethod", map);
	}

	/**
	 * Applies the same omit-when-null rule as queryCredential, with no token field.
	 */
	public String credentialSession(String uuid, String name, String email, String smsno, String pubkey)
	{
		Map<String, Object> map = new HashMap<String, Object>();

		if (uuid != null)   map.put("uuid", uuid);
		if (name != null)   map.put("name", name);
		if (email != null)  map.put("email", email);
		if (smsno != null)  map.put("smsno", smsno);
		if (pubkey != null)	map.put("pubkey", pubkey);
		
		return sendReq("credentialSession", map);
	}
		
	public String addCredential(String factor1, String factor2, String factor3, String factor4, String factor5, Object options)
	{
	
		Map<String, Object> factor_map = new HashMap<String, Object>();
		
		factor_map.put("factor1", factor1);
		factor_map.put("factor2", factor2);
		factor_map.put("factor3", factor3);
		factor_map.put("factor4", factor4);
		factor_map.put("factor5", factor5);
		// options sits beside the factors at the top level rather than nested under its own key.
		if (options != null) factor_map.put("options", options);
		
		// This body is built by Utils.makeJsonStr and passed as a String, so it goes to the string
		// overload of sendReq. The reply is therefore returned without the Map<String,String>
		// parse check that the other commands get.
		return sendReq("addCredential",  Utils.makeJsonStr(factor_map));
	
	}
	
	/**
	 * The caller's map is serialized as given, so its keys and null values alone decide the body.
	 */
	public String updCredential(Map<String, Object> map)
	{
		return sendReq("updCredential", map);
	}

	/**
	 * Each update command from here through updAlgorithm sends uuid plus one named field, and a
	 * null value is still sent, as JSON null.
	 */
	public String updState(String uuid, String state)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uuid", uuid);
		map.put("state", state);
		
		return sendReq("updState",  map);
	}

	public String updElimit(String uuid, int elimit)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uuid", uuid);
		// The int is boxed into an Integer and serializes as a JSON number, e.g.
		// {"uuid":"u","elimit":5}.
		map.put("elimit", elimit);
		
		return sendReq("updElimit",  map);
	}

	public String updEcount(String uuid, int ecount)
	{
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("uuid", uuid);
		map.put("ecount", ecount);
		
		return sendReq("updEcount",  map);
	}

	public String updName(String uuid, String name)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uuid", uuid);
		map.put("name", name);
		
		return sendReq("updName",  map);
	}

	public String updEmail(String uuid, String email)
	{
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("uuid", uuid);
		map.put("email", email);
		
		return sendReq("updEmail",  map);
	}

	public String updSmsno(String uuid, String smsno)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uuid", uuid);
		map.put("smsno", smsno);
		
		return sendReq("updSmsno",  map);
	}

	public String updDevice(String uuid, String device)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uuid", uuid);
		map.put("device", device);
		
		return sendReq("updDevice",  map);
	}

	public String updType(String uuid, String type)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uuid", uuid);
		map.put("type", type);
		
		return sendReq("updType",  map);		
	}

	public String updSecret(String uuid, String secret)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uuid", uuid);
		map.put("secret", secret);
		
		return sendReq("updSecret",  map);		
	}

	public String updDigits(String uuid, int digits)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uuid", uuid);
		map.put("digits", digits);
		
		return sendReq("updDigits",  map);		
	}

	public String updPeriod(String uuid, int period)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uuid", uuid);
		map.put("period", period);
		
		return sendReq("updPeriod",  map);		
	}

	public String updCounter(String uuid, int counter)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uuid", uuid);
		map.put("counter", counter);
		
		return sendReq("updCounter",  map);		
	}

	public String updAlgorithm(String uuid, String algorithm)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uuid", uuid);
		map.put("algorithm", algorithm);
		
		return sendReq("updAlgorithm",  map);		
	}

	/**
	 * Both uuid and device are put even when null.
	 */
	public String unenrollPUSH(String uuid, String device)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uuid", uuid);
		map.put("device", device);
		
		return sendReq("unenrollPUSH",  map);
	}
	
	public String unenrollQRS(String uuid)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uuid", uuid);
		
		return sendReq("unenrollQRS",  map);
	}

	/*
	 * 사용자 계정 / 인증서 취소
	 * :: brief    사용자를 Credential DB 에서 삭제한다.
	 * :: param    secret : 원복키
	 * :: ret      성공 / 실패
	 */
	public String delCredential(String uuid, String secret)
	{
	
		Map<String, Object> map = new HashMap<String, Object>();
		
		// Null arguments are dropped; with both null the body is "{}" and the request is still
		// sent.
		if (uuid != null)	map.put("uuid", uuid);
		if (secret != null)	map.put("secret", secret);

		return sendReq("delCredential",  map);
	
	}

	/*
	 * Cert 삭제
	 * :: brief   Credential DB['cert'] 를 삭제한다.
	 * :: param   uuid
	 * :: ret     성공 / 실패
	 */
	public String delCert(String uuid)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uuid", uuid);
		return sendReq("delCert",  map);
	}
	
	/**
	 * Sends every OTP parameter in one request, each int field as a JSON number, in place of
	 * separate calls from updType through updAlgorithm.
	 */
	public String updOTPAuth(String uuid, String type, String secret, int digits, int period, int counter, String algorithm)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uuid", uuid);
		map.put("type", type);
		map.put("secret", secret);
		map.put("digits", digits);
		map.put("period", period);
		map.put("counter", counter);
		map.put("algorithm", algorithm);
		
		return sendReq("updOTPAuth",  map);
	}
	
	/**
	 * Both authURI overloads use the same command. This one identifies the record by uuid, while
	 * the other sends the OTP parameters with no uuid key, so the server can only tell them apart
	 * by the keys present.
	 */
	public String authURI(String uuid, String issuer, String account)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uuid", uuid);
		map.put("issuer", issuer);
		map.put("account", account);
		
		return sendReq("authURI",  map);
	}

	public String authURI(String type, String issuer, String account, String secret, int digits, int period, int counter, String algorithm)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("type", type);		
		map.put("issuer", issuer);
		map.put("account", account);
		map.put("secret", secret);
		map.put("digits", digits);
		map.put("period", period);
		map.put("counter", counter);
		map.put("algorithm", algorithm);
		
		return sendReq("authURI",  map);
	}

	/**
	 * All four values are sent, nulls included.
	 */
	public String changeUUID(String olduuid, String newuuid, String whatchg, String action)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("olduuid", olduuid);
		map.put("newuuid", newuuid);
		map.put("whatchg", whatchg);
		map.put("action", action);
		
		return sendReq("changeUUID",  map);
	}

	public String verifyOTP(String uuid, String code)
	{
		// Passing null for verify and option leaves both keys out of the body.
		return verifyOTP(uuid, code, null, null);
	}
	
	public String verifyOTP(String uuid, String code, String verify)
	{
		return verifyOTP(uuid, code, verify, null);
	}

	public String verifyOTP(String uuid, String code, String verify, String option)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		// A value that EMailUtils.isValidEmail accepts is sent under "email" instead of "uuid", so
		// the body carries exactly one of the two keys.
		if (EMailUtils.isValidEmail(uuid)) map.put("email", uuid); else map.put("uuid", uuid);
		map.put("code", code);
		if (verify != null) map.put("verify", verify);
		if (option != null) map.put("option", option);
		
		return sendReq("verifyOTP",  map);
	}

	/**
	 * The factors are nested under "factor" as in checkUUID, next to code and an optional option
	 * key.
	 */
	public String verifyOTP(String factor1, String factor2, String factor3, String factor4, String factor5, String code, String option)
	{

		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> factor = new HashMap<String, Object>();
		
		factor.put("factor1", factor1);
		factor.put("factor2", factor2);
		factor.put("factor3", factor3);
		factor.put("factor4", factor4);
		factor.put("factor5", factor5);

		map.put("factor", factor);
		map.put("code", code);
		if (option != null) map.put("option", option);
			
		return sendReq("verifyOTP",  map);
	}

	public String verifyOTP(String factor1, String factor2, String factor3, String factor4, String factor5, String code)
	{
		return verifyOTP(factor1, factor2, factor3, factor4, factor5, code, null);
	}
	
	/**
	 * counter is a long here, so values past the int range are kept; every other method here that
	 * takes counter uses int. All verifyOTP overloads reach the same command, distinguished only
	 * by the keys they send.
	 */
	public String verifyOTP(String type, String secret, int digits, int period, long counter, String algorithm, String code, String option)
	{
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("type", type);
		map.put("secret", secret);
		map.put("digits", digits);
		map.put("period", period);
		map.put("counter", counter);
		map.put("algorithm", algorithm);
		map.put("code", code);
		
		if (option != null) map.put("option", option);
		return sendReq("verifyOTP",  map);
	}

	public String verifyOTP(String type, String secret, int digits, int period, long counter, String algorithm, String code)
	{
		return verifyOTP(type, secret, digits, period, counter, algorithm, code, null);
	}
	
	/**
	 * All five fields are sent even when null.
	 */
	public String verifyCRT(String uuid, String domain, String service, String account, String crtmsg)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uuid", uuid);
		map.put("domain", domain);
		map.put("service", service);
		map.put("account", account);
		map.put("crtmsg", crtmsg);
		
		return sendReq("verifyCRT",  map);
	}

	/**
	 * key and token are always sent; pwsreset adds answer and recovery sends the same two keys
	 * under another command.
	 */
	public String confirmation(String key, String token)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("key", key);
		map.put("token", token);
		
		return sendReq("confirmation",  map);
	}

	public String pwsreset(String key, String token, String answer)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("key", key);
		map.put("token", token);
		map.put("answer", answer);
		
		return sendReq("pwsreset",  map);
	}
	
	public String recovery(String key, String token)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("key", key);
		map.put("token", token);
		
		return sendReq("recovery",  map);
	}

	/**
	 * A null token is sent as JSON null, not omitted.
	 */
	public String signout(String token)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("token", token);
		
		return sendReq("signout",  map);
	}

	/**
	 * All four fields are sent even when null.
	 */
	public String createCertificate(String uuid, String token, String email, String csr)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uuid", uuid);
		map.put("token", token);
		map.put("email", email);
		map.put("csr", csr);
		
		return sendReq("createCertificate",  map);
	}
		
	public String enrollSMS(String uuid, String token, String email, String phoneNumber, String smsCode, String verify, String pubkey)
	{
		// uuid, token and email are always put, nulls as JSON null, while the other four are added
		// only when non-null.
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("uuid", uuid);
		map.put("token", token);
		map.put("email", email);
		if (phoneNumber != null) map.put("phoneNumber", phoneNumber);
		if (smsCode != null)     map.put("smsCode", smsCode);
		if (verify != null)      map.put("verify", verify);
		if (pubkey != null)      map.put("pubkey", pubkey);
		
		return sendReq("enrollSMS",  map);
	}
		
	public String enrollSMS(String uuid, String token, String email, String phoneNumber, String smsCode, String verify)
	{
		// Passing null for pubkey leaves that key out of the body.
		return enrollSMS(uuid, token, email, phoneNumber, smsCode, verify, null);
	}
	
	/**
	 * This lazy singleton is synchronized, so concurrent first calls share one instance.
	 */
	private static CredentialRequest instance = null;
	
	/**
	 * Every caller of Instance() gets the same object, so a setHost or setHostURL call on it
	 * changes the target URL for all of them.
	 */
	public static synchronized CredentialRequest Instance()
	{
		if (instance == null) instance = new CredentialRequest(Defined.SERVER, null);
		return instance;
	}
	
	public static CredentialRequest newInstance()
	{
		// Each call returns a separate object, so host changes on it stay local and never touch
		// the Instance() singleton.
		return new CredentialRequest(Defined.SERVER, null);
	}
}
