/*
 * Handles the reply to confirming an alert action by reloading the alert list, without reading the
 * reply body. The follow-up step, startNewActivity, requests the alerts of the current managed
 * object, or of the current technical system when no managed object is selected. Failures raise
 * the XML error dialog on the owning activity's UI thread.
 */
package com.sap.techmon.response.listeners;

import android.app.Activity;
import android.app.ProgressDialog;

import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmparser.ISDMODataEntry;
import com.sap.techmon.activities.ISystemMonitoringActivity;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialoguesID;
import com.sap.techmon.model.ManagedObjectModel;
import com.sap.techmon.model.TechnicalSystemModel;
import com.sap.techmon.util.SMRequestUtil;
import com.sap.techmon.util.SMURLUtil;

import java.util.List;

import org.apache.http.HttpResponse;

public class ConfirmAlertActionListener extends ResponseListener{
    
    private Activity alertdetailActivity;
    
    public ConfirmAlertActionListener(ProgressDialog dialogue,
            TechnicalMonitoringApp app, Activity activity) {

        super(dialogue, app);
        alertdetailActivity = activity;      
    }

    @Override
    protected void startNewActivity() {
        // Reload the alert list after the action has been confirmed
        AlertListener listener = new AlertListener(pgDialogue, application, alertdetailActivity, true);
        String alert_url;
        // A selected managed object takes precedence. Otherwise a current technical system must
        // exist, because a null one would throw here.
        if (ManagedObjectModel.getInstance().getCurrentMO() != null) {
            alert_url = ManagedObjectModel.getInstance().getCurrentMO().getMoToAlertsURL()
                    + SMURLUtil.getUrlParams();
        } else {
            alert_url = TechnicalSystemModel.getInstance().getCurrentSystem().getTechSysToAlertsURL()
                    + SMURLUtil.getUrlParams();
        }
        // The request is asynchronous; its reply is handled by the AlertListener created above.
        SMRequestUtil.makeGetRequest(alert_url, listener);      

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
