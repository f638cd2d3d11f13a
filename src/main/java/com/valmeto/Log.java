/*
 * Provides a PrintStream that prefixes each println(String) with the current date, plus static
 * logging helpers filtered by one shared level. A message passes when logLevel is at least its own
 * level, so higher numbers let more through. Output goes to the instance made by LogInstance, or
 * to System.out without a timestamp if none was made.
 */
package com.valmeto;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

public class Log extends PrintStream {
	private static Log log = null;

	public Log(OutputStream out) {
		super(out);
	}

	/**
	 * Only println(String) is overridden; other print and println overloads write without the
	 * timestamp.
	 */
	@Override
	public void println(String string) {
		Date now = new Date();
		super.println("[" + now.toString() + "] " + string);
		return;
	}

	//LOG LEVEL
	public static final int LOG_INF = 0x04;
	public static final int LOG_DBG = 0x03;
	public static final int LOG_WAR = 0x02;
	public static final int LOG_ERR = 0x01;
	public static final int LOG_NONE = 0x00;

	/**
	 * Starting at LOG_NONE means no leveled message prints until a level is set.
	 */
	public static int logLevel = LOG_NONE;

	public static final void SetLogForInfo() {
		logLevel = LOG_INF;
		return;
	}

	public static final void SetLogForDebug() {
		logLevel = LOG_DBG;
		return;
	}

	public static final void SetLogForWarning() {
		logLevel = LOG_WAR;
		return;
	}

	public static final void SetLogForError() {
		logLevel = LOG_ERR;
		return;
	}

	public static final void SetLogForNone() {
		logLevel = LOG_NONE;
		return;
	}

	/**
	 * For example, with logLevel at LOG_WAR (2), info (4) and debug (3) fail while warning and
	 * error pass.
	 */
	public static final boolean IsLogForInfo() {
		if (logLevel >= LOG_INF) {
			return true;
		} else {
			return false;
		}
	}

	public static final boolean IsLogForDebug() {
		if (logLevel >= LOG_DBG) {
			return true;
		} else {
			return false;
		}
	}

	public static final boolean IsLogForWarning() {
		if (logLevel >= LOG_WAR) {
			return true;
		} else {
			return false;
		}
	}

	public static final boolean IsLogForError() {
		if (logLevel >= LOG_ERR) {
			return true;
		} else {
			return false;
		}
	}

	public static final boolean IsLogForNone() {
		if (logLevel == LOG_NONE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * No range check: any int is stored. A value such as 9 passes every level, and a negative
	 * value blocks all of them.
	 */
	public static final void SetLogFor(final int loglevel) {
		logLevel = loglevel;
		return;
	}

	//
	// Log.LogOut
	//
	public static void LogOut(Log log, String str) {
		// A null stream falls back to System.out, which does not add the timestamp.
		if (log == null) {
			System.out.println(str);
		} else {
			log.println(str);
		}
		return;
	}

	public static void LogOut(String str) {
		LogOut(Log.log, str);
		return;
	}

	public static void InfoOut(String str) {
		if (Log.IsLogForInfo()) {
			LogOut("[INF]" + str);
		}
		return;
	}

	public static void DebugOut(String str) {
		if (Log.IsLogForDebug()) {
			LogOut("[DBG]" + str);
		}
		return;
	}

	public static void WarningOut(String str) {
		if (Log.IsLogForWarning()) {
			LogOut("[WAR]" + str);
		}
		return;
	}

	public static void ErrorOut(String str) {
		if (Log.IsLogForError()) {
			LogOut("[ERR]" + str);
		}
		return;
	}

	/**
	 * Routes to the matching level helper so the level prefix and filter apply. LOG_NONE and
	 * unknown values print nothing.
	 */
	public static void LogOut(int loglevel, String str) {
		switch (loglevel) {
		case Log.LOG_INF:
			InfoOut(str);
			break;
		case Log.LOG_DBG:
			DebugOut(str);
			break;
		case Log.LOG_WAR:
			WarningOut(str);
			break;
		case Log.LOG_ERR:
			ErrorOut(str);
			break;
		default:
			break;
		}
		return;
	}

	/**
	 * Replaces the shared instance that LogOut(String) writes to from then on.
	 */
	public static Log LogInstance(OutputStream outst) {
		Log.log = new Log(outst);
		return Log.log;
	}
}
