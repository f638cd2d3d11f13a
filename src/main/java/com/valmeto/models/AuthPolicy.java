/*
 * Authentication policy record: an index, an update time and a JSON object string holding named
 * policy values. Values are read by re-parsing the string with json-simple on each call and
 * written by a Jackson read-modify-write. makeByJsonStr splits idx and updated out of an incoming
 * object and stores the rest as the policy JSON. A non-null ret marks an error.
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

public class AuthPolicy {
	// members
	private int idx = -1;
	/**
	 * Holds every policy value; getters and setters always parse it afresh rather than caching it.
	 */
	private String json = "{}";
	private Date updated = null;

	// return
	public String ret;

	// policy value names
	public static final String REQUIRED_ACCOUNT_EMAIL_VERIFY = "required_account_email_verify";
	public static final String AUTO_SEND_EMAIL_OTP = "auto_send_email_otp";
	public static final String AUTO_SEND_PUSH_OTP = "auto_send_push_otp";
	public static final String AUTO_SEND_SMS_OTP = "auto_send_sms_otp";

	// properties
	public int getIdx() {
		return this.idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
		return;
	}

	public String getJson() {
		return this.json;
	}

	public void setJson(String json) {
		this.json = json;
		return;
	}

	public Date getUpdated() {
		return this.updated;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
		return;
	}

	@JsonIgnore
	public String getValue(final String vname) {
		// An absent name gives null. A non-string value, such as a JSON true, throws
		// ClassCastException at the cast.
		return (String) jsonObject().get(vname);
	}

	@JsonIgnore
	public void setValue(final String vname, final String vval) {
		ObjectMapper mapper = new ObjectMapper();
		Map<String, String> jmap = null;

		// Unreadable JSON is replaced by an empty map, so setting one value on malformed input
		// drops whatever else was stored.
		try {
			jmap = mapper.readValue(this.json, Map.class);
		} catch (IOException e) {
			jmap = new HashMap<String, String>();
		}

		jmap.put(vname, vval);
		try {
			// If writing fails, json keeps its previous text and the new value is lost without
			// notice.
			this.json = mapper.writeValueAsString(jmap);
		} catch (IOException e) {
		}

		return;
	}

	@JsonIgnore
	public boolean isValue(final String vname, final String vval) {
		// vval must not be null. A missing policy value compares unequal and gives false.
		return (vval.equals(getValue(vname))) ? true : false;
	}

	@JsonIgnore
	public JSONObject jsonObject() {
		JSONParser parser;
		JSONObject obj;
		// A parse failure gives an empty object. A top-level JSON array parses but fails the cast
		// with ClassCastException.
		try {
			parser = new JSONParser();
			obj = (JSONObject) parser.parse(this.json);
		} catch (ParseException pe) {
			obj = new JSONObject();
		}
		return obj;
	}

	@Override
	@JsonIgnore
	public String toString() {
		// Missing policy names appear with null values.
		Map<String, Object> jmap = new HashMap<String, Object>();
		jmap.put("idx", this.idx);
		JSONObject jobj = jsonObject();
		for (String vname : AuthPolicyValueNames) {
			jmap.put(vname, jobj.get(vname));
		}
		// Must follow the loop because "updated" is also in AuthPolicyValueNames; the field value
		// overwrites whatever the JSON held under that name.
		jmap.put("updated", this.updated);
		ObjectMapper mapper = new ObjectMapper();
		String jstr = null;
		try {
			jstr = mapper.writeValueAsString(jmap);
		} catch (JsonProcessingException e) {
			Log.LogOut(Log.LOG_ERR, e.toString());
			jstr = null;
		}
		// Null when serialization fails.
		return jstr;
	}

	// functions
	@JsonIgnore
	public boolean isError() {
		return (this.ret != null) ? true : false;
	}

	/**
	 * Unparseable input gives an empty policy with idx -1. A non-numeric idx or updated value
	 * throws NumberFormatException, and updated must be epoch milliseconds, for example 1000 for
	 * one second after 1970; a null updated is left unset.
	 */
	public static AuthPolicy makeByJsonStr(final String jsonStr) {
		AuthPolicy authPolicy = new AuthPolicy();

		ObjectMapper mapper = new ObjectMapper();
		Map<String, Object> jmap = null;
		try {
			jmap = mapper.readValue(jsonStr, Map.class);
		} catch (IOException e) {
			jmap = new HashMap<String, Object>();
		}
		if (jmap.containsKey("idx")) {
			authPolicy.setIdx(Integer.parseInt(jmap.get("idx").toString()));
		}
		if (jmap.containsKey("updated") && jmap.get("updated") != null) {
			authPolicy.setUpdated(new Date(Long.parseLong(jmap.get("updated").toString())));
		}
		// Removed so these two keys live only in the fields and never in the policy JSON.
		jmap.remove("idx");
		jmap.remove("updated");
		try {
			authPolicy.setJson(mapper.writeValueAsString(jmap));
		} catch (JsonProcessingException e) {
			authPolicy.setJson("{}");
		}

		return authPolicy;
	}

	// global values
	@JsonIgnore
	public static String[] AuthPolicyValueNames = { //
			REQUIRED_ACCOUNT_EMAIL_VERIFY, //
			AUTO_SEND_EMAIL_OTP, //
			AUTO_SEND_PUSH_OTP, //
			AUTO_SEND_SMS_OTP, //
			"updated", //
	};
}
