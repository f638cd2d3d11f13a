/*
 * Posts approve and deny answers for QR requests to host + "/qrs" followed by the command name,
 * each body holding a sig and enc pair. sendReq(cmd, map) serializes with Jackson and calls
 * sendReq(cmd, text), which posts through OTPKEY and decodes the reply as UTF-8. The reply is then
 * parsed as a JSON object of strings purely as a check. A serialization, decoding or parse failure
 * is answered with Utils.makeJsonResult(e). hostURL is the only state, shared by all users of
 * Instance().
 */
package com.valmeto.sdk;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.Defined;
import com.valmeto.Log;
import com.valmeto.sdk.jni.OTPKEY;
import com.valmeto.utils.Utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class QRSRequest
{
	private String host	  = Defined.SERVER;
	private String hostURL = host + "/qrs";

	/**
	 * setHost must run before setHostURL, because it overwrites hostURL with host + "/qrs".
	 */
	public QRSRequest(String host, String url)
	{
		setHost(host);
		if (url != null) setHostURL(url);
	}
	
	public void setHost(String host) 	{ this.host = host; this.hostURL = this.host + "/qrs"; }
	public void setHostURL(String url)  { this.hostURL = url; }

	public String getHost() { return host; }
	public String getHostURL() { return hostURL; }
	
	private String sendReq(String cmd, String jsonStr)
	{
		Log.LogOut(Log.LOG_DBG, "sendReq cmd:" + hostURL+"/"+cmd);
		Log.LogOut(Log.LOG_DBG, "sendReq jsonStr:" + jsonStr);
		
		byte[] postData = null;
		byte[] respData = null;
		
		// A null or empty body never reaches httpPost; the null respData then makes the decode
		// throw, and the catch returns Utils.makeJsonResult(e).
		if (jsonStr != null && jsonStr.length() > 0)
		{
			postData = jsonStr.getBytes(StandardCharsets.UTF_8);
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

		String jsonResp = sendReq(cmd, jsonString);

		try
		{
			// Only success or failure of this parse matters; on success the unparsed reply text is
			// returned.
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
	 * sig and enc are always put, so a null one is sent as JSON null; denyQRS differs only in its
	 * command name.
	 */
	public String approveQRS(String sig, String enc)
	{
		Map<String, Object> map = new HashMap<String,Object>();

		map.put("sig", sig);
		map.put("enc", enc);
		
		return sendReq("approveQRS", map);
	}

	public String denyQRS(String sig, String enc)
	{
		Map<String, Object> map = new HashMap<String,Object>();

		map.put("sig", sig);
		map.put("enc", enc);
		
		return sendReq("denyQRS", map);
	}

	private static QRSRequest instance = null;
	
	/**
	 * This lazy singleton is synchronized, and it is fixed to Defined.SERVER unless its host
	 * is changed for all callers.
	 */
	public static synchronized QRSRequest Instance()
	{
		if (instance == null) instance = new QRSRequest(Defined.SERVER, null);
		return instance;
	}
}
