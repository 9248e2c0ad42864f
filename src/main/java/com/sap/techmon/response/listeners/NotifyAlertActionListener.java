/*
 * Handles the reply to an action taken on an alert without reading the response body.
 * updateResponse only calls updateResultsInUi(null), updateResults does nothing, and
 * startNewActivity opens no screen but closes the progress dialog. Failures show DIAG_XML_ERROR on
 * the stored activity's UI thread.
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

/* Listener used to perform any action on Alert.
 * The response body is not parsed.
 */
public class NotifyAlertActionListener extends ResponseListener{

	/**
	 * Must implement ISystemMonitoringActivity, because displayDialog casts it.
	 */
	private Activity alertdetailActivity;

	public NotifyAlertActionListener(ProgressDialog dialogue,
			TechnicalMonitoringApp app, Activity activity) {
		super(dialogue, app);
		alertdetailActivity = activity;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.techmon.response.listeners.ResponseListener#startNewActivity()
	 */
	@Override
	protected void startNewActivity() {
		pgDialogue.dismiss();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.techmon.response.listeners.ResponseListener#updateResponse(com.sap.mobile.lib.sdmconnectivity.ISDMRequest, org.apache.http.HttpResponse)
	 */
	@Override
	protected void updateResponse(ISDMRequest request, HttpResponse response) {
		try {

			// null stands for "no entries"; updateResults ignores its argument, so nothing here
			// dereferences it.
			updateResultsInUi(null);	 

		} catch (Exception e) {
			// Any exception is logged and appended to exceptionMessage. The progress dialog is
			// closed before DIAG_XML_ERROR is shown.
			logger.e("TechnicalMonitoringApp", e.getMessage());
			application.exceptionMessage.append(e.getMessage());
			pgDialogue.dismiss();
			dialogueID = DialoguesID.DIAG_XML_ERROR;
			displayDialog(dialogueID);
		}	
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.techmon.response.listeners.ResponseListener#updateResults(java.util.List)
	 */

	@Override
	protected void updateResults(List<ISDMODataEntry> entries) {

	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.techmon.response.listeners.ResponseListener#displayDialog(int)
	 */

	@Override
	protected void displayDialog(final int dialogueID) {
		alertdetailActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				((ISystemMonitoringActivity) alertdetailActivity).displayDialogue(dialogueID);
			}
		});	
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.techmon.response.listeners.ResponseListener#loadFromResources()
	 */
	@Override
	public void loadFromResources() {
	}
}
