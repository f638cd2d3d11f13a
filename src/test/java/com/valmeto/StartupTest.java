package com.valmeto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

public class StartupTest {
	@Test
	public void initializeReadsPropertiesOnceAndSetsLogLevel() {
		System.setProperty("com.valmeto.server", "http://127.0.0.1:1/OTPKeySVR");
		Init.Initialize();
		assertEquals("http://127.0.0.1:1/OTPKeySVR", Defined.SERVER);
		assertEquals("https://push.vendor.example/functions/api", Defined.PUSHER);
		assertEquals(Defined.LOGLEVEL, Log.logLevel);
		assertTrue(Init.wasInitedService);

		System.setProperty("com.valmeto.server", "http://127.0.0.1:2/other");
		Init.Initialize();
		Defined.InitDefined();
		assertEquals("http://127.0.0.1:1/OTPKeySVR", Defined.SERVER);
	}

	@Test
	public void resultNames() {
		assertEquals("SUCCESS", Defined.ResultString(Defined.SUCCESS));
		assertEquals("ERROR", Defined.ResultString(Defined.ERROR));
		assertEquals("UNKNOWN", Defined.ResultString(-2));
	}

	@Test
	public void logWritesOnlyUpToItsLevelToTheDatedStream() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Log.LogInstance(out);
		Log.SetLogForWarning();
		Log.LogOut(Log.LOG_ERR, "error shown");
		Log.LogOut(Log.LOG_WAR, "warning shown");
		Log.LogOut(Log.LOG_DBG, "debug hidden");
		Log.LogOut(Log.LOG_NONE, "none hidden");
		Log.SetLogForNone();
		Log.LogOut(Log.LOG_ERR, "error hidden");
		String text = out.toString();
		assertTrue(text.matches("(?s)\\[[^\\]]+ \\d{4}\\] \\[ERR\\]error shown\\R\\[[^\\]]+\\] \\[WAR\\]warning shown\\R"), text);
		assertTrue(Log.IsLogForNone());
		assertFalse(Log.IsLogForError());
	}

	@Test
	public void permitPassIsExactAndCaseSensitive() {
		assertTrue(Permit.HasPermitPass("verifyOTP"));
		assertTrue(Permit.HasPermitPass(""));
		assertFalse(Permit.HasPermitPass("verifyotp"));
		assertFalse(Permit.HasPermitPass("delCredential"));
		assertFalse(Permit.HasPermitPass(null));
	}
}
