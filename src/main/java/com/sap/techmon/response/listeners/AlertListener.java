/*
 * Turns an OData reply for the alert collection into Alert objects grouped by category, then opens
 * the alert list screen. updateResponse parses the HTTP body as AlertCollection entries and passes
 * them to the inherited updateResultsInUi. updateResults maps each entry's properties and links
 * onto an Alert and adds it to an AlertModel under the entry's category value. loadFromResources
 * runs the same parse from a bundled raw sample on a background thread. Any parse or I/O failure
 * raises an error dialog through the owning activity, which must implement
 * ISystemMonitoringActivity.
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
import com.sap.techmon.activities.AlertsExpandableActivity;
import com.sap.techmon.activities.ISystemMonitoringActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialoguesID;
import com.sap.techmon.entities.Alert;
import com.sap.techmon.model.AlertModel;
import com.sap.techmon.util.SMRequestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class AlertListener extends ResponseListener {

    private SDMLogger logger = SMRequestUtil.getLogger();

    private Activity eventActivity;

    /**
     * When true, the calling activity is finished after the alert list is started, so Back does
     * not return to it; the three-argument constructor leaves this false.
     */
    private boolean finishActivity;

    public AlertListener(ProgressDialog dialogue, TechnicalMonitoringApp app, Activity activity) {

        super(dialogue, app);
        eventActivity = activity;
    }

    public AlertListener(ProgressDialog dialogue, TechnicalMonitoringApp app, Activity activity,
                    boolean finishActivity) {

        super(dialogue, app);
        eventActivity = activity;
        this.finishActivity = finishActivity;
    }

    @Override
    protected void displayDialog(final int dialogueID) {

        // loadFromResources calls this from its own thread, so the dialog is posted to the
        // activity's UI thread rather than shown directly.
        eventActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ((ISystemMonitoringActivity) eventActivity).displayDialogue(dialogueID);
            }
        });

    }

    @Override
    protected void startNewActivity() {

        Intent intent = new Intent(eventActivity, AlertsExpandableActivity.class);
        // With CLEAR_TOP, an AlertsExpandableActivity already in the task is brought back with the
        // screens above it closed, instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        eventActivity.startActivity(intent);

        if (finishActivity) {
            eventActivity.finish();
        }
        // The progress dialog is dismissed only after navigation has been requested, so it covers
        // the whole fetch, parse and navigate sequence.
        pgDialogue.dismiss();

    }

    @Override
    protected void updateResponse(ISDMRequest request, HttpResponse response) {

        String respBody = "";
        try {
            InputStream in = response.getEntity().getContent();
            SDMParser parser = new SDMParser(SMRequestUtil.getPreferences(), logger);
            logger.i("TechnicalMonitoringApp", "AlertListener Response: " + respBody);
            // The body stream is parsed against the shared schema, keeping only AlertCollection
            // entries. If the parser returns an empty list, it still reaches updateResultsInUi.
            List<ISDMODataEntry> entries = parser.parseSDMODataEntriesXML(in,
                            "AlertCollection", SMRequestUtil.getSchema());
            logger.i("TechnicalMonitoringApp", "AlertListener entries size:" + entries.size());
            updateResultsInUi(entries);
        } catch (SDMParserException e) {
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
    protected void updateResults(List<ISDMODataEntry> entries) {

        // A new AlertModel is created on every call, and alerts are added to it by category
        // through addAlert.
        AlertModel model = new AlertModel();
        for (int i = 0; i < entries.size(); i++) {

            ISDMODataEntry entry = entries.get(i);
            Map<String, String> entryValues = entry.getPropertyValues();
            // The raw category value is the grouping key, while the readable categoryText is what
            // gets stored as the alert's category.
            String groupType = entryValues
                            .get("category");
            Alert mAlert = new Alert();
            mAlert.setCategory(
                            entryValues.get("categoryText"));
            mAlert.setAlertName(entryValues.get("name"));
            mAlert.setPriority(entryValues.get("priority"));
            mAlert.setAlertCurrent(
                            entryValues.get("currentRating"));
            mAlert.setAlertWorst(
                            entryValues.get("worstRating"));
            mAlert.setLastChangedDate(entryValues
                            .get("lastChangeDateTime"));
            mAlert.setProcessingStatus(entryValues
                            .get("status_text"));
            mAlert.setProcessor(entryValues.get("processor"));
            List<ISDMODataLink> links = entry.getRelatedDataLinks();
            // Only detail and header links are kept, and links to any other collection are
            // ignored. If an entry has two links to the same collection, the later one overwrites
            // the earlier URL.
            for (ISDMODataLink link : links) {
                String targetCollection = link.getTargetCollectionId();
                String URL = link.getUrl();
                if (targetCollection.equals("AlertDetailCollection")) {
                    mAlert.setAlertToDetailsURL(URL);
                }
                if (targetCollection.equals("AlertHeaderCollection")) {
                    mAlert.setAlertToHeaderURL(URL);
                }
            }
            model.addAlert(groupType, mAlert);
        }

    }

    @Override
    public void loadFromResources() {

        // Parsing runs off the UI thread; reaching the UI afterwards is left to updateResultsInUi
        // and displayDialog.
        Thread alertsListener = new Thread() {
            @Override
            public void run() {

                try {
                    SDMParser parser = new SDMParser(SMRequestUtil.getPreferences(), logger);
                    List<ISDMODataEntry> entries = parser.parseSDMODataEntriesXML(
                                    eventActivity.getResources()
                                                    .openRawResource(R.raw.sample_data_alerts),
                                    "AlertCollection", SMRequestUtil.getSchema());
                    updateResultsInUi(entries);
                } catch (SDMParserException ex) {
                    // Sample-data failures use DIAG_PARSE_ERROR, unlike the DIAG_XML_ERROR used for
                    // network responses.
                    dialogueID = DialoguesID.DIAG_PARSE_ERROR;
                    displayDialog(dialogueID);
                    logger.e("TechnicalMonitoringApp", ex.getMessage());
                } catch (ParseException ex) {
                    // Unlike the network path, this does not dismiss the progress dialog and
                    // appends nothing to the exception message.
                    dialogueID = DialoguesID.DIAG_PARSE_ERROR;
                    displayDialog(dialogueID);
                    logger.e("TechnicalMonitoringApp", ex.getMessage());
                }

            }
        };
        alertsListener.start();

    }

}
