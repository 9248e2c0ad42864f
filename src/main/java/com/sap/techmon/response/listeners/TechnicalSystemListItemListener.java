package com.sap.techmon.response.listeners;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ParseException;

import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmparser.ISDMODataEntry;
import com.sap.mobile.lib.sdmparser.ISDMODataLink;
import com.sap.mobile.lib.sdmparser.SDMParser;
import com.sap.mobile.lib.sdmparser.SDMParserException;
import com.sap.techmon.activities.ISystemMonitoringActivity;
import com.sap.techmon.activities.ManagedObjectExpandableListActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialoguesID;
import com.sap.techmon.entities.ManagedObject;
import com.sap.techmon.entities.ManagedObjectGroup;
import com.sap.techmon.model.ManagedObjectModel;
import com.sap.techmon.util.SMRequestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class TechnicalSystemListItemListener extends ResponseListener {
	
	private Activity tsListActivity;

	public TechnicalSystemListItemListener(ProgressDialog pd,
			TechnicalMonitoringApp app,
			Activity tsListActivity) {
		super(pd, app);
		this.tsListActivity = tsListActivity;
		
	}

	// Used to display a dialogue. the tsListActivity is made to implement displayDialogue method
	@Override
	protected void displayDialog(final int dialogueID) {
		tsListActivity.runOnUiThread(new Runnable() {
		public void run() {
			((ISystemMonitoringActivity) tsListActivity).displayDialogue(dialogueID);
			}
		});
		
	}
	
	@Override
	protected void startNewActivity() {
		/*
		  ** Upon successful response, we start a new list activity with the data that is being saved
		  ** in the Singleton(ManagedObjectModel).
		  */
		Intent intent = new Intent(tsListActivity, ManagedObjectExpandableListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tsListActivity.startActivity(intent);
		pgDialogue.dismiss();
	}

	@Override
	protected void updateResponse(ISDMRequest request, HttpResponse response) {

		InputStream inStream;
		String respBody = ""; // For Debugging Purposes

		try {
			// create the instream from httpresponse and parse it into sdmentries
			inStream = response.getEntity().getContent();
			
			SDMParser parser = new SDMParser(SMRequestUtil.getPreferences(), logger);

			List<ISDMODataEntry> entries = null;

			// Debug Log
			logger.i("TechnicalMonitoringApp", "TechnicalSystemListListener Response: "+ respBody);

			entries = parser.parseSDMODataEntriesXML(inStream, "ManagedObjectCollection", SMRequestUtil.getSchema());
			// Debug Log
			logger.i("TechnicalMonitoringApp", "TechnicalOverviewListener entries size:" + entries.size());

			updateResultsInUi(entries);

			// Exception caught in one or more of the blocks
		} catch (SDMParserException e) {
			// Debug Log
			logger.e("TechnicalMonitoringApp", e.getMessage());
			application.exceptionMessage.append(e.getMessage());
			pgDialogue.dismiss();
			dialogueID = DialoguesID.DIAG_XML_ERROR;
			displayDialog(dialogueID);

		} catch (ParseException e) {
			// Debug Log
			logger.e("TechnicalMonitoringApp", e.getMessage());
			application.exceptionMessage.append(e.getMessage());
			pgDialogue.dismiss();
			dialogueID = DialoguesID.DIAG_XML_ERROR;
			displayDialog(dialogueID);

		} catch (IOException e) {
			// Debug Log
			logger.e("TechnicalMonitoringApp", e.getMessage());
			application.exceptionMessage.append(e.getMessage());
			pgDialogue.dismiss();
			dialogueID = DialoguesID.DIAG_XML_ERROR;
			displayDialog(dialogueID);

		} catch (Exception e) {
			// Debug Log
			logger.e("TechnicalMonitoringApp", e.getMessage());
			application.exceptionMessage.append(e.getMessage());
			pgDialogue.dismiss();
			dialogueID = DialoguesID.DIAG_XML_ERROR;
			displayDialog(dialogueID);

		}
	}

	
	@Override
	protected void updateResults(List<ISDMODataEntry> sdmEntries) {
		updateSubSystems(sdmEntries);
	}
	
	/**
	 * Update the managed object model with the sub systems received from the server
	 * 
	 * @param sdmEntries
	 *            - server data
	 */
	private void updateSubSystems(List<ISDMODataEntry> sdmEntries) {

		ManagedObjectModel model = ManagedObjectModel.getInstance();
		//Before each calculation, refresh model
		model.clearModel();
		if (!sdmEntries.isEmpty()) {

			// Hold on to the sum of all the alerts of all the Groups/Managed Objects
			int totalNoOfAlerts = 0;

			for (int i = 0; i < sdmEntries.size(); i++) {

				ISDMODataEntry entry = sdmEntries.get(i);
				Map<String, String> entryValues = entry.getPropertyValues();
				final String groupType = entryValues.get("objectType");

				if (!model.getManagedObjectGroups().containsKey(groupType)) {

					ManagedObjectGroup boMOG = new ManagedObjectGroup();
					boMOG.setObjectType(groupType);
					boMOG.setObjectShortText(entryValues.get("objectTypeShrTxt"));
					boMOG.setObjectName(entryValues.get("objectTypeNAME"));

					model.addGroup(groupType, boMOG);
				}



				ManagedObject mobject = new ManagedObject();
				mobject.setContextID(entryValues.get("contextID"));
				mobject.setContextName(entryValues.get("contextName"));
				mobject.setDisplayName(entryValues.get("displayName"));
				mobject.setAvailabilityRating(entryValues.get("availabilityRating"));
				mobject.setConfigRating(entryValues.get("configurationRating"));
				mobject.setExceptionRating(entryValues.get("exceptionRating"));
				mobject.setPerformanceRating(entryValues.get("performanceRating"));
				mobject.setNumOfAlerts(entryValues.get("noOfAlerts"));
				mobject.setRunsOnHost(entryValues.get("runsOnHost"));
				mobject.setCurrentWMode(entryValues.get("currentWorkMode"));

				int noOfAlerts = Integer.parseInt(entryValues.get("noOfAlerts"));
				totalNoOfAlerts += noOfAlerts;

				// need to get the alerts related functionalities from the link
				List<ISDMODataLink> links = entry.getRelatedDataLinks();
				for (ISDMODataLink link : links) {
					String targetCollection = link.getTargetCollectionId();
					String URL = link.getUrl();

					if (targetCollection.equals("AlertCollection"))
						mobject.setMoToAlertsURL(URL);
					if (targetCollection.equals("CategoryCollection"))
						mobject.setMoToCategoriesURL(URL);
					if (targetCollection.equals("EventCollection"))
						mobject.setMoToEventsURL(URL);
				}

				model.addManagedObject(groupType, mobject);
				model.setTotalNoOfAlerts(totalNoOfAlerts);
			}
		}
	}

	@Override
	/**
	 ** Load Managed Objects from resources and do further processing
	 */
	public void loadFromResources() {

		// Thread that is initiated to populate the fist list activity with the
		// data that we parse out of the sample_data file
		Thread lThread = new Thread() {
			public void run() {

				try {
					SDMParser parser = new SDMParser(SMRequestUtil
							.getPreferences(), logger);
					List<ISDMODataEntry> entries = parser
							.parseSDMODataEntriesXML(tsListActivity
									.getResources().openRawResource(
											R.raw.sample_data_managedobjects),
											"ManagedObjectCollection", SMRequestUtil.getSchema());

					updateResultsInUi(entries);

				} catch (SDMParserException e) {
					pgDialogue.dismiss();
					dialogueID = DialoguesID.DIAG_PARSE_ERROR;
					displayDialog(dialogueID);
					logger.e("TechnicalMonitoringApp", e.getMessage());
				} catch (ParseException e) {
					pgDialogue.dismiss();
					dialogueID = DialoguesID.DIAG_PARSE_ERROR;
					displayDialog(dialogueID);
					logger.e("TechnicalMonitoringApp", e.getMessage());
				}
			}
		};
		lThread.start();
	}

}
