/*
 * Parses an OData "MetricCollection" feed into Metric objects kept in the shared MetricModel
 * singleton. updateResponse reads the HTTP stream, and loadFromResources reads a bundled raw
 * resource on a worker thread; both pass the entries to updateResultsInUi. updateResults replaces
 * the model contents and keys each metric by group. It also fills alert data and link URLs into
 * the current Event held by EventModel. startNewActivity opens MetricListActivity only if at least
 * one metric group exists.
 */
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
import com.sap.mobile.lib.supportability.SDMLogger;
import com.sap.techmon.activities.ISystemMonitoringActivity;
import com.sap.techmon.activities.MetricListActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialoguesID;
import com.sap.techmon.entities.Alert;
import com.sap.techmon.entities.Event;
import com.sap.techmon.entities.Metric;
import com.sap.techmon.model.AlertModel;
import com.sap.techmon.model.EventModel;
import com.sap.techmon.model.MetricModel;
import com.sap.techmon.util.SMRequestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class MetricListener extends ResponseListener {
	
	SDMLogger logger= SMRequestUtil.getLogger();
	/**
	 * Serves as the Intent context and the UI-thread target; it must implement
	 * ISystemMonitoringActivity for the cast in displayDialog.
	 */
	Activity eventActivity;	
	
	public MetricListener(ProgressDialog dialogue, TechnicalMonitoringApp app, Activity eventActivity) {
		super(dialogue, app);
		this.eventActivity= eventActivity;
	}
	
	@Override
	protected void displayDialog(final int dialogueID) {
		eventActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				((ISystemMonitoringActivity) eventActivity).displayDialogue(dialogueID);
			}
		});
	}
	
	@Override
	protected void startNewActivity() {
		
		// With an empty model no screen opens; the user sees DIAG_NO_METRICS and stays where they
		// are.
		if (MetricModel.getInstance().getGroups().size() > 0) {
			Intent intent = new Intent(eventActivity, MetricListActivity.class);
			
			if (eventActivity instanceof MetricListActivity) {
				// Only when already on MetricListActivity: CLEAR_TOP returns to that instance
				// instead of stacking a second list.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			
			eventActivity.startActivity(intent);
		} else {   
            // no metric groups were fetched
            dialogueID = DialoguesID.DIAG_NO_METRICS;
            displayDialog(dialogueID);
		}
		// Runs in both branches, after the activity start or the no-metrics dialog has been
		// requested.
		pgDialogue.dismiss();	
	}

	@Override
	protected void updateResponse(ISDMRequest request, HttpResponse response) {
		String respBody = "";
		try {
			
			InputStream in = response.getEntity().getContent();
			SDMParser parser = new SDMParser(SMRequestUtil.getPreferences(), logger);
			logger.i("TechnicalMonitoringApp", 
					"MetricListener Response: " + respBody);
			List<ISDMODataEntry> entries = parser.parseSDMODataEntriesXML(
					in, "MetricCollection", SMRequestUtil.getSchema());
			
			logger.i("TechnicalMonitoringApp", 
					"MetricListener entries size:" + entries.size());
			
			updateResultsInUi(entries);
			
		} catch (SDMParserException e) {
			// As in every handler below, the error is logged and appended to exceptionMessage. The
			// progress dialog is closed and DIAG_XML_ERROR is shown.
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
		}catch (Exception e) {
			logger.e("TechnicalMonitoringApp", e.getMessage());
			application.exceptionMessage.append(e.getMessage());
			pgDialogue.dismiss();
			dialogueID = DialoguesID.DIAG_XML_ERROR;
			displayDialog(dialogueID);
		}		    
	}

	@Override
	protected void updateResults(List<ISDMODataEntry> entries) {
		// Creating Metrics objects
		MetricModel model = MetricModel.getInstance();
		// Clearing first means each response replaces the metrics of the previous load rather than
		// adding to them.
		model.clearModel();
		Event currentEvent= EventModel.getInstance().getCurrentEvent();
		// With no current Event, a blank one is created and stored in EventModel so the alert
		// fields below have a target.
		if(currentEvent == null){
			currentEvent = new Event();
			EventModel.getInstance().setCurrentEvent(currentEvent);
		}
		
		for(int i = 0; i < entries.size(); i++){
			ISDMODataEntry entry = entries.get(i);			
			Map<String, String> entryValues = entry.getPropertyValues();			
			String groupID = entryValues.get("metricGroupID");	
			String metricID = entryValues.get("metricID");			
			Metric metric= new Metric();			
			metric.setMetricGroupID(groupID);
			metric.setMetricID(metricID);
			metric.setMetricName(entryValues.get("metricName"));
			metric.setMetricValue(entryValues.get("value"));
			metric.setMetricThreshold(entryValues.get("threshold"));
			metric.setMetricType(entryValues.get("metricType"));
			// status must be an integer string; for example "1" gives 1, while null or "" throws
			// NumberFormatException.
			metric.setMetricStatus(Integer.parseInt(entryValues.get("status")));
			
			// Alert data is copied only while the Event has no alert header URL. Once an entry's
			// links set that URL, later entries skip this block. For example, if entry 0 carries
			// an AlertHeaderCollection link, entries 1 to n only add metrics. An Event that
			// already had a header URL is left unchanged.
			if(currentEvent.getEvtToAlertHeaderURL() == null){
				// A nameless Event takes the name of AlertModel's current alert if there is one.
				// It is marked as having an alert even when there is none.
				if(currentEvent.getEventName() == null){
					Alert currentAlert= AlertModel.getInstance().getCurrentAlert();
					if(currentAlert!= null)
						currentEvent.setEventName(currentAlert.getEventName());
					currentEvent.setHasAlert(true);						
				}

				List<ISDMODataLink> links = entry.getRelatedDataLinks();
				for (ISDMODataLink link : links) {
					String targetCollection = link.getTargetCollectionId();
					String URL = link.getUrl();					
					if(targetCollection.equals("AlertDetailCollection") ){
						currentEvent.setEvtToAlertDetailsURL(URL);
					}

					if(targetCollection.equals("AlertHeaderCollection") ){
						currentEvent.setEvtToAlertHeaderURL(URL);
					}
				}
			}

			// A metric without a group id is added under its own metricID. For example, two
			// metrics in "G1" plus an ungrouped "M7" are added under the keys "G1", "G1" and "M7".
			if(groupID == null){
				model.addMetric(metricID, metric);				
			}else{
				model.addMetric(groupID, metric);
			}
		}
	}

	@Override
	public void loadFromResources() {
		Thread thread = new Thread() {

			public void run() {
				try {
					
					SDMParser parser = new SDMParser(SMRequestUtil.getPreferences(), logger);
					List<ISDMODataEntry> entries = parser
							.parseSDMODataEntriesXML(eventActivity.getResources()
									.openRawResource(R.raw.sample_data_event_metrics),
									"MetricCollection", SMRequestUtil.getSchema());

					updateResultsInUi(entries);           
				} catch (SDMParserException ex) {
					// Failures in the bundled data show DIAG_PARSE_ERROR, and nothing is appended
					// to exceptionMessage.
					dialogueID = DialoguesID.DIAG_PARSE_ERROR;
					displayDialog(dialogueID);
					logger.e("TechnicalMonitoringApp", ex.getMessage());
				} catch (ParseException ex) {
					dialogueID = DialoguesID.DIAG_PARSE_ERROR;
					displayDialog(dialogueID);			
					logger.e("TechnicalMonitoringApp", ex.getMessage());
				}			    
			};

		};
		thread.start();		
	}

}
