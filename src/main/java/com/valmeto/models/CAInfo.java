/*
 * Certificate-authority settings: subject fields (country, service name and domain), validity days
 * for root and user certificates, the warning threshold and a serial number. toJsonString writes
 * them as JSON, makeByJsonStr binds JSON back through the setters, isSame compares two records and
 * copyFrom overwrites one with another. A non-null ret marks a failed parse and carries an error
 * JSON string.
 */
package com.valmeto.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.Defined;
import com.valmeto.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CAInfo {
	// index
	private int idx = -1;
	//
	private String country = "US";
	private String svcname = "OTPKEY";
	private String svcdomain = "VENDOR.EXAMPLE";

	//
	private int rootdays = Defined.OTPKEY_CA_ROOT_DAYS;
	private int userdays = Defined.OTPKEY_CA_USER_DAYS;
	private int warndays = Defined.OTPKEY_CA_WARN_DAYS;

	//
	private long serial = 1L;
	private Date updated = null;

	// return
	public String ret;

	// properties
	public int getIdx() {
		return this.idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
		return;
	}

	public String getCountry() {
		return this.country;
	}

	public void setCountry(String country) {
		this.country = country;
		return;
	}

	public String getSvcname() {
		return this.svcname;
	}

	public void setSvcname(String svcname) {
		this.svcname = svcname;
		return;
	}

	public String getSvcdomain() {
		return this.svcdomain;
	}

	public void setSvcdomain(String svcdomain) {
		this.svcdomain = svcdomain;
		return;
	}

	public int getRootdays() {
		return this.rootdays;
	}

	public void setRootdays(int rootdays) {
		this.rootdays = rootdays;
		return;
	}

	public int getUserdays() {
		return this.userdays;
	}

	public void setUserdays(int userdays) {
		this.userdays = userdays;
		return;
	}

	public int getWarndays() {
		return this.warndays;
	}

	public void setWarndays(int warndays) {
		this.warndays = warndays;
		return;
	}

	public long getSerial() {
		return this.serial;
	}

	public void setSerial(long serial) {
		this.serial = serial;
		return;
	}

	public Date getUpdated() {
		return this.updated;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
		return;
	}

	/**
	 * Writes all nine fields but not ret. Jackson writes updated as epoch milliseconds by default,
	 * or null if unset. Returns null if serialization fails.
	 */
	public String toJsonString() {
		Map<String, Object> jmap = new HashMap<String, Object>();
		jmap.put("idx", this.idx);
		jmap.put("country", this.country);
		jmap.put("svcname", this.svcname);
		jmap.put("svcdomain", this.svcdomain);
		jmap.put("rootdays", this.rootdays);
		jmap.put("userdays", this.userdays);
		jmap.put("warndays", this.warndays);
		jmap.put("serial", this.serial);
		jmap.put("updated", this.updated);
		ObjectMapper mapper = new ObjectMapper();
		String jstr = null;
		try {
			jstr = mapper.writeValueAsString(jmap);
		} catch (JsonProcessingException e) {
			Log.LogOut(Log.LOG_ERR, e.toString());
			jstr = null;
		}
		return jstr;
	}

	// functions
	@JsonIgnore
	public boolean isError() {
		return (this.ret != null) ? true : false;
	}

	@JsonIgnore
	public boolean isSame(final CAInfo caInfo, final boolean forRootCA) {
		if (caInfo == null) {
			return false;
		}
		if (caInfo.getIdx() != this.idx) {
			return false;
		}
		if (caInfo.getCountry().equals(this.getCountry()) != true) {
			return false;
		}
		if (caInfo.getSvcname().equals(this.getSvcname()) != true) {
			return false;
		}
		if (caInfo.getSvcdomain().equals(this.getSvcdomain()) != true) {
			return false;
		}
		if (caInfo.getRootdays() != this.rootdays) {
			return false;
		}
		if (caInfo.getSerial() != this.serial) {
			return false;
		}
		// root-ca need just above.
		if (forRootCA == true) {
			return true;
		}
		//
		if (caInfo.getUserdays() != this.userdays) {
			return false;
		}
		if (caInfo.getWarndays() != this.warndays) {
			return false;
		}
		return true;
	}

	@JsonIgnore
	public boolean isSame(final CAInfo caInfo) {
		return isSame(caInfo, false);
	}

	@JsonIgnore
	public boolean isSameRootCA(final CAInfo caInfo) {
		return isSame(caInfo, true);
	}

	@JsonIgnore
	public void copyFrom(final CAInfo caInfo) {
		this.setIdx(caInfo.getIdx());
		this.setCountry(caInfo.getCountry());
		this.setSvcname(caInfo.getSvcname());
		this.setSvcdomain(caInfo.getSvcdomain());
		this.setRootdays(caInfo.getRootdays());
		this.setUserdays(caInfo.getUserdays());
		this.setWarndays(caInfo.getWarndays());
		this.setSerial(caInfo.getSerial());
		this.setUpdated(caInfo.getUpdated());
		return;
	}

	/**
	 * Binds through the bean setters. On a JSON processing error, it returns a default-valued
	 * CAInfo whose ret holds {"result":"error","message":...}.
	 */
	public static CAInfo makeByJsonStr(final String jsonStr) {
		ObjectMapper mapper = new ObjectMapper();
		CAInfo caInfo = null;

		try {
			caInfo = mapper.readValue(jsonStr, CAInfo.class);
			// ret is a public field that Jackson can fill from the input, so it is cleared to keep
			// success reports clean.
			caInfo.ret = null;
		} catch (JsonProcessingException e) {
			String str = "";
			Log.LogOut(Log.LOG_ERR, e.toString());
			caInfo = new CAInfo();
			Map<String, Object> jmap = new HashMap<String, Object>();
			jmap.put("result", "error");
			jmap.put("message", e.toString());
			try {
				str = mapper.writeValueAsString(jmap);
			} catch (JsonProcessingException e1) {
				Log.LogOut(Log.LOG_ERR, e1.toString());
				// If even the error map cannot be written, the exception text becomes the error
				// string.
				str = e1.toString();
			}
			caInfo.ret = str;
		}
		return caInfo;
	}
}
