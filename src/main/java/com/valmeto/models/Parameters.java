/*
 * Holds an index, five setting strings, an integer already flag and an update time, and converts
 * them to and from JSON in the same way as Factors and Metadata. toJsonString(true) treats each
 * setting string as a JSON object and omits the hidden ones, while makeByJsonStr signals failure
 * through ret rather than by returning null.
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

public class Parameters
{
	private int idx = -1;
	private String type = null;
	private String digits = null;
	private String period = null;
	private String counter = null;
	private String algorithm = null;
	/**
	 * Defaults to 1, and unlike the setting strings it is written by toJsonString in both modes.
	 */
	private int already = 1;
	private Date updated = null;
	
	// error response JSON; non-null marks this object as an error
    public String ret;
    public Parameters(){}

    public int getIdx() { return idx;}
	public void setIdx(int idx) { this.idx = idx; }

    public String getType() {return this.type;}
    public void setType(String type) {this.type = type;}

    public String getDigits() {return this.digits;}
    public void setDigits(String digits) {this.digits = digits;}

    public String getPeriod() {return this.period;}
    public void setPeriod(String period) {this.period = period;}

    public String getCounter() {return this.counter;}
    public void setCounter(String counter) {this.counter = counter;}

    public String getAlgorithm() {return this.algorithm;}
    public void setAlgorithm(String algorithm) {this.algorithm = algorithm;}

	public int getAlready() {return already;}
	public void setAlready(int already) {this.already = already;}

	public Date getUpdated() {
		return updated;
	}
	public void setUpdated(Date updated) {
		this.updated = updated;
	}


	/**
	 * With visible false the five strings go out as they are, nulls included. With visible true, a
	 * setting such as {"value":"6","option":"hidden"} is dropped, any other parsed object is
	 * copied as its raw text, and anything that fails to parse becomes "*error*". Returns null if
	 * the final map cannot be serialized.
	 */
	public String toJsonString(boolean visible){
		String ret = null;

		Map<String,Object> map = new HashMap<>();
		map.put("idx",this.idx);

		if(!visible){
			map.put("type",this.type);
			map.put("digits",this.digits);
			map.put("period",this.period);
			map.put("counter",this.counter);
			map.put("algorithm",this.algorithm);
		}else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				// The null defaults make readValue throw IllegalArgumentException, so an unset
				// field becomes "*error*" as a malformed one does.
				Map<String, String> map1 = mapper.readValue(this.type, Map.class);
				if(!"hidden".equals(map1.get("option"))){
					map.put("type", this.type);
				}
			} catch (IOException | IllegalArgumentException e) {
				map.put("type", "*error*");
			}
			try {
				Map<String, String> map2 = mapper.readValue(this.digits, Map.class);
				if(!"hidden".equals(map2.get("option"))){
					map.put("digits", this.digits);
				}
			} catch (IOException | IllegalArgumentException e) {
				map.put("digits", "*error*");
			}
			try {
				Map<String, String> map3 = mapper.readValue(this.period, Map.class);
				if(!"hidden".equals(map3.get("option"))){
					map.put("period", this.period);
				}
			} catch (IOException | IllegalArgumentException e) {
				map.put("period", "*error*");
			}
			try {
				Map<String, String> map4 = mapper.readValue(this.counter, Map.class);
				if(!"hidden".equals(map4.get("option"))){
					map.put("counter", this.counter);
				}
			} catch (IOException | IllegalArgumentException e) {
				map.put("counter", "*error*");
			}
			try {
				Map<String, String> map5 = mapper.readValue(this.algorithm, Map.class);
				if(!"hidden".equals(map5.get("option"))){
					map.put("algorithm", this.algorithm);
				}
			} catch (IOException | IllegalArgumentException e) {
				map.put("algorithm", "*error*");
			}
		}
		map.put("already",this.already);
		// updated is written as epoch milliseconds or null, Jackson's default for a Date.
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

	/**
	 * Jackson maps JSON keys to the setters. A "ret" key would fill the public field, so ret is
	 * reset after a successful read, and unknown keys fail under Jackson's default and lead to the
	 * error branch.
	 */
	public static Parameters makeByJsonStr(String jsonStr){
		Parameters parameters = null;
		ObjectMapper mapper = new ObjectMapper();
		try {
			parameters = mapper.readValue(jsonStr, Parameters.class);
			parameters.ret = null;
		} catch (JsonProcessingException e) {
			String ret = "";
			Log.LogOut(Log.LOG_ERR,e.toString());

			parameters = new Parameters();

			Map<String,Object> map = new HashMap<>();
			map.put("result","error");
			map.put("message",e.toString());
			// If even the error map cannot be serialized, the exception text itself becomes ret,
			// so every failure leaves isError true.
			try {
				ret = mapper.writeValueAsString(map);
			} catch (JsonProcessingException e1) {
				Log.LogOut(Log.LOG_ERR,e1.toString());
				ret = e1.toString();
			}
			parameters.ret = ret;
		}
		return parameters;
	}
}
