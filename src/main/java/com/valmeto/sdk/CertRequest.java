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

/**
 * CertRequest class
 */
public class CertRequest {

	private String host = Defined.SERVER;
	private String hostURL = Defined.SERVER + "/cert";
	
	/**
	 * constructor
	 * @param host
	 * @param hostURL
	 */
	public CertRequest(String host, String hostURL)
	{
		setHost(host);
		// The full URL is applied after setHost so it is not overwritten. A null hostURL keeps
		// host + "/cert".
		if (hostURL != null)
			setHostURL(hostURL);
	}
	
	/**
	 * set host url
	 * @param host
	 */
	public void setHost(String host)
	{
		this.host = host;
		hostURL = this.host + "/cert";
	}
	
	/**
	 * set full host url
	 * @param hostURL
	 */
	public void setHostURL(String hostURL)
	{
		this.hostURL = hostURL;
	}
	
	/**
	 * get host url
	 * @return
	 */
	public String getHost()
	{
		return host;
	}
	
	/**
	 * get full host url
	 * @return
	 */
	public String getHostURL()
	{
		return hostURL;
	}
	
	/**
	 * send http post request to server
	 * @param cmd
	 * @param jsonStr
	 * @return
	 */
	private String sendReq(String cmd, String jsonStr)
	{		
		Log.LogOut(Log.LOG_DBG, "sendReq cmd:" + hostURL + "/" + cmd);
		// the request body carries the token, so only its size is logged
		Log.LogOut(Log.LOG_DBG, "sendReq jsonStr length:" + (jsonStr == null ? 0 : jsonStr.length()));

		byte[] postData = null;
		byte[] respData = null;
		// An empty or null body skips the POST entirely, leaving respData null.
		if (jsonStr != null && jsonStr.length() > 0)
		{
			postData = jsonStr.getBytes(StandardCharsets.UTF_8);
			
			// Body and response are both UTF-8.
			respData = OTPKEY.instance().httpPost(hostURL+"/" + cmd, postData, null, Defined.POST_BUFSIZE, Defined.POST_TIMEOUT);
		}
		
		String resp = null;
		try
		{
			// A null respData throws here, and the catch converts it into an error JSON string
			// instead of returning null.
			resp = new String(respData,"UTF-8");
		}
		catch (Exception ex)
		{
			Log.LogOut(Log.LOG_ERR, ex.toString());
			resp = Utils.makeJsonResult(ex);
		}
		return resp;
	}

	/**
	 * send http post request to server
	 * @param cmd
	 * @param map
	 * @return
	 */
	private String sendReq(String cmd, Map<String, Object> map)
	{
		ObjectMapper mapper = new ObjectMapper();
		String jsonString = null;
		try
		{
			jsonString = mapper.writeValueAsString(map);
		}
		catch (Exception ex)
		{
			Log.LogOut(Log.LOG_ERR, ex.toString());
			return Utils.makeJsonResult(ex);
		}
		
		String jsonResp = sendReq(cmd, jsonString);
		try {
		    // This parses only to check that the reply is a JSON object of string-readable values.
		    // The parsed map is discarded, and a failure replaces the reply with an error JSON
		    // result.
		    mapper.readValue(jsonResp, new TypeReference<Map<String, String>>(){});
		} catch (IOException ex) {
			Log.LogOut(Log.LOG_ERR, ex.toString());
			return Utils.makeJsonResult(ex);
		}		    
		
		return jsonResp;
	}
	
	/**
	 * Posts json request to [server]/cert/createCert
	 * @param uuid
	 * @param ucid
	 * @param token
	 * @param email
	 * @param csr
	 * @return String
	 */
	public String createCert(String uuid, String ucid, String token, String email, String csr)
	{
		// Null arguments are still put into the map and serialised as JSON nulls. They are not
		// dropped.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uuid", uuid);
		map.put("ucid", ucid);
		map.put("token", token);
		map.put("email", email);
		map.put("csr", csr);
		
		return sendReq("createCert", map);
	}		
	/**
	 * Posts json request to [server]/cert/queryCert
	 * @param uuid
	 * @param ucid
	 * @param token
	 * @param email
	 * @return String
	 */
	public String queryCert(String uuid, String ucid, String token, String email)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uuid", uuid);
		map.put("ucid", ucid);
		map.put("token", token);
		map.put("email", email);
		
		return sendReq("queryCert", map);
	}		
	
	
	private static CertRequest instance = null;

	/**
	 * get static instance
	 * @return
	 */
	public static synchronized CertRequest Instance()
	{
		if (instance == null)
		{
			instance = new CertRequest(Defined.SERVER, null);
		}
		return instance;
	}
}
