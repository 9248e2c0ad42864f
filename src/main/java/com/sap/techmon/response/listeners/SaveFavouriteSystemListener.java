/*
 * Reports the result of a save-favourite request back to the activity that sent it. A successful
 * reply is not parsed: updateResponse goes through updateResultsInUi, whose updateResults step
 * does nothing, and startNewActivity dismisses the progress dialog and calls onSaveSuccessful on
 * the main thread. Errors are shown through displayDialog, which needs the activity to implement
 * ISystemMonitoringActivity.
 */
package com.sap.techmon.response.listeners;

import android.app.Activity;
import android.app.ProgressDialog;

import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmparser.ISDMODataEntry;
import com.sap.techmon.activities.ISaveFavouriteActivity;
import com.sap.techmon.activities.ISystemMonitoringActivity;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialoguesID;

import java.util.List;

import org.apache.http.HttpResponse;

public class SaveFavouriteSystemListener extends ResponseListener {

    private Activity powlSystemActivity;

    public SaveFavouriteSystemListener(ProgressDialog dialogue, TechnicalMonitoringApp app, Activity activity) {
        super(dialogue, app);
        powlSystemActivity = activity;
    }

    @Override
    public void loadFromResources() {
        // Do nothing
    }

    @Override
    protected void startNewActivity() {
        // The dialog is dismissed before the callback is posted, so it is gone by the time
        // onSaveSuccessful runs. The activity must implement ISaveFavouriteActivity.
        pgDialogue.dismiss();

        // Run in UI Thread
        powlSystemActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ISaveFavouriteActivity) powlSystemActivity).onSaveSuccessful();
            }
        });
    }

    @Override
    protected void updateResults(List<ISDMODataEntry> aList) {
        // Do nothing
    }

    @Override
    protected void updateResponse(ISDMRequest aRequest, HttpResponse aResponse) {
        try {
            // Null is passed because updateResults here ignores its list.
            updateResultsInUi(null);
        } catch(Exception e) {
            logger.e("TechnicalMonitoringApp",e.getMessage());
            application.exceptionMessage.append(e.getMessage());
            pgDialogue.dismiss();
            // DIAG_XML_ERROR marks an exception while handling a successful reply; onError never
            // produces it.
            dialogueID = DialoguesID.DIAG_XML_ERROR;// Exception
            displayDialog(dialogueID);
        }
    }

    @Override
    protected void displayDialog(final int dialogueID) {
        powlSystemActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ISystemMonitoringActivity)powlSystemActivity).displayDialogue(dialogueID);
            }
        });
    }
}
