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
 * ConfigurationRequest class
 */
public class ConfigurationRequest {

	private String host = Defined.SERVER;
	private String hostURL = Defined.SERVER + "/configuration";
	
	/**
	 * constructor
	 * @param host
	 * @param hostURL
	 */
	public ConfigurationRequest(String host, String hostURL)
	{
		setHost(host);
		// The order matters: setHost first derives the default URL, and only then does a non-null
		// hostURL replace it.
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
		hostURL = this.host + "/configuration";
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
		// When the serialised body is null or empty, no HTTP call is made and respData remains
		// null.
		if (jsonStr != null && jsonStr.length() > 0)
		{
			postData = jsonStr.getBytes(StandardCharsets.UTF_8);
			
			respData = OTPKEY.instance().httpPost(hostURL+"/" + cmd, postData, null, Defined.POST_BUFSIZE, Defined.POST_TIMEOUT);
		}
		
		String resp = null;
		try
		{
			// If no request was sent, respData is null and this throws. The catch turns it into an
			// error JSON string, so the method never returns null.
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
			// A serialisation failure returns an error JSON result without contacting the server.
			jsonString = mapper.writeValueAsString(map);
		}
		catch (Exception ex)
		{
			Log.LogOut(Log.LOG_ERR, ex.toString());
			return Utils.makeJsonResult(ex);
		}
		
		String jsonResp = sendReq(cmd, jsonString);
		try {
		    // The result of this parse is unused. It only confirms that the reply is a JSON object
		    // whose values read as strings. Nested objects or arrays, or text that is not JSON,
		    // make this method return an error JSON result instead of the server's reply.
		    mapper.readValue(jsonResp, new TypeReference<Map<String, String>>(){});
		} catch (IOException ex) {
			Log.LogOut(Log.LOG_ERR, ex.toString());
			return Utils.makeJsonResult(ex);
		}		    
		
		// On success the server's raw reply text is returned unchanged.
		return jsonResp;
	}
	
	/**
	 * Posts json request to [server]/configuration/getFactors
	 * @param map
	 * @return String
	 */
	public String getFactors(final Map<String, Object> map)
	{		
		// Each public method below differs only by the command name appended to hostURL. The
		// caller's map is sent as the JSON body as given, with no checking of its keys.
		return sendReq("getFactors", map);
	}		
	/**
	 * Posts json request to [server]/configuration/setFactors
	 * @param map
	 * @return String
	 */
	public String setFactors(final Map<String, Object> map)
	{		
		return sendReq("setFactors", map);
	}		
	/**
	 * Posts json request to [server]/configuration/getMetadata
	 * @param map
	 * @return String
	 */
	public String getMetadata(final Map<String, Object> map)
	{		
		return sendReq("getMetadata", map);
	}		
	/**
	 * Posts json request to [server]/configuration/setMetadata
	 * @param map
	 * @return String
	 */
	public String setMetadata(final Map<String, Object> map)
	{		
		return sendReq("setMetadata", map);
	}		
	/**
	 * Posts json request to [server]/configuration/getCAInfo
	 * @param map
	 * @return String
	 */
	public String getCAInfo(final Map<String, Object> map)
	{		
		return sendReq("getCAInfo", map);
	}		
	/**
	 * Posts json request to [server]/configuration/setCAInfo
	 * @param map
	 * @return String
	 */
	public String setCAInfo(final Map<String, Object> map)
	{		
		return sendReq("setCAInfo", map);
	}		
	/**
	 * Posts json request to [server]/configuration/getParameters
	 * @param map
	 * @return String
	 */
	public String getParameters(final Map<String, Object> map)
	{		
		return sendReq("getParameters", map);
	}		
	/**
	 * Posts json request to [server]/configuration/setParameters
	 * @param map
	 * @return String
	 */
	public String setParameters(final Map<String, Object> map)
	{		
		return sendReq("setParameters", map);
	}		
	/**
	 * Posts json request to [server]/configuration/getMailServer
	 * @param map
	 * @return String
	 */
	public String getMailServer(final Map<String, Object> map)
	{		
		return sendReq("getMailServer", map);
	}		
	/**
	 * Posts json request to [server]/configuration/setMailServer
	 * @param map
	 * @return String
	 */
	public String setMailServer(final Map<String, Object> map)
	{		
		return sendReq("setMailServer", map);
	}		
	/**
	 * Posts json request to [server]/configuration/sendTestEmail
	 * @param map
	 * @return String
	 */
	public String sendTestEmail(final Map<String, Object> map)
	{		
		return sendReq("sendTestEmail", map);
	}		
	/**
	 * Posts json request to [server]/configuration/getMessageLink
	 * @param map
	 * @return String
	 */
	public String getMessageLink(final Map<String, Object> map)
	{		
		return sendReq("getMessageLink", map);
	}		
	/**
	 * Posts json request to [server]/configuration/setMessageLink
	 * @param map
	 * @return String
	 */
	public String setMessageLink(final Map<String, Object> map)
	{		
		return sendReq("setMessageLink", map);
	}		
	/**
	 * Posts json request to [server]/configuration/getAuthPolicy
	 * @param map
	 * @return String
	 */
	public String getAuthPolicy(final Map<String, Object> map)
	{		
		return sendReq("getAuthPolicy", map);
	}		
	/**
	 * Posts json request to [server]/configuration/setAuthPolicy
	 * @param map
	 * @return String
	 */
	public String setAuthPolicy(final Map<String, Object> map)
	{		
		return sendReq("setAuthPolicy", map);
	}		
	/**
	 * Posts json request to [server]/configuration/getSMSConfig
	 * @param map
	 * @return String
	 */
	public String getSMSConfig(final Map<String, Object> map)
	{		
		return sendReq("getSMSConfig", map);
	}		
	/**
	 * Posts json request to [server]/configuration/setSMSConfig
	 * @param map
	 * @return String
	 */
	public String setSMSConfig(final Map<String, Object> map)
	{		
		return sendReq("setSMSConfig", map);
	}		
	/**
	 * Posts json request to [server]/configuration/sendSMSAdmin
	 * @param map
	 * @return String
	 */
	public String sendSMSAdmin(final Map<String, Object> map)
	{		
		return sendReq("sendSMSAdmin", map);
	}		
	/**
	 * Posts json request to [server]/configuration/getConfirmations
	 * @param map
	 * @return String
	 */
	public String getConfirmations(final Map<String, Object> map)
	{		
		return sendReq("getConfirmations", map);
	}		
	/**
	 * Posts json request to [server]/configuration/setConfirmations
	 * @param map
	 * @return String
	 */
	public String setConfirmations(final Map<String, Object> map)
	{		
		return sendReq("setConfirmations", map);
	}		
	/**
	 * Posts json request to [server]/configuration/getServiceInfo
	 * @param map
	 * @return String
	 */
	public String getServiceInfo(final Map<String, Object> map)
	{		
		return sendReq("getServiceInfo", map);
	}		
	/**
	 * Posts json request to [server]/configuration/getDefined
	 * @param map
	 * @return String
	 */
	public String getDefined(final Map<String, Object> map)
	{		
		return sendReq("getDefined", map);
	}		
	

	private static ConfigurationRequest instance = null;

	/**
	 * get static instance
	 * @return
	 */
	public static synchronized ConfigurationRequest Instance()
	{
		// The instance is created lazily on first call with Defined.SERVER and the derived
		// "/configuration" URL. Later calls return the same object.
		if (instance == null)
		{
			instance = new ConfigurationRequest(Defined.SERVER, null);
		}
		return instance;
	}
}
