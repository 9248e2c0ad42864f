/*
 * Startup screen that decides, from the stored mode and settings, whether to send the user to the
 * settings screen or to load the technical overview. In live mode every mandatory setting for the
 * chosen connection type must be present; any other non-empty mode runs as demo and skips the
 * check. Loading happens on a worker thread: the request manager is set up once per process, then
 * the overview feed is requested or read from resources through TechnicalOverviewListener.
 * Failures are stored in the application's exceptionMessage and shown as a dialog on the UI
 * thread. A lock broadcast or a timed-out resume hands control to MainActivity, and every user
 * interaction broadcasts a timer restart.
 */
package com.sap.techmon.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.widget.TextView;

import com.sap.mobile.lib.sdmconnectivity.ISDMNetListener;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialogueBuilder;
import com.sap.techmon.dialogues.DialoguesID;
import com.sap.techmon.response.listeners.TechnicalOverviewListener;
import com.sap.techmon.service.TimerService;
import com.sap.techmon.util.PreferenceUtil;
import com.sap.techmon.util.SMRequestUtil;
import com.sap.techmon.util.SMURLUtil;
import com.sybase.mo.MessagingClientException;

import java.util.ArrayList;
import java.util.List;

public class TechnicalOverviewActivity extends Activity implements ISystemMonitoringActivity
{
    /**
     * Set in onCreate and shared with the init thread, which reads and clears
     * initializationRequired and writes exceptionMessage on failure.
     */
    private TechnicalMonitoringApp application = null;
    final Handler mHandler = new Handler();
    /**
     * Created on the UI thread in launchApp before the worker starts, handed to the listener in
     * makeRequest, and dismissed by the worker if initialization throws.
     */
    ProgressDialog progDiag;
    TextView status;
    
    /**
     * Both request codes are handled the same way in onActivityResult.
     */
    protected static final int REQUST_PREF_SCREEN = 0;
    protected static final int REQUST_FAV_SCREEN = 1;
    /**
     * Id of the dialog shown last; 0 means none has been shown yet.
     */
    private int dialogueID;
    /**
     * Holds the dialog most recently built by onCreateDialog, so processAlertOKDecision can
     * dismiss it.
     */
    protected AlertDialog altDiag;
    
    /**
     * Broadcast on each user interaction; stays null until onCreate assigns it.
     */
    private Intent timerServiceIntent;
    
    /**
     * Registered in onCreate and onResume and unregistered in onPause, so a lock broadcast is
     * acted on only while this screen is in the foreground.
     */
    BroadcastReceiver mIntentReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.sap.techmon.LOCK_APPLICATION"))
            {
               lockApplication();
            }
        }
    };

    /** The method that is executed when the Application is launched */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        
        application = (TechnicalMonitoringApp) getApplication();
        
        //Register for Lock Application Broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sap.techmon.LOCK_APPLICATION");
        
        registerReceiver(mIntentReceiver, filter);
        
        timerServiceIntent = new Intent("com.sap.techmon.RESTART_TIMER");

        // Check if the settings are done in advance
        // if preference string is empty show settings screen
        if (isPrefStringEmpty(PreferenceUtil.getMode()))
        {
            displayDialogue(DialoguesID.DIAG_NO_SETTINGS);
        }
        else
        {
            // if live mode check if set up is complete before launching app
            if (PreferenceUtil.getMode().equalsIgnoreCase("live"))
            {
                //check if mandatory setup is complete
                if (!checkMandatorySettings())
                {
                    displayDialogue(DialoguesID.DIAG_NO_SETTINGS);
                }
                else
                {
                    launchApp();
                }
            }
            else
            {
                //demo mode
                SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "Running in demo mode!");
                launchApp();
            }
        }
    }

    /**
     * Returns true only when every value needed by the active connection type is non-empty: seven
     * values when the SUP setting is on, six otherwise. Example: SUP on with an empty farm id
     * gives false, so onCreate shows DIAG_NO_SETTINGS instead of loading.
     */
    private boolean checkMandatorySettings()
    {
        // If MBS then we require login, activation code, SUP user, Farm ID, ServerName and Port
        // If OMS then we require login, -----, -------, -------, ServerName and Port, Service Name, Service URL
        if(PreferenceUtil.getSUPSetting())
        {
            return 
            (!(isPrefStringEmpty(PreferenceUtil.getUserName()))  
                    && !(isPrefStringEmpty(PreferenceUtil.getPassword())) 
                    && !(isPrefStringEmpty(PreferenceUtil.getActivationCode()))
                    && !(isPrefStringEmpty(PreferenceUtil.getSupUser()))
                    && !(isPrefStringEmpty(PreferenceUtil.getFarmId()))
                    && !(isPrefStringEmpty(PreferenceUtil.getSupServerName()))
                    && !(isPrefStringEmpty(PreferenceUtil.getSupServerPort())));
        }
        else  // OMS is enabled
        {
            return 
                (!(isPrefStringEmpty(PreferenceUtil.getUserName())) 
                        && !(isPrefStringEmpty(PreferenceUtil.getPassword())) 
                        && !(isPrefStringEmpty(PreferenceUtil.getServerName()))
                        && !(isPrefStringEmpty(PreferenceUtil.getServerPort()))
                        && !(isPrefStringEmpty(PreferenceUtil.getServiceName()))
                        && !(isPrefStringEmpty(PreferenceUtil.getServiceURL())));
        }
    }

    /** Shows a progress dialogue and initializes the app */
    private void launchApp()
    {
        SMRequestUtil.getLogger().i("TechnicalMonitoringApp",
                "Validation required. Setup is complete. Initializing request manager."); 

        // Indeterminate dialog shown before the worker starts, so it covers both initialization
        // and the request.
        progDiag = ProgressDialog.show(TechnicalOverviewActivity.this, "", getString(R.string.loading_text), true);
        initialize(TechnicalOverviewActivity.this);
    }

    private void initialize(final ISystemMonitoringActivity activity)
    {
        // All network and setup work runs off the UI thread; any dialog it needs is posted back
        // with runOnUiThread.
        Thread initThread = new Thread()
        {
            public void run()
            {
                // Gives this worker thread its own Looper; the thread never calls Looper.loop
                // itself.
                Looper.prepare();
                try
                {
                    SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "Initializing the Application");
                    // The flag lives on the application, so SMRequestUtil.initialize runs once per
                    // process even when this activity is recreated. It is cleared only after
                    // initialize returns normally, so a failed setup is tried again on the next
                    // launch.
                    if (application.initializationRequired)
                    {
                        SMRequestUtil.initialize(application, activity);
                        application.initializationRequired = false;
                    }
                    
                    makeRequest();
                }
                catch (MessagingClientException ex)
                {
                    // Closes the loading dialog before the error dialog is shown.
                    progDiag.dismiss();
                    // A null localized message is replaced by the generic SUP error text, so the
                    // stored message is never empty for this case.
                    String message = ex.getLocalizedMessage();
                    if (message == null)
                        message = getString(R.string.dialog_sup_error);
                    
                    // Kept on the application so the error dialog built later on the UI thread can
                    // read it.
                    application.exceptionMessage = new StringBuilder().append(message);
                    SMRequestUtil.getLogger().e("TechnicalMonitoringApp", "SUP Initialization Failed!");
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            displayDialogue(DialoguesID.DIAG_INITIALIZATION_SUP_ERROR);
                        }
                    });  

                }
                catch (Exception e)
                {
                    progDiag.dismiss();
                    SMRequestUtil.getLogger().e("TechnicalMonitoringApp", "Application Initialization Failed!");
                    // StringBuilder.append turns a null message into the text "null".
                    application.exceptionMessage = new StringBuilder().append(e.getMessage());
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            displayDialogue(DialoguesID.DIAG_INITIALIZATION_ERROR);
                        }
                    });
                }
            }
        };
        initThread.start();
    }

    /** Checks if preference string is empty */
    private boolean isPrefStringEmpty(String str)
    {
        // True for null or zero length; a string of spaces counts as set.
        return ((str == null || str.length() == 0) ? true : false);
    }

    /** Returns the result from user chosen option. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Coming back from settings or favorites repeats the startup decision, except that an
        // empty mode reopens the settings screen directly instead of showing the no-settings
        // dialog first.
        if (requestCode == REQUST_PREF_SCREEN || requestCode == REQUST_FAV_SCREEN)
        {
            if (isPrefStringEmpty(PreferenceUtil.getMode()))
            {
                launchPreferencesscreen();
            }
            else
            {
                // if live mode check if set up is complete before launching app
                if (PreferenceUtil.getMode().equalsIgnoreCase("live"))
                {
                    //check if mandatory setup is complete
                    if (!checkMandatorySettings())
                    {
                        displayDialogue(DialoguesID.DIAG_NO_SETTINGS);  
                    }
                    else
                    {
                        launchApp();
                    }
                }
                else
                {
                    //demo mode
                    launchApp();
                }
            }
        }
    }


    /** makes an OData feed request */
    private void makeRequest()
    {
        // Runs on the init thread; the listener gets the shared progress dialog so it can close it
        // when the response has been handled.
        TechnicalOverviewListener listener = new TechnicalOverviewListener(progDiag, application, this);
        if (PreferenceUtil.getMode().equalsIgnoreCase("live"))
        {
            makeBundledRequest(listener);
        }
        else
        {
            listener.loadFromResources();
        }
    }

    private void makeBundledRequest(ISDMNetListener listener)
    {
        // While SMRequestUtil has no service document, the service document, schema and feed URLs
        // are fetched together in that order. Once a service document is held, only the feed is
        // fetched.
        if (SMRequestUtil.getServiceDocument()==null)
        {
            List<String> urls= new ArrayList<String>();
            urls.add(SMURLUtil.getServiceURL());
            urls.add(SMURLUtil.getSchemaURL());
            urls.add(SMURLUtil.getFeedURl());
            SMRequestUtil.makeBundleGetRequest(urls,listener);
        }
        else
        {
            SMRequestUtil.makeGetRequest(SMURLUtil.getFeedURl(),listener);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // that case is ignored so onPause never fails.
        try{
            unregisterReceiver(mIntentReceiver);
        }
        catch(IllegalArgumentException e){}
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // A timed-out session sends the user to MainActivity with the lock action and leaves the
        // receiver unregistered; otherwise the receiver is registered again.
        if(isTimedOut())
        {
            Intent mainIntent = new Intent(TechnicalOverviewActivity.this, MainActivity.class);
            mainIntent.setAction("com.sap.techmon.LOCK_APPLICATION");
            startActivity(mainIntent);
        }
        else
        {
          //Register for Lock Application Broadcast
            IntentFilter filter = new IntentFilter("com.sap.techmon.LOCK_APPLICATION");
            registerReceiver(mIntentReceiver, filter);
        }
    }
    
    private boolean isTimedOut()
    {
       // The session counts as timed out once the password manager no longer holds a crypto
       // object.
       return ((TechnicalMonitoringApp)this.getApplication()).getPasswordManager().getCrypto() == null ? true : false;
    }
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /** Displays the input dialogue */
    public void displayDialogue(int idd)
    {
        // Removing the previous dialog makes showDialog call onCreateDialog again rather than
        // reuse a cached dialog for that id.
        if(dialogueID != 0)
            removeDialog(dialogueID);
        
        dialogueID = idd;
        
        showDialog(idd);
    }
    
    /** Builds an Alert dialogue */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        super.onCreateDialog(id);
        // DialogueBuilder chooses the dialog's content from the id; the result is kept in altDiag
        // for the OK handler.
        altDiag = DialogueBuilder.buildAlertDialogue(this, id);
        
        return altDiag;
    }
    
    /** Event on OK button press in dialogue */
    public void processAlertOKDecision()
    {
        // Dismissing and then removing the dialog means a later showDialog with the same id builds
        // it fresh. The settings screen opened next reports back through onActivityResult with
        // REQUST_PREF_SCREEN.
        altDiag.dismiss();
        removeDialog(dialogueID);
        launchPreferencesscreen();
    }
    
    private void launchPreferencesscreen()
    {
        Intent intent = new Intent(this, ApplicationSettingsActivity.class);
        // If the settings screen is already in the task, the activities above it are closed and it
        // is reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUST_PREF_SCREEN);
    }
    
    // an exception has occurred while processing the request
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // Only dialog id -1 gets its title replaced with the stored exception message; every other
        // id keeps the title DialogueBuilder gave it.
        if(id == -1)
            dialog.setTitle(((TechnicalMonitoringApp)this.getApplication()).exceptionMessage.toString());
        
        super.onPrepareDialog(id, dialog);
    }
    
    /** Used for locking the application */
    public void lockApplication()
    {
        // Clear the clip board
        ClipboardManager cb = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        // The clipboard is overwritten only when it currently holds text.
        if (cb.hasText())
            cb.setText("");
        
        SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "Locking application");

        Intent timerIntent = new Intent();
        timerIntent.setClass(TechnicalOverviewActivity.this, TimerService.class);
        // Stops the inactivity timer before the lock screen is opened.
        stopService(timerIntent);
            
        Intent mainIntent = new Intent(TechnicalOverviewActivity.this, MainActivity.class);
        mainIntent.setAction("com.sap.techmon.LOCK_APPLICATION");
            
        startActivity(mainIntent);
    }
    
    /* at each user interaction,(i.e. soft key input)the next timer is restarted  */
    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        
        // The null check covers interactions that arrive before onCreate has assigned the intent.
        if(timerServiceIntent != null)
            this.sendBroadcast(timerServiceIntent);
    }

}
