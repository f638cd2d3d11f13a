package com.valmeto.models;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class RecordModelsTest {
	private static final String SHOWN = "{\"value\":\"v\",\"option\":\"fixed\"}";
	private static final String HIDDEN = "{\"value\":\"h\",\"option\":\"hidden\"}";

	@Test
	public void factorsRoundTripAndVisibleFilter() {
		Factors factors = new Factors();
		factors.setIdx(4);
		factors.setFactor1(SHOWN);
		factors.setFactor2(HIDDEN);
		factors.setFactor3("broken");

		Factors copy = Factors.makeByJsonStr(factors.toJsonString());
		assertFalse(copy.isError());
		assertEquals(4, copy.getIdx());
		assertEquals(HIDDEN, copy.getFactor2());

		String visible = factors.toJsonString(true);
		assertTrue(visible.contains("\"factor1\":\"" + SHOWN.replace("\"", "\\\"") + "\""), visible);
		assertFalse(visible.contains("factor2"), visible);
		assertTrue(visible.contains("\"factor3\":\"*error*\""), visible);

		// a null factor is written as *error*, and one whose option is null is kept
		visible = Factors.makeByJsonStr("{\"factor1\":null,\"factor2\":\"{\\\"option\\\":null}\"}").toJsonString(true);
		assertTrue(visible.contains("\"factor1\":\"*error*\"") && visible.contains("factor2"), visible);
	}

	@Test
	public void metadataVisibleFilter() {
		Metadata metadata = new Metadata();
		metadata.setIssuer(HIDDEN);
		metadata.setAccount(SHOWN);
		String visible = metadata.toJsonString(true);
		assertFalse(visible.contains("issuer"), visible);
		assertTrue(visible.contains("account"), visible);
		assertEquals(SHOWN, Metadata.makeByJsonStr(metadata.toJsonString()).getAccount());
	}

	@Test
	public void parametersVisibleWithUnsetFields() {
		Parameters parameters = new Parameters();
		parameters.setDigits(HIDDEN);
		parameters.setType(SHOWN);
		String visible = parameters.toJsonString(true);
		assertFalse(visible.contains("digits"), visible);
		assertTrue(visible.contains("\"period\":\"*error*\"") && visible.contains("\"already\":1"), visible);
		assertEquals(SHOWN, Parameters.makeByJsonStr(parameters.toJsonString()).getType());
	}

	@Test
	public void badJsonGivesErrorObjects() {
		assertTrue(Factors.makeByJsonStr("{").ret.contains("\"result\":\"error\""));
		assertTrue(Metadata.makeByJsonStr("[]").isError());
		assertTrue(Parameters.makeByJsonStr("{\"idx\":\"x\"}").isError());
		CAInfo caInfo = CAInfo.makeByJsonStr("nope");
		assertTrue(caInfo.isError() && caInfo.ret.contains("\"result\":\"error\""));
		assertEquals("OTPKEY", caInfo.getSvcname());
		assertNull(Jobj.makeByJsonStr("{"));
	}

	@Test
	public void caInfoComparedAndCopied() {
		CAInfo caInfo = new CAInfo();
		caInfo.setSvcdomain("EXAMPLE.COM");
		caInfo.setSerial(7L);
		CAInfo read = CAInfo.makeByJsonStr(caInfo.toJsonString());
		assertFalse(read.isError());
		assertTrue(read.isSame(caInfo));

		read.setUserdays(1);
		assertFalse(read.isSame(caInfo));
		assertTrue(read.isSameRootCA(caInfo));
		read.setSerial(8L);
		assertFalse(read.isSameRootCA(caInfo));
		assertFalse(caInfo.isSame(null));

		CAInfo copy = new CAInfo();
		copy.copyFrom(read);
		assertTrue(copy.isSame(read));
	}

	@Test
	public void jobjOptionsAndOtpResult() {
		Jobj jobj = Jobj.makeByJsonStr(HIDDEN);
		assertTrue(jobj.isHidden());
		assertFalse(jobj.isFixed());
		assertEquals("h", Jobj.makeByJsonStr(jobj.toJsonString()).getValue());

		OTPCode code = new OTPCode();
		code.setCode("123456");
		code.setVerified(true);
		OTPResult result = new OTPResult(code);
		assertEquals("123456", result.getCode());
		assertTrue(result.getVerified());
		assertFalse(result.getAlready());
	}
}
