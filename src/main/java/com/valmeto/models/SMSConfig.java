/*
 * Describes a named SMS configuration made of idx, a selected number, a name, a JSON blob of
 * settings and an update time. makeByJsonStr splits a flat JSON object into those fields and keeps
 * the leftover keys in json. getValue, setValue, toString and toMap read or rewrite that blob, and
 * toString and toMap expose only the keys listed in SMSConfigValueNames. isAvailable uses toMap to
 * decide whether a "twiliosms" configuration has its three required settings.
 */
package com.valmeto.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.Log;
import com.valmeto.utils.Utils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class SMSConfig
{
	private int idx = -1;
	private int selected = 0;
	private String name = null;
	private String json = "{}";
	private Date updated = null;
	
	// error response JSON; non-null marks this object as an error
    public String ret;
    public SMSConfig(){}

	public int getIdx() { return idx;}
	public void setIdx(int idx) { this.idx = idx; }

	public int getSelected() {return selected;}
	public void setSelected(int selected) {this.selected = selected; }

	public String getName() {return this.name;}
	public void setName(String name) {this.name = name;}

	public String getJson() {return this.json;}
	public void setJson(String json) {this.json = json;}

	public Date getUpdated() {return updated;}
	public void setUpdated(Date updated) {this.updated = updated;}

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
        Map<String,Object> map = new HashMap<>();
        map.put("name", this.name);
        Map<String,Object> jsonMap = new HashMap<>();
        JSONObject jsonObject = this.jsonObject();
        for (String name:SMSConfigValueNames) {
            jsonMap.put(name, jsonObject.get(name));
        }
        map.put("json", jsonMap);
        map.put("updated",this.updated);
        try {
            ObjectMapper mapper = new ObjectMapper();
            ret = mapper.writeValueAsString(map);
        } catch (JsonProcessingException e) {
            Log.LogOut(Log.LOG_ERR,e.toString());
            ret = null;
        }
	    return ret;
    }

	@JsonIgnore
	public Map<String,Object> toMap(){
		Map<String,Object> map = new HashMap<>();
		map.put("name", this.name);
		Map<String,Object> jsonMap = new HashMap<>();
		JSONObject jsonObject = this.jsonObject();
		for (String name:SMSConfigValueNames) {
			jsonMap.put(name, jsonObject.get(name));
		}
		map.put("smsConfig", jsonMap);
		map.put("updated",this.updated);

		return map;
	}

	@JsonIgnore
	public boolean isError(){
        if(this.ret != null){
            return true;
        }else{
            return false;
        }
	}

	@JsonIgnore
	public boolean isAvailable(){
		if("twiliosms".equals(this.name)){
			Map<String,Object> map = this.toMap();
			if(map.containsKey("smsConfig")){
				Map<String,Object> jsonMap = (Map<String, Object>) map.get("smsConfig");
				if(jsonMap.get("sid") != null){
					String sid = jsonMap.get("sid").toString();
					if(Utils.isNotEmpty(sid)){
						if(jsonMap.get("token") != null){
							String token = jsonMap.get("token").toString();
							if(Utils.isNotEmpty(token)){
								if(jsonMap.get("sender") != null){
									String sender = jsonMap.get("sender").toString();
									if(Utils.isNotEmpty(sender)){
										return true;
									}
								}
							}
						}
					}
				}
			}//smsConfig
		}
		return false;
	}

	/**
	 * Keeps idx, selected, name and updated as fields and stores all other keys inside json.
	 */
	public static SMSConfig makeByJsonStr(String jsonStr){
		SMSConfig smsConfig = new SMSConfig();
        ObjectMapper mapper = new ObjectMapper();
        Map<String,Object> map = null;
        try {
            map = mapper.readValue(jsonStr,Map.class);
        } catch (IOException e) {
            map = new HashMap<>();

        }
        if(map.containsKey("idx")) {
            smsConfig.setIdx(Integer.parseInt(map.get("idx").toString()));
        }
		if(map.containsKey("selected")) {
			smsConfig.setSelected(Integer.parseInt(map.get("selected").toString()));
		}
		// name is set only when non-null, but the key is removed below either way, so a null name
		// never ends up in json.
		if(map.get("name") != null) {
			smsConfig.setName(map.get("name").toString());
		}
		// updated must be epoch milliseconds, Jackson's default form for a Date; for example 5
		// becomes new Date(5).
		if(map.containsKey("updated") && map.get("updated") != null) {
			smsConfig.setUpdated(new Date(Long.parseLong(map.get("updated").toString())));
		}
		map.remove("idx");
        map.remove("selected");
        map.remove("name");
        map.remove("updated");
        try {
            smsConfig.setJson(mapper.writeValueAsString(map));
        } catch (JsonProcessingException e) {
            smsConfig.setJson("{}");
        }
        return smsConfig;
    }

	@JsonIgnore
    public static String[] SMSConfigValueNames = {
	    "provider",
            "sid" //twiliosms
            ,"token" //twiliosms
            ,"sender" //twiliosms
            ,"admin"
            ,"events"
            ,"updated"
            };
}
