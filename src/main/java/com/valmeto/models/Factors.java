/*
 * Holds an index, five factor strings and an update time, and converts itself to and from JSON.
 * toJsonString(false) writes every factor as it is, while toJsonString(true) parses each factor as
 * a JSON object and leaves out those whose "option" is "hidden". makeByJsonStr never returns null:
 * on bad input it returns a blank instance whose ret holds an error JSON, so callers check isError
 * before trusting the fields.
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

public class Factors
{
	private int idx = -1;
	private String factor1 = "";
	private String factor2 = "";
	private String factor3 = "";
	private String factor4 = "";
	private String factor5 = "";
	private Date updated = null;
	
	// error response JSON; non-null marks this object as an error
    public String ret;
    public Factors(){}

	public int getIdx() { return idx;}
	public void setIdx(int idx) { this.idx = idx; }

	public String getFactor1() {return factor1;}
	public void setFactor1(String factor1) {this.factor1 = factor1;}
	public String getFactor2() {return factor2;}
	public void setFactor2(String factor2) {this.factor2 = factor2;}
	public String getFactor3() {return factor3;}
	public void setFactor3(String factor3) {this.factor3 = factor3;}
	public String getFactor4() {return factor4;}
	public void setFactor4(String factor4) {this.factor4 = factor4;}
	public String getFactor5() {return factor5;}
	public void setFactor5(String factor5) {this.factor5 = factor5;}

	public Date getUpdated() {
		return updated;
	}
	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	/**
	 * When visible is true, each factor must itself be a JSON object. For example
	 * {"value":"a","option":"hidden"} is left out of the output, {"value":"a","option":"fixed"} is
	 * copied as the raw string, and text that does not parse as an object is replaced by
	 * "*error*". idx and updated are written in both modes, and the method returns null if the
	 * final serialization fails.
	 */
	public String toJsonString(boolean visible){
		String ret = null;

		Map<String,Object> map = new HashMap<>();
		map.put("idx",this.idx);

		if(!visible){
			map.put("factor1",this.factor1);
			map.put("factor2",this.factor2);
			map.put("factor3",this.factor3);
			map.put("factor4",this.factor4);
			map.put("factor5",this.factor5);
		}else{
			ObjectMapper mapper = new ObjectMapper();
			try {
				Map<String,String> map1 = mapper.readValue(this.factor1,Map.class);
				if(!"hidden".equals(map1.get("option"))){
					map.put("factor1",this.factor1);
				}
			} catch (IOException | IllegalArgumentException e) {
				map.put("factor1","*error*");
			}
			try {
				Map<String,String> map2 = mapper.readValue(this.factor2,Map.class);
				if(!"hidden".equals(map2.get("option"))){
					map.put("factor2",this.factor2);
				}
			} catch (IOException | IllegalArgumentException e) {
				map.put("factor2","*error*");
			}
			try {
				Map<String,String> map3 = mapper.readValue(this.factor3,Map.class);
				if(!"hidden".equals(map3.get("option"))){
					map.put("factor3",this.factor3);
				}
			} catch (IOException | IllegalArgumentException e) {
				map.put("factor3","*error*");
			}
			try {
				Map<String,String> map4 = mapper.readValue(this.factor4,Map.class);
				if(!"hidden".equals(map4.get("option"))){
					map.put("factor4",this.factor4);
				}
			} catch (IOException | IllegalArgumentException e) {
				map.put("factor4","*error*");
			}
			try {
				Map<String,String> map5 = mapper.readValue(this.factor5,Map.class);
				if(!"hidden".equals(map5.get("option"))){
					map.put("factor5",this.factor5);
				}
			} catch (IOException | IllegalArgumentException e) {
				map.put("factor5","*error*");
			}
		}
		// Jackson writes a Date as epoch milliseconds by default, so updated appears as a number
		// or null.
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
	 * Jackson fills the fields through the setters, and it also sets the public ret field if the
	 * input has a "ret" key, which is why ret is cleared right after a successful read. Unknown
	 * keys fail under Jackson's default and take the error path.
	 */
	public static Factors makeByJsonStr(String jsonStr){
		Factors factors = null;
		ObjectMapper mapper = new ObjectMapper();
		try {
			factors = mapper.readValue(jsonStr, Factors.class);
			factors.ret = null;
		} catch (JsonProcessingException e) {
			String ret = "";
			Log.LogOut(Log.LOG_ERR,e.toString());

			factors = new Factors();

			Map<String,Object> map = new HashMap<>();
			map.put("result","error");
			map.put("message",e.toString());
			try {
				// If even the error map cannot be written, the exception text is used instead, so
				// ret is non-null on every failure path and isError reports true.
				ret = mapper.writeValueAsString(map);
			} catch (JsonProcessingException e1) {
				Log.LogOut(Log.LOG_ERR,e1.toString());
				ret = e1.toString();
			}
			factors.ret = ret;
		}
		return factors;
	}
}
