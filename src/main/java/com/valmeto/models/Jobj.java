/*
 * Pairs a value with an option label, tells which of five known labels the option is, and converts
 * to and from a JSON object with "value" and "option" keys, the same "option" key the other
 * models' toJsonString(true) checks for "hidden".
 */
package com.valmeto.models;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.Log;

import java.util.HashMap;
import java.util.Map;

public class Jobj
{
	private String value = "";
	private String option = "";
	
	public String getValue() {return value;}
	public void setValue(String value) {this.value = value;}
	
	public String getOption() {return option;}
	public void setOption(String option) {this.option = option;}
	
	/**
	 * Each predicate compares with equals on a literal, so a null or differently cased option
	 * matches none of them.
	 */
	public boolean isFixed(){
		return "fixed".equals(this.option);
	}
	public boolean isHidden(){
		return "hidden".equals(this.option);
	}
	public boolean isDefault(){
		return "default".equals(this.option);
	}

	public boolean isPassword(){
		return "password".equals(this.option);
	}

	public boolean isPlaceholder() {
		return "placeholder".equals(this.option);
	}

	/**
	 * Returns null, after logging, if serialization fails.
	 */
	public String toJsonString(){
		String ret = null;
		Map<String,Object> map = new HashMap<>();
		
		map.put("value",this.value);
		map.put("option",this.option);
		
		try {
		    ObjectMapper mapper = new ObjectMapper();
			ret = mapper.writeValueAsString(map);
		} catch (JsonProcessingException e) {
			Log.LogOut(Log.LOG_ERR,e.toString());
		}

		return ret;
	}
	/**
	 * Returns null, after logging, when the text does not parse into a Jobj, so callers must check
	 * for null.
	 */
	public static Jobj makeByJsonStr(String jsonStr){
		Jobj jobj = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			jobj = mapper.readValue(jsonStr, Jobj.class);
		} catch (JsonProcessingException e) {
			Log.LogOut(Log.LOG_ERR,e.toString());

		}
		return jobj;
	}
}
