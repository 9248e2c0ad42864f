/*
 * Builds a non-cancelable alert whose message text comes from DialogueUtil for the given ID and
 * whose OK button reports back to the calling activity.
 */
package com.sap.techmon.dialogues;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sap.techmon.activities.ISystemMonitoringActivity;

public class DialogueBuilder {

	public static AlertDialog buildAlertDialogue(final Activity activity,
			int dialogueID) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Because the dialog is not cancelable, the back key does not dismiss it, so OK is the
		// only way out.
		builder.setCancelable(false).setMessage(
				DialogueUtil.getMessageForDialogue(dialogueID));

		// The activity must implement ISystemMonitoringActivity, or the cast in the OK handler
		// throws ClassCastException when the button is pressed.
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						((ISystemMonitoringActivity) activity)
								.processAlertOKDecision();
					}
				});
		AlertDialog diag = builder.create();
		return diag;
	}

}
