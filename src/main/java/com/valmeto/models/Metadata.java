/*
 * Holds an index, an issuer string, an account string and an update time, with the same JSON
 * conversion and error handling as the other models. toJsonString(true) parses issuer and account
 * as JSON objects and leaves out any whose "option" is "hidden". makeByJsonStr returns a blank
 * instance with an error JSON in ret, instead of null, when parsing fails.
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

public class Metadata
{
	private int idx = -1;
	private String issuer = "";
	private String account = "";
	private Date updated = null;

	// error response JSON; non-null marks this object as an error
	public String ret;

	public Metadata(){}

	public int getIdx() { return idx;}
	public void setIdx(int idx) { this.idx = idx; }

	public String getIssuer() {
		return issuer;
	}
	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}

	public Date getUpdated() {return updated;}
	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	/**
	 * With visible false both strings are copied as they are. With true, an issuer of
	 * {"value":"x","option":"hidden"} is omitted, a parsed object with any other option is copied
	 * as the raw string, and text that is not a JSON object becomes "*error*". Returns null if the
	 * final serialization fails.
	 */
	public String toJsonString(boolean visible){
		String ret = null;

		Map<String,Object> map = new HashMap<>();
		map.put("idx",this.idx);

		if(!visible){
			map.put("issuer",this.issuer);
			map.put("account",this.account);
		}else{
			ObjectMapper mapper = new ObjectMapper();
			try {
				Map<String,String> map1 = mapper.readValue(this.issuer,Map.class);
				if(!"hidden".equals(map1.get("option"))){
					map.put("issuer",this.issuer);
				}
			} catch (IOException | IllegalArgumentException e) {
				map.put("issuer","*error*");
			}
			try {
				Map<String,String> map2 = mapper.readValue(this.account,Map.class);
				if(!"hidden".equals(map2.get("option"))){
					map.put("account",this.account);
				}
			} catch (IOException | IllegalArgumentException e) {
				map.put("account","*error*");
			}
		}
		map.put("updated",this.updated);

		ObjectMapper mapper = new ObjectMapper();
		try {
			ret = mapper.writeValueAsString(map);
		} catch (JsonProcessingException e) {
			Log.LogOut(Log.LOG_ERR,e.toString());
			ret = null;
		}
		return ret;
	}

	public String toJsonString(){
		return this.toJsonString(false);
	}

	@JsonIgnore
	public boolean isError(){
		if(this.ret != null){
			return true;
		}else{
			return false;
		}
	}

	public static Metadata makeByJsonStr(String jsonStr){
		Metadata metadata = null;
		ObjectMapper mapper = new ObjectMapper();
		try {
			// A "ret" key in the input would set the public field, so it is cleared on success;
			// unknown keys fail under Jackson's default and take the error branch below.
			metadata = mapper.readValue(jsonStr, Metadata.class);
			metadata.ret = null;
		} catch (JsonProcessingException e) {
			String ret = "";
			Log.LogOut(Log.LOG_ERR,e.toString());

			metadata = new Metadata();

			Map<String,Object> map = new HashMap<>();
			map.put("result","error");
			map.put("message",e.toString());
			try {
				ret = mapper.writeValueAsString(map);
			} catch (JsonProcessingException e1) {
				Log.LogOut(Log.LOG_ERR,e1.toString());
				ret = e1.toString();
			}
			metadata.ret = ret;
		}
		return metadata;
	}

}
