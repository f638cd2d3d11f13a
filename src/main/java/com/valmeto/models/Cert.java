/*
 * Key and certificate record holding PEM text for a private key, public key and certificate, each
 * trimmed when set. The format checks look for PEM header strings. x509Certificate parses the
 * certificate text, and publicKey decodes an SPKI public key into an RSA key. makeByJsonStr builds
 * an instance from JSON and sets ret to an error JSON string on failure.
 */
package com.valmeto.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Cert {
	// members
	private int idx = -1;
	private String uuid = null;
	private String ucid = null;
	private String pri = null;
	private String pub = null;
	private String crt = null;
	private Date updated = null;

	/**
	 * Excluded from JSON, so it is neither written nor read from input.
	 */
	@JsonIgnore
	public String ret;

	// properties
	public int getIdx() {
		return this.idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
		return;
	}

	public String getUuid() {
		return this.uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
		return;
	}

	public String getUcid() {
		return this.ucid;
	}

	public void setUcid(String ucid) {
		this.ucid = ucid;
		return;
	}

	public String getPri() {
		return pri;
	}

	/**
	 * Trimming keeps surrounding whitespace out of the header checks and the Base64 decoding.
	 */
	public void setPri(String pri) {
		if (pri != null) {
			this.pri = pri.trim();
		} else {
			this.pri = null;
		}
		return;
	}

	public String getPub() {
		return pub;
	}

	public void setPub(String pub) {
		if (pub != null) {
			this.pub = pub.trim();
		} else {
			this.pub = null;
		}
		return;
	}

	public String getCrt() {
		return crt;
	}

	public void setCrt(String crt) {
		if (crt != null) {
			this.crt = crt.trim();
		} else {
			this.crt = null;
		}
		return;
	}

	public Date getUpdated() {
		return this.updated;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
		return;
	}

	// functions
	public boolean isError() {
		return (this.ret != null) ? true : false;
	}

	/**
	 * crt must not be null. A parse failure prints the stack trace and returns null.
	 */
	public X509Certificate x509Certificate() {
		InputStream is = new ByteArrayInputStream(this.crt.getBytes());
		CertificateFactory cf;
		try {
			cf = CertificateFactory.getInstance("X509");
			X509Certificate x509 = (X509Certificate) cf.generateCertificate(is);
			return x509;
		} catch (CertificateException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * True if either header matches. A PKCS#1 private key with an SPKI public key makes both this
	 * and isPKCS8 true.
	 */
	public boolean isPKCS1() {
		if (this.pri != null) {
			if (this.pri.contains("BEGIN RSA PRIVATE KEY")) {
				return true;
			}
		}
		if (this.pub != null) {
			if (this.pub.contains("BEGIN RSA PUBLIC KEY")) {
				return true;
			}
		}
		return false;
	}

	public boolean isPKCS8() {
		if (this.pri != null) {
			if (this.pri.contains("BEGIN PRIVATE KEY")) {
				return true;
			}
			if (this.pri.contains("BEGIN ENCRYPTED PRIVATE KEY")) {
				return true;
			}
		}

		if (this.pub != null) {
			if (this.pub.contains("BEGIN PUBLIC KEY")) {
				return true;
			}
		}

		return false;
	}

	public boolean isEncrypted() {
		if (this.pri != null) {
			if (this.pri.contains("BEGIN ENCRYPTED PRIVATE KEY")) {
				return true;
			}
		}
		return false;
	}

	public RSAPublicKey publicKey() {
		// PKCS8 may be detected from the private key alone
		if (isPKCS8() == false || this.pub == null) {
			return null;
		}
		// Strips only the SPKI header, footer and line breaks. Any other leftover text, such as a
		// PKCS#1 header, makes the Base64 decoder throw IllegalArgumentException, which is not
		// caught.
		String publicKeyPEM = this.pub //
				.replace("-----BEGIN PUBLIC KEY-----", "") //
				.replace("\r", "") //
				.replace("\n", "") //
				.replace("-----END PUBLIC KEY-----", "") //
				.trim();

		KeyFactory factory;
		try {
			factory = KeyFactory.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}

		byte[] encoded = Base64.getDecoder().decode(publicKeyPEM);
		if (encoded == null) {
			return null;
		}

		// Expects DER SubjectPublicKeyInfo bytes; the result is cast to RSAPublicKey, so a non-RSA
		// key fails inside the RSA factory.
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(encoded);
		try {
			RSAPublicKey publicKey = (RSAPublicKey) factory.generatePublic(x509KeySpec);
			return publicKey;
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Binds through the setters, so the PEM fields are trimmed. On a JSON processing error, it
	 * returns an empty Cert whose ret holds {"result":"error","message":...}.
	 */
	public static Cert makeByJsonStr(final String jsonStr) {
		ObjectMapper mapper = new ObjectMapper();
		Cert cert = null;

		try {
			cert = mapper.readValue(jsonStr, Cert.class);
			cert.ret = null;
		} catch (JsonProcessingException e) {
			String str = "";
			Log.LogOut(Log.LOG_ERR, e.toString());
			cert = new Cert();
			Map<String, Object> jmap = new HashMap<String, Object>();
			jmap.put("result", "error");
			jmap.put("message", e.toString());
			try {
				str = mapper.writeValueAsString(jmap);
			} catch (JsonProcessingException e1) {
				// If the error map cannot be written, the exception text becomes the error string.
				Log.LogOut(Log.LOG_ERR, e1.toString());
				str = e1.toString();
			}
			cert.ret = str;
		}
		return cert;
	}
}
