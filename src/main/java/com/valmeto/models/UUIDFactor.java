package com.valmeto.models;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.Log;
import com.valmeto.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The five factors that a UUID is made from; "ret" is set only when parsing fails in
 * makeByJsonStr.
 */
public class UUIDFactor
{
	private String factor1 = "";
	private String factor2 = "";
	private String factor3 = "";
	private String factor4 = "";
	private String factor5 = "";

	// error response JSON; non-null marks this object as an error
	public String ret;
	public UUIDFactor(){}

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

	public String toJsonString(){
		Map<String,Object> map = new HashMap<>();
		map.put("factor1",this.factor1);
		map.put("factor2",this.factor2);
		map.put("factor3",this.factor3);
		map.put("factor4",this.factor4);
		map.put("factor5",this.factor5);
		return Utils.makeJsonStr(map);
	}

	/**
	 * Never returns null: on bad input it returns an empty UUIDFactor whose ret carries
	 * {"result":"error","message":...}.
	 */
	public static UUIDFactor makeByJsonStr(String jsonStr){
		UUIDFactor uuidFactor = null;
		try {
			uuidFactor = new ObjectMapper().readValue(jsonStr, UUIDFactor.class);
			uuidFactor.ret = null;
		} catch (JsonProcessingException e) {
			Log.LogOut(Log.LOG_ERR,e.toString());
			uuidFactor = new UUIDFactor();
			uuidFactor.ret = Utils.makeJsonResult(e);
		}
		return uuidFactor;
	}
}
