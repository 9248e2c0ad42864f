/*
 * Turns the server's reply to a query-systems request into the shared POWLQuerySystemModel and
 * then opens POWLQuerySystemActivity. On success the base class calls updateResponse, which parses
 * the body as TechSysListCollection entries against the stored schema. updateResultsInUi then runs
 * updateResults to refill the model, and after that startNewActivity launches the screen and
 * dismisses the progress dialog. loadFromResources takes the same path from a bundled sample file
 * on a background thread. A parsing failure instead dismisses the dialog and shows the XML error
 * dialog on the activity, which must implement ISystemMonitoringActivity.
 */
package com.sap.techmon.response.listeners;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ParseException;
import android.util.Log;

import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmparser.ISDMODataEntry;
import com.sap.mobile.lib.sdmparser.SDMParser;
import com.sap.mobile.lib.sdmparser.SDMParserException;
import com.sap.techmon.activities.ISystemMonitoringActivity;
import com.sap.techmon.activities.POWLQuerySystemActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialoguesID;
import com.sap.techmon.entities.POWLQuerySystem;
import com.sap.techmon.model.POWLQuerySystemModel;
import com.sap.techmon.util.SMRequestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class POWLQuerySystemListener extends ResponseListener {
	private String DEBUGTAG = "*****POWL Query Systems LISTENER*****";
	 private Activity queryListActivity;

	public POWLQuerySystemListener(ProgressDialog dialogue, TechnicalMonitoringApp app, Activity activity) {
		super(dialogue, app);
		queryListActivity = activity;
	}

	@Override
	protected void startNewActivity() {
		Intent intent = new Intent(queryListActivity,
				POWLQuerySystemActivity.class);

        // With CLEAR_TOP, an existing POWLQuerySystemActivity in the task is brought forward and
        // the activities above it are closed, rather than a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        queryListActivity.startActivity(intent);
        
        pgDialogue.dismiss();
	}
	
	@Override
	protected void updateResults(List<ISDMODataEntry> entries) {

		// The model is a shared instance, so clearing it first means it holds only this reply's
		// systems; an empty entry list leaves it empty.
		POWLQuerySystemModel model = POWLQuerySystemModel.getInstance();

		// Clear existing Model
		model.clearModel();

		for (int i = 0; i < entries.size(); i++) {

			final ISDMODataEntry entry = entries.get(i);

			// general system information

			final Map<String, String> entryValues = entry.getPropertyValues();
			POWLQuerySystem system = new POWLQuerySystem();

			// The display name joins Sid and Type, e.g. Sid "ABC" and Type "ABAP" give "ABC ~
			// ABAP"; a missing property appears as "null".
			system.setSystemName(entryValues.get("Sid") + " ~ "
					+ entryValues.get("Type"));
			// parseBoolean yields true only for "true" in any letter case; a missing or different
			// value leaves the system unselected.
			system.setSysSelected(Boolean.parseBoolean(entryValues
					.get("IsSelected")));
			system.setSid(entryValues.get("Sid"));
			system.setType(entryValues.get("Type"));
			system.setQueryId(entryValues.get("QueryId"));

			model.addSystem(system);

		}
	}

	@Override
	protected void updateResponse(ISDMRequest request, HttpResponse response) {

		try {

			InputStream in = response.getEntity().getContent();

			SDMParser parser = new SDMParser(SMRequestUtil.getPreferences(),
					logger);
			logger.i("TechnicalMonitoringApp",
					"POWLQuerySystemListener Response: " + in.toString());

			// Entries are parsed with the schema held in SMRequestUtil, so the metadata must have
			// been parsed before this reply is handled.
			List<ISDMODataEntry> entries = parser
					.parseSDMODataEntriesXML(in, "TechSysListCollection",
							SMRequestUtil.getSchema());
			// Parsed entries From OData need to be send to ui.
			logger.d("TechnicalMonitoringApp",
					"POWLQuerySystemListener entries size:" + entries.size()); // App Logs->verbose
			Log.d(DEBUGTAG, "entries size:" + entries.size()); // Log Cat

			// Update model with entry results and launch UI activity
			updateResultsInUi(entries);

		} catch (SDMParserException e) {
			// Each failure path logs the error and appends its message to the error text that
			// onSuccess has just reset. It then dismisses the progress dialog and shows the XML
			// error dialog.
			logger.e("TechnicalMonitoringApp", e.getMessage());
			application.exceptionMessage.append(e.getMessage());
			pgDialogue.dismiss();
			dialogueID = DialoguesID.DIAG_XML_ERROR;
			displayDialog(dialogueID);
		} catch (ParseException e) {
			logger.e("TechnicalMonitoringApp", e.getMessage());
			application.exceptionMessage.append(e.getMessage());
			pgDialogue.dismiss();
			dialogueID = DialoguesID.DIAG_XML_ERROR;
			displayDialog(dialogueID);
		} catch (IOException e) {
			logger.e("TechnicalMonitoringApp", e.getMessage());
			application.exceptionMessage.append(e.getMessage());
			pgDialogue.dismiss();
			dialogueID = DialoguesID.DIAG_XML_ERROR;
			displayDialog(dialogueID);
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
        // runOnUiThread runs the call on the main thread, posting it when the caller is on another
        // thread. The activity must implement ISystemMonitoringActivity, or the cast fails there.
        queryListActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ISystemMonitoringActivity) queryListActivity).displayDialogue(dialogueID);
            }
        });
}

		   @Override
	    public void loadFromResources() {
	        new Thread(){
	            public void run(){
	                try{
	                    // Create Parser object
	                    final SDMParser parser = new SDMParser(SMRequestUtil.getPreferences(), logger);
	                    final List<ISDMODataEntry> entries;

	                    // Reads sample favourite systems from a raw resource instead of the
	                    // network, so the schema must already be stored. Only parser exceptions
	                    // are caught, and they are just logged.
	                    entries = parser.parseSDMODataEntriesXML(queryListActivity.getResources().openRawResource(R.raw.sample_data_fav_systems),"TechSysListCollection",SMRequestUtil.getSchema());
	                    logger.i("TechnicalMonitoringApp","entries size:" + entries.size());

	                    updateResultsInUi(entries);

	                }catch(SDMParserException ex){
	                    logger.e("TechnicalMonitoringApp", ex.getMessage());
	                }catch(ParseException ex){
	                    logger.e("TechnicalMonitoringApp", ex.getMessage());
	                }
	            }

	        }.start();

	    }
	}
