/*
 * Integer IDs for error and diagnostic dialogues, passed to DialogueBuilder and resolved to
 * message text by DialogueUtil.
 */
package com.sap.techmon.dialogues;

public class DialoguesID {

	// Error Dialogues
	public static final int DIAG_NETWORK_ERROR = 1;
	public static final int DIAG_AUTH_ERROR = 2;
	public static final int DIAG_CLIENT_ERROR = 3;
	public static final int DIAG_HTTP_ERROR = 4;
	public static final int DIAG_PARSE_ERROR = 5;
	public static final int DIAG_XML_ERROR = 6;
	public static final int DIAG_INITIALIZATION_ERROR = 101;
	public static final int DIAG_INITIALIZATION_SUP_ERROR=102;
	
	//Diagnostic dialogues
	public static final int DIAG_UNKNOWN_ERROR = 10;
	public static final int DIAG_NO_FAV_POWL_QUERIES = 11;
	public static final int DIAG_NO_SETTINGS = 12;
	public static final int DIAG_SYS_NOT_CONFIGURED = 13;
	public static final int DIAG_ERROR_IN_SETTINGS = 14;
	public static final int DIAG_NO_METRICS = 15;
	public static final int DIAG_NO_MOS = 16;
	public static final int DIAG_ALERT_DETAILS_ERROR = 17;
}
