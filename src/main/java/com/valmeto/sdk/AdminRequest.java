package com.valmeto.sdk;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.Defined;
import com.valmeto.Log;
import com.valmeto.sdk.jni.OTPKEY;
import com.valmeto.utils.Utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * AdminRequest class
 */
public class AdminRequest {

	private String host = Defined.SERVER;
	private String hostURL = Defined.SERVER + "/admin";
	
	/**
	 * constructor
	 * @param host
	 * @param hostURL
	 */
	public AdminRequest(String host, String hostURL)
	{
		setHost(host);
		// The full URL is applied after setHost, because setHost would overwrite it. A null
		// hostURL keeps the derived host + "/admin".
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
		hostURL = this.host + "/admin";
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
		// the request body may carry credentials, so only its size is logged
		Log.LogOut(Log.LOG_DBG, "sendReq jsonStr length:" + (jsonStr == null ? 0 : jsonStr.length()));

		byte[] postData = null;
		byte[] respData = null;
		// With a null or empty body no request is sent, so respData stays null.
		if (jsonStr != null && jsonStr.length() > 0)
		{
			postData = jsonStr.getBytes(StandardCharsets.UTF_8);
			
			respData = OTPKEY.instance().httpPost(hostURL+"/" + cmd, postData, null, Defined.POST_BUFSIZE, Defined.POST_TIMEOUT);
		}
		
		String resp = null;
		try
		{
			// A null respData throws here, and the catch turns that into an error JSON string.
			// Callers therefore always get a string, never null.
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
			// If the map cannot be serialised, no request is made.
			return Utils.makeJsonResult(ex);
		}
		
		String jsonResp = sendReq(cmd, jsonString);
		try {
		    // The parsed value is thrown away. This call only checks that the reply is a JSON
		    // object whose values read as strings. Anything else is replaced by an error JSON
		    // result.
		    mapper.readValue(jsonResp, new TypeReference<Map<String, String>>(){});
		} catch (IOException ex) {
			Log.LogOut(Log.LOG_ERR, ex.toString());
			return Utils.makeJsonResult(ex);
		}		    
		
		return jsonResp;
	}
	
	/**
	 * Posts json request to [server]/admin/countCredentials
	 * @param map
	 * @return String
	 */
	public String countCredentials(final Map<String, Object> map)
	{		
		return sendReq("countCredentials", map);
	}		
	/**
	 * Posts json request to [server]/admin/listCredentials
	 * @param map
	 * @return String
	 */
	public String listCredentials(final Map<String, Object> map)
	{		
		return sendReq("listCredentials", map);
	}		
	/**
	 * Posts json request to [server]/admin/updateCredential
	 * @param map
	 * @return String
	 */
	public String updateCredential(final Map<String, Object> map)
	{		
		return sendReq("updateCredential", map);
	}		
	/**
	 * Posts json request to [server]/admin/getCredentialCrt
	 * @param map
	 * @return String
	 */
	public String getCredentialCrt(final Map<String, Object> map)
	{		
		return sendReq("getCredentialCrt", map);
	}		
	
	private static AdminRequest instance = null;

	/**
	 * get static instance
	 * @return
	 */
	public static synchronized AdminRequest Instance()
	{
		// The instance is created lazily on first use, pointed at Defined.SERVER with the derived
		// "/cert", "/admin" or similar path.
		if (instance == null)
		{
			instance = new AdminRequest(Defined.SERVER, null);
		}
		return instance;
	}
}
