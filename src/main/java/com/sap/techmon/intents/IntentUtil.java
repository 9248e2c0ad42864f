/*
 * Defines three string constants used as intent action names, so every sender and receiver of
 * these actions uses the same value.
 */
package com.sap.techmon.intents;

public class IntentUtil {
	
	public static final String ACTION_LOCK_APPLICATION = "com.sap.techmon.LOCK_APPLICATION";
	public static final String	ACTION_POSTPONE_TIMER="com.sap.techmon.POSTPONE_TIMER";
	public static final String  ACTION_RESTART_TIMER = "com.sap.techmon.RESTART_TIMER";
}
