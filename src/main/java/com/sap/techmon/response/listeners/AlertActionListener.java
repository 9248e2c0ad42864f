/*
 * Handles the reply to an alert action without reading its body. It hands null to the inherited
 * updateResultsInUi. If that throws, the error is logged and appended to the application's
 * exception message, the progress dialog is dismissed, and the XML error dialog is shown. The
 * follow-up step only dismisses the progress dialog.
 */
package com.sap.techmon.response.listeners;

import android.app.Activity;
import android.app.ProgressDialog;

import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmparser.ISDMODataEntry;
import com.sap.techmon.activities.ISystemMonitoringActivity;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialoguesID;

import java.util.List;

import org.apache.http.HttpResponse;

public class AlertActionListener extends ResponseListener {
	private Activity alertdetailActivity;

	public AlertActionListener(ProgressDialog dialogue,
			TechnicalMonitoringApp app, Activity activity) {

		super(dialogue, app);
		alertdetailActivity = activity;
	}

	@Override
	protected void startNewActivity() {
		pgDialogue.dismiss();

	}

	@Override
	protected void updateResults(List<ISDMODataEntry> entries) {


	}

	@Override
	protected void updateResponse(ISDMRequest request, HttpResponse response) {
		try {

			updateResultsInUi(null);
			
		} catch (Exception e) {

			logger.e("TechnicalMonitoringApp", e.getMessage());
			application.exceptionMessage.append(e.getMessage());
			pgDialogue.dismiss();
			dialogueID = DialoguesID.DIAG_XML_ERROR;
			displayDialog(dialogueID);
		}

	}

	@Override
	protected void displayDialog(final int dialogueID) {
		// The dialog is posted to the activity's UI thread because a reply may be handled on
		// another thread. The activity must implement ISystemMonitoringActivity, or the cast
		// fails.
		alertdetailActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((ISystemMonitoringActivity) alertdetailActivity)
						.displayDialogue(dialogueID);
			}
		});

	}

	@Override
	public void loadFromResources() {


	}

}
