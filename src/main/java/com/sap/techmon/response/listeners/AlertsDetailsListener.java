/*
 * Collects the two halves of one alert's detail view, a header reply and a metric-detail reply,
 * into the shared current Alert. It opens AlertDetailsActivity once both have been parsed. Each
 * reply is routed by its request URL: header data fills the alert's fields and metrics link
 * directly, while detail data goes through the inherited updateResultsInUi to build the alert's
 * list of AlertDetails. The parsed lists are kept in fields, so whichever reply arrives second can
 * complete navigation. loadFromResources plays the same two steps from bundled raw samples on a
 * background thread.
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
import com.sap.techmon.activities.AlertDetailsActivity;
import com.sap.techmon.activities.ISystemMonitoringActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialoguesID;
import com.sap.techmon.entities.Alert;
import com.sap.techmon.entities.AlertDetails;
import com.sap.techmon.model.AlertModel;
import com.sap.techmon.util.SMRequestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class AlertsDetailsListener extends ResponseListener {
    /**
     * Stays null until a detail reply has been parsed. startNewActivity checks it together with
     * headerEntries to decide whether both halves are present.
     */
    private List<ISDMODataEntry> entries;

    private List<ISDMODataEntry> headerEntries;

    private Activity aeActivity;

    /**
     * This flag is never reset. After the first error dialog, any later failure, including one
     * from the other of the two requests, is logged but shows no dialog.
     */
    private boolean isDialogDisplayed = false;

    public AlertsDetailsListener(ProgressDialog dialogue, TechnicalMonitoringApp app,
                    Activity activity) {

        super(dialogue, app);
        aeActivity = activity;
    }

    @Override
    protected void displayDialog(final int dialogueID) {

        if (!isDialogDisplayed) {
            isDialogDisplayed = true;
            aeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ISystemMonitoringActivity) aeActivity).displayDialogue(dialogueID);
                }
            });
        }

    }

    @Override
    protected void startNewActivity() {

        // Only navigate once both header and detail data have arrived
        if (entries != null && headerEntries != null) {
            Intent intent = new Intent(aeActivity, AlertDetailsActivity.class);
            // CLEAR_TOP is added only when launched from an existing AlertDetailsActivity.
            // Refreshing details from that screen then returns to the existing instance instead of
            // stacking another on top.
            if (aeActivity instanceof AlertDetailsActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            aeActivity.startActivity(intent);
            // Until both lists are present, the progress dialog stays up; a single reply neither
            // navigates nor dismisses it.
            pgDialogue.dismiss();
        }

    }

    @Override
    protected void updateResponse(ISDMRequest request, HttpResponse response) {

        String respBody = "";
        try {
            InputStream in = response.getEntity().getContent();
            SDMParser parser = new SDMParser(SMRequestUtil.getPreferences(), logger);
            logger.i("TechnicalMonitoringApp", "AlertsDetailsListener Response: " + respBody);
            // Routing is by substring. Any request URL containing "header" in any letter case, for
            // example one addressing AlertHeaderCollection, is parsed as header data; every other
            // URL is parsed as detail data.
            if (request.getRequestUrl().toLowerCase().contains("header")) {
                headerEntries = parser.parseSDMODataEntriesXML(in,
                                "AlertHeaderCollection", SMRequestUtil.getSchema());
                logger.d("TechnicalMonitoringApp", "AlertsDetailsListener parsed Alert Header entries" + headerEntries.size());
                // Header data bypasses updateResultsInUi and is applied on the calling thread;
                // updateHeaderResults itself attempts navigation at its end.
                updateHeaderResults(headerEntries);
            } else {
                entries = parser.parseSDMODataEntriesXML(in, "AlertDetailCollection",
                                SMRequestUtil.getSchema());
                logger.d("TechnicalMonitoringApp", "AlertsDetailsListener parsed Alert Detail entries" + entries.size());
                updateResultsInUi(entries);
            }
        } catch (SDMParserException e) {
            logger.e("TechnicalMonitoringApp", e.getMessage());
            application.exceptionMessage.append(e.getMessage());
            pgDialogue.dismiss();
            dialogueID = DialoguesID.DIAG_ALERT_DETAILS_ERROR;
            displayDialog(dialogueID);
        } catch (ParseException e) {
            logger.e("TechnicalMonitoringApp", e.getMessage());
            application.exceptionMessage.append(e.getMessage());
            pgDialogue.dismiss();
            dialogueID = DialoguesID.DIAG_ALERT_DETAILS_ERROR;
            displayDialog(dialogueID);
        } catch (IOException e) {
            logger.e("TechnicalMonitoringApp", e.getMessage());
            application.exceptionMessage.append(e.getMessage());
            pgDialogue.dismiss();
            dialogueID = DialoguesID.DIAG_ALERT_DETAILS_ERROR;
            displayDialog(dialogueID);
        } catch (Exception e) {
            logger.e("TechnicalMonitoringApp", e.getMessage());
            application.exceptionMessage.append(e.getMessage());
            pgDialogue.dismiss();
            dialogueID = DialoguesID.DIAG_ALERT_DETAILS_ERROR;
            displayDialog(dialogueID);
        }
    }

    /**
     * Fills the shared current alert from the first header entry, creating an alert if none is
     * selected. An empty list throws IndexOutOfBoundsException, and a missing or non-numeric
     * alertTypeIncidents throws NumberFormatException; from updateResponse both end in
     * DIAG_ALERT_DETAILS_ERROR.
     */
    private void updateHeaderResults(List<ISDMODataEntry> entries) {

        // The current alert lives in the AlertModel singleton, so the header and detail steps
        // write into the same object whichever comes first.
        Alert currentAlert = AlertModel.getInstance().getCurrentAlert();
        if (currentAlert == null) {
            currentAlert = new Alert();
            AlertModel.getInstance().setCurrentAlert(currentAlert);
        }

        ISDMODataEntry entry = entries.get(0);
        Map<String, String> entryValues = entry.getPropertyValues();
        currentAlert.setAlertName(entryValues
                        .get("alertName"));
        currentAlert.setEventName(entryValues
                        .get("event_name"));
        currentAlert.setStartDate(entryValues
                        .get("startTimestamp"));
        currentAlert.setEndDate(entryValues
                        .get("endTimestamp"));
        currentAlert.setContextID(entryValues
                        .get("contextID"));
        currentAlert.setProcessingStatus(entryValues
                        .get("status_text"));
        currentAlert.setProcessor(entryValues
                        .get("processor"));
        currentAlert.setAlertGroupID(entryValues
                        .get("alertGrpID"));
        currentAlert.setAlertTypeID(entryValues
                        .get("alertTypeID"));
        currentAlert.setAlertTypeIncidents(Integer.parseInt(entryValues
                        .get("alertTypeIncidents")));
        currentAlert.setAlertGroupIncidentID(entryValues
                        .get("alertGrpIncidentID"));

        // The metrics URL is taken only when the alert has none yet, so an alert that already
        // carries one keeps it. Among several MetricCollection links, the last one wins.
        if (currentAlert.getAlertToMetricsURL() == null) {
            List<ISDMODataLink> links = entry.getRelatedDataLinks();
            for (ISDMODataLink link : links) {
                String targetCollection = link.getTargetCollectionId();
                String URL = link.getUrl();
                if (targetCollection.equals("MetricCollection")) {
                    currentAlert.setAlertToMetricsURL(URL);
                }
            }
        }
        // Attempting navigation here lets the header arrive second. If detail entries are already
        // stored, this call opens the details screen; otherwise it does nothing.
        startNewActivity();
    }

    @Override
    protected void updateResults(List<ISDMODataEntry> entries) {

        populateAlertDetails(entries);

    }

    private void populateAlertDetails(List<ISDMODataEntry> entries) {

        Alert currentAlert = AlertModel.getInstance().getCurrentAlert();
        if (currentAlert == null) {
            currentAlert = new Alert();
            AlertModel.getInstance().setCurrentAlert(currentAlert);
        }
        // A fresh list replaces the alert's previous details rather than appending to them, so a
        // repeated detail reply does not duplicate metrics. An empty reply leaves the alert with
        // an empty list.
        List<AlertDetails> details = new ArrayList<AlertDetails>();
        for (int i = 0; i < entries.size(); i++) {

            ISDMODataEntry entry = entries.get(i);
            Map<String, String> entryValues = entry.getPropertyValues();
            AlertDetails mAlertDetails = new AlertDetails();
            mAlertDetails.setName(entryValues
                            .get("metricName"));
            mAlertDetails.setFirstRating(entryValues
                            .get("ratingFirst"));
            mAlertDetails.setLastRating(entryValues
                            .get("ratingLast"));
            mAlertDetails.setWorstRating(entryValues
                            .get("ratingWorst"));
            mAlertDetails.setMinValue(entryValues.get("valueMin"));
            mAlertDetails.setMaxValue(entryValues
                            .get("valueMax"));
            mAlertDetails.setLastValue(entryValues
                            .get("valueLast"));
            mAlertDetails.setTextValue(entryValues
                            .get("valueText"));

            details.add(mAlertDetails);
        }

        currentAlert.setDetails(details);
    }

    @Override
    public void loadFromResources() {

        // The header is parsed and applied before details are read. On a fresh listener, the
        // navigation attempt inside updateHeaderResults finds entries still null, so navigation
        // waits for the detail step.
        Thread alertsDetailslListener = new Thread() {
            @Override
            public void run() {

                try {
                    SDMParser parser = new SDMParser(SMRequestUtil.getPreferences(),logger);
                    headerEntries = parser
                                    .parseSDMODataEntriesXML(aeActivity
								.getResources()
								        .openRawResource(
								                R.raw.sample_data_alert_header_new),
								                "AlertHeaderCollection",
								                SMRequestUtil.getSchema());
                    updateHeaderResults(headerEntries);
                    entries = parser
                    				.parseSDMODataEntriesXML(aeActivity
								.getResources()
								        .openRawResource(
								                R.raw.sample_data_alert_details_new),
								                "AlertDetailCollection",
								                SMRequestUtil.getSchema());

                    // Sample detail data takes the same route as a network detail reply, through
                    // updateResultsInUi.
                    updateResultsInUi(entries);
                } catch (SDMParserException ex) {
                    // Failures while reading the bundled sample use DIAG_PARSE_ERROR.
                    dialogueID = DialoguesID.DIAG_PARSE_ERROR;
                    displayDialog(dialogueID);
                    logger.e("TechnicalMonitoringApp", ex.getMessage());
                } catch (ParseException ex) {
                    dialogueID = DialoguesID.DIAG_PARSE_ERROR;
                    displayDialog(dialogueID);
                    logger.e("TechnicalMonitoringApp", ex.getMessage());
                }

            }
        };

        alertsDetailslListener.start();
    }
}
