package com.sap.techmon.response.listeners;

import android.app.ProgressDialog;

import com.sap.mobile.lib.sdmconnectivity.ISDMNetListener;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequestStateElement;
import com.sap.mobile.lib.sdmparser.ISDMODataEntry;
import com.sap.mobile.lib.supportability.SDMLogger;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialoguesID;
import com.sap.techmon.util.SMRequestUtil;

import java.util.List;

import org.apache.http.HttpResponse;

/**
 * This class listens to server response and handles it accordingly.
 * 
 */
public abstract class ResponseListener implements ISDMNetListener {

	protected TechnicalMonitoringApp application;
	protected ProgressDialog pgDialogue;
	protected SDMLogger logger = SMRequestUtil.getLogger();
	/** Holds the message id to be displayed */
	protected int dialogueID;

	/**
	 * This is the main constructor of the ResponseListener class that takes in parameter required to construct an object form this class
	 * @param dialogue
	 * @param app
	 */
	public ResponseListener(final ProgressDialog dialogue, TechnicalMonitoringApp app) {

		pgDialogue = dialogue;
		application = app;
	}
	
	/**
	 * This method takes List<ISDMODataEntry> as a parameter, update the list in UI and launch UI activity with updated result
	 * @param entries
	 */
	protected void updateResultsInUi(List<ISDMODataEntry> entries) {

	// The model is filled before the next screen starts, so that screen reads the new data.
	updateResults(entries);
	startNewActivity(); 		// change to new activity
	}

	protected abstract void startNewActivity(); // abstract method for initializing new activity

	protected abstract void updateResults(List<ISDMODataEntry> entries); // abstract method for converting the data entry object into pojo

	protected abstract void updateResponse(final ISDMRequest aRequest,
			final HttpResponse aResponse);						// Updating the response

	protected abstract void displayDialog(int dialogID);			//Display dialog

	public abstract void loadFromResources();						//Load from resource
	
	/**
	 * Called when a request fails. Maps the error code of the request state
	 * to an error message and a dialog id, stores the message in the
	 * application and displays the matching dialog.
	 *	@param aRequest Details of the made request.
	 *	@param aResponse Details of the response from server.
	 *	@param aRequestStateElement Request state holding the error code and exception.
	 */ 	
	@Override
	public void onError(final ISDMRequest aRequest, final HttpResponse aResponse,
			final ISDMRequestStateElement aRequestStateElement) {

		final int errorcode = aRequestStateElement.getErrorCode();
		logger.e("TechnicalMonitoringApp", "ResponseListener. OnError.");
		String emessage;
		// Each library error code maps to the dialog id of its kind; code 2 is a parse error. Any
		// other code gives DIAG_UNKNOWN_ERROR and a wtf log entry.
		switch (errorcode) {
		case ISDMRequestStateElement.NETWORK_ERROR:
			emessage = "Network error.";
			dialogueID = DialoguesID.DIAG_NETWORK_ERROR;
			break;
		case ISDMRequestStateElement.AUTHENTICATION_ERROR:
			emessage = "Authentication error.";
			dialogueID = DialoguesID.DIAG_AUTH_ERROR;
			break;
		case ISDMRequestStateElement.CLIENT_ERROR:
			emessage = "Client error.";
			dialogueID = DialoguesID.DIAG_CLIENT_ERROR;
			break;
		case ISDMRequestStateElement.HTTP_ERROR:
			emessage = "HTTP error.";
			dialogueID = DialoguesID.DIAG_HTTP_ERROR;
			break;
		case 2:
			emessage = "Parse error.";
			dialogueID = DialoguesID.DIAG_PARSE_ERROR;
			break;
		default:
			emessage = "Unknown error."; /*dialog has to be adjusted*/
			dialogueID = DialoguesID.DIAG_UNKNOWN_ERROR;
			logger.wtf(getClass().getName(),
					"Library error: unknown value in SDMRequestStateelement.getErrorCode()");
			break;
		}
		final Exception e = aRequestStateElement.getException();
		// An exception in the request state replaces the fixed text with its toString followed by
		// its message.
		if (e != null)
			emessage = e.toString() + " " + e.getMessage();
		// Each error replaces the stored message rather than appending to it.
		application.exceptionMessage = new StringBuilder().append(emessage);
		logger.e("TechnicalMonitoringApp", emessage);

		displayDialog(dialogueID);
	}

	@Override
	public void onSuccess(final ISDMRequest aRequest,
			final HttpResponse aResponse) {

		logger.i("TechnicalMonitoringApp",
				"ResponseListener. onSuccess.");
		// clean the set error message string
		final ISDMRequest request = aRequest;
		final HttpResponse response = aResponse;

		// Reset before the response is handled, so a later append, as in
		// SaveFavouriteSystemListener, starts from an empty message.
		application.exceptionMessage = new StringBuilder();

		updateResponse(request, response);

	}
}
