package com.valmeto.models;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;

/**
 * WebSocketSessionEx class
 */
public class WebSocketSessionEx {

	/**
	 * Both fields are set only by the constructor; this class never changes them afterwards.
	 */
	String sessionId = null;
	WebSocketSession webSocketSession = null;
	
	//attribute
	Map<String, Object> attributes = new HashMap<String, Object>();
	
	/**
	 * contructor
	 * @param sessionId
	 * @param webSocketSession
	 */
	public WebSocketSessionEx(String sessionId, WebSocketSession webSocketSession) {
		this.sessionId = sessionId;
		this.webSocketSession = webSocketSession;
	}
	
	/**
	 * add a new attribute to session
	 * @param key
	 * @param value
	 */
	public void addAttribute(String key, Object value)
	{
		attributes.put(key, value);
	}
	
	/**
	 * get attribute
	 * @param key
	 * @return
	 */
	public Object getAttribute(final String key)
	{
		return attributes.get(key);
	}
	
	/**
	 * get session id
	 * @return
	 */
	public String getId()
	{
		return sessionId;
	}
	
	/**
	 * get web socket session
	 * @return
	 */
	public WebSocketSession getWebSocketSession()
	{
		return webSocketSession;
	}
	
	/**
	 * send message to client
	 * @param msg
	 * @throws IOException
	 */
	public void sendMessage(TextMessage msg) throws IOException
	{
		// Delegates straight to the wrapped session, so an IOException from the underlying socket
		// reaches the caller unchanged.
		webSocketSession.sendMessage(msg);
	}
}
