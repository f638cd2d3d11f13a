/*
 * Stores message and link settings as one JSON text in json, next to an index and an update time.
 * getValue reads that text through json-simple, setValue rewrites it through Jackson, toString
 * projects it onto the fixed name list MessageLinkValueNames, and makeByJsonStr splits a flat JSON
 * object into idx, updated and the json text.
 */
package com.valmeto.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.Log;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MessageLink
{
	private int idx = -1;
	private String json = "{}";
	private Date updated = null;
	
	// error response JSON; non-null marks this object as an error
    public String ret;
    public MessageLink(){}

	public int getIdx() { return idx;}
	public void setIdx(int idx) { this.idx = idx; }

	public String getJson() {return this.json;}
	public void setJson(String json) {this.json = json;}

	public Date getUpdated() {
		return updated;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	@JsonIgnore
	public String getValue(String name){
		JSONObject jsonObject = this.jsonObject();
		return (String)jsonObject.get(name);
	}
	@JsonIgnore
	public void setValue(String name,String value){
		ObjectMapper mapper = new ObjectMapper();
		Map<String,String> map = null;
		try {
			map = mapper.readValue(json,Map.class);
		} catch (IOException e) {
			map = new HashMap<>();
		}
		map.put(name, value);

		try {
			json = mapper.writeValueAsString(map);
		} catch (IOException e) {

		}
	}

	@JsonIgnore
	public JSONObject jsonObject(){
		JSONObject jsonObject;
		try {
			JSONParser jsonParser = new JSONParser();
			jsonObject = (JSONObject) jsonParser.parse(this.json);
		} catch (ParseException e) {
			jsonObject = new JSONObject();
		}
		return jsonObject;
	}

	@JsonIgnore
	@Override
	public String toString(){
		String ret = null;
		Map<String, Object> map = new HashMap<>();
		map.put("idx", this.idx);
		JSONObject jsonObject = this.jsonObject();
		for (String name: MessageLinkValueNames) {
			map.put(name, jsonObject.get(name));
		}
		map.put("updated",this.updated);
		try {
			ObjectMapper mapper = new ObjectMapper();
			ret = mapper.writeValueAsString(map);
		} catch (JsonProcessingException e) {
			Log.LogOut(Log.LOG_ERR, e.toString());
			ret = null;
		}
		return ret;
	}

	@JsonIgnore
	public boolean isError() {
		if (this.ret != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Unparseable input gives a default object. For example {"idx":3,"login_link":"x","updated":5}
	 * gives idx 3, updated new Date(5) and json {"login_link":"x"}. idx may be a number or a
	 * numeric string, since both pass through toString and Integer.parseInt; updated must be epoch
	 * milliseconds, the form Jackson writes a Date in by default. This method leaves ret null.
	 */
	public static MessageLink makeByJsonStr(String jsonStr){
		MessageLink messageLink = new MessageLink();
		ObjectMapper mapper = new ObjectMapper();
		Map<String, Object> map = null;
		try {
			map = mapper.readValue(jsonStr, Map.class);
		} catch (IOException e) {
			map = new HashMap<>();
		}
		if (map.containsKey("idx")) {
			messageLink.setIdx(Integer.parseInt(map.get("idx").toString()));
		}

		if (map.containsKey("updated") && map.get("updated") != null) {
			messageLink.setUpdated(new Date(Long.parseLong(map.get("updated").toString())));
		}
		// idx and updated are removed so they are not stored a second time inside json.
		map.remove("idx");
		map.remove("updated");

		try {
			messageLink.setJson(mapper.writeValueAsString(map));
		} catch (JsonProcessingException e) {
			messageLink.setJson("{}");
		}
		return messageLink;
	}

	@JsonIgnore
	public static String[] MessageLinkValueNames = {
			"account_reg_complate",
			"confirmation_link","confirmation_subject","confirmation_template","confirmation_sentmsg","confirmation_rsmsg","confirmation_rfmsg",
			"pwsreset_link","pwsreset_subject","pwsreset_template","pwsreset_sentmsg","pwsreset_rsmsg","pwsreset_rfmsg",
			"recovery_link","recovery_subject","recovery_template","recovery_rsmsg","recovery_rfmsg",
			"otpcode_subject","otpcode_email","otpcode_push","otpcode_sms","otpcode_sentmsg",
			"login_link"
			,"updated"
	};
}
