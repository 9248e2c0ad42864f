/*
 * Maps a DialoguesID constant to the string resource ID of the message shown in that dialogue.
 */
package com.sap.techmon.dialogues;

import com.sap.techmon.application.R;

public class DialogueUtil {

	/**
	 * Returns a resource ID rather than text, which DialogueBuilder passes to
	 * AlertDialog.Builder.setMessage(int) to resolve.
	 */
	public static int getMessageForDialogue(int dialogueID) {

		// Default for any ID without a case: for example DIAG_UNKNOWN_ERROR (10) or DIAG_NO_MOS
		// (16) matches nothing and returns unknown_error.
		int message = R.string.unknown_error;

		switch (dialogueID) {

		case DialoguesID.DIAG_NETWORK_ERROR:
			message = R.string.nt_err;
			break;

		case DialoguesID.DIAG_AUTH_ERROR:
			message = R.string.auth_err;
			break;

		case DialoguesID.DIAG_CLIENT_ERROR:
			message = R.string.client_err;
			break;

		case DialoguesID.DIAG_HTTP_ERROR:
			message = R.string.http_err;
			break;

		case DialoguesID.DIAG_PARSE_ERROR:
			message = R.string.parse_error;
			break;

		// XML errors are shown with the same unknown_error text as the default.
		case DialoguesID.DIAG_XML_ERROR:
			message = R.string.unknown_error;
			break;

		case DialoguesID.DIAG_INITIALIZATION_ERROR:
			message = R.string.dialog_initialization_error;
			break;

		case DialoguesID.DIAG_INITIALIZATION_SUP_ERROR:
			message = R.string.dialog_sup_error;
			break;

		case DialoguesID.DIAG_NO_FAV_POWL_QUERIES:
			message = R.string.diag_no_fav;
			break;
			
		case DialoguesID.DIAG_SYS_NOT_CONFIGURED:
			message = R.string.diag_missing_config;
			break;
			
		case DialoguesID.DIAG_ALERT_DETAILS_ERROR:
			message = R.string.diag_noalrt_det;
			break;
			
		case DialoguesID.DIAG_NO_SETTINGS:
			message = R.string.diag_missing_settings;
			break;
			
		case DialoguesID.DIAG_ERROR_IN_SETTINGS:
			message = R.string.diag_error_settings;
			break;
			
		case DialoguesID.DIAG_NO_METRICS:
			message = R.string.diag_no_metrics;
			break;
		}

		return message;
	}

}
