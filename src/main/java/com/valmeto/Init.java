/*
 * Runs one-time service startup. It first applies the endpoint overrides in Defined, then sets the
 * shared log level from Defined's flags. wasInitService is set on entry and wasInitedService only
 * once all steps have run.
 */
package com.valmeto;

import com.valmeto.models.CAInfo;

public class Init {
	//
	// Init Value
	//
	public static boolean wasInitService = false;
	public static boolean wasInitedService = false;

	//
	// OTPKEY CA INFO
	//
	public static final CAInfo CA_CERT_INFO = new CAInfo();
	public static final String CA_CERT_PASS = null;

	public static void Initialize() {
		if (wasInitService) {
			return;
		}
		wasInitService = true;

		Defined.InitDefined();

		Log.LogOut(Log.LOG_INF, "Defined.Init()");
		Log.LogOut(Log.LOG_INF, " OTPKEY_SERVER_VERSION=" + Defined.OTPKEY_SERVER_VERSION);

		// This choice is always overwritten by the SetLogFor call below, so the effective level is
		// Defined.LOGLEVEL, warning by default.
		if (Defined.ISLOG == false) {
			Log.SetLogForNone();
		} else if (Defined.DEBUG == true) {
			Log.SetLogForInfo();
		} else {
			Log.SetLogForError();
		}
		Log.SetLogFor(Defined.LOGLEVEL);

		Log.InfoOut("Global.Init()");
		Log.InfoOut(" DEBUG=" + Defined.DEBUG);
		Log.InfoOut(" ISLOG=" + Defined.ISLOG);
		Log.InfoOut(" LOGLEVEL=" + Defined.LOGLEVEL);

		wasInitedService = true;
		return;
	}
}
