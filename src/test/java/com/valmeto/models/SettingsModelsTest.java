package com.valmeto.models;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

public class SettingsModelsTest {
	@Test
	public void authPolicyValuesAndRoundTrip() {
		AuthPolicy policy = new AuthPolicy();
		policy.setValue(AuthPolicy.AUTO_SEND_SMS_OTP, "true");
		policy.setValue("unlisted", "x");
		assertTrue(policy.isValue(AuthPolicy.AUTO_SEND_SMS_OTP, "true"));
		assertFalse(policy.isValue(AuthPolicy.AUTO_SEND_EMAIL_OTP, "true"));

		AuthPolicy copy = AuthPolicy.makeByJsonStr(policy.toString());
		assertEquals(-1, copy.getIdx());
		assertNull(copy.getUpdated());
		assertEquals("true", copy.getValue(AuthPolicy.AUTO_SEND_SMS_OTP));
		assertNull(copy.getValue("unlisted"));

		AuthPolicy read = AuthPolicy.makeByJsonStr("{\"idx\":3,\"updated\":1000,\"auto_send_push_otp\":\"false\"}");
		assertEquals(3, read.getIdx());
		assertEquals(new Date(1000), read.getUpdated());
		assertEquals("{\"auto_send_push_otp\":\"false\"}", read.getJson());
		assertEquals("{}", AuthPolicy.makeByJsonStr("not json").getJson());
	}

	@Test
	public void messageLinkKeepsListedNames() {
		MessageLink link = MessageLink.makeByJsonStr("{\"idx\":2,\"updated\":5,\"login_link\":\"https://l\",\"other\":\"o\"}");
		assertEquals(2, link.getIdx());
		assertEquals(new Date(5), link.getUpdated());
		assertEquals("o", link.getValue("other"));
		link.setValue("confirmation_link", "https://c");
		String text = link.toString();
		assertTrue(text.contains("\"login_link\":\"https://l\"") && text.contains("\"confirmation_link\":\"https://c\""), text);
		assertTrue(text.contains("\"updated\":5") && !text.contains("other"), text);
	}

	@Test
	public void smsConfigIsAvailableWhenReadFromJson() {
		SMSConfig config = SMSConfig.makeByJsonStr(
				"{\"idx\":1,\"name\":\"twiliosms\",\"selected\":1,\"sid\":\"AC1\",\"token\":\"t\",\"sender\":\"+15550001\"}");
		assertEquals("twiliosms", config.getName());
		assertEquals(1, config.getSelected());
		assertEquals("AC1", config.getValue("sid"));
		assertTrue(config.isAvailable());
		assertTrue(config.toString().contains("\"sender\":\"+15550001\""));

		config.setValue("sender", "");
		assertFalse(config.isAvailable());
		assertFalse(SMSConfig.makeByJsonStr("{\"name\":\"other\",\"sid\":\"a\",\"token\":\"t\",\"sender\":\"s\"}").isAvailable());
		assertFalse(SMSConfig.makeByJsonStr("{\"name\":\"twiliosms\",\"sid\":\"a\",\"token\":\"t\"}").isAvailable());
	}
}
