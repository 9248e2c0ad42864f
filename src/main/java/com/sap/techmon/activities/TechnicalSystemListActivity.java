/*
 * Lists the technical systems held by the TechnicalSystemModel singleton and, when a row is
 * tapped, makes that system current and loads its managed objects, either with a live request or
 * from bundled resources, through TechnicalSystemListItemListener. If the list is empty, a
 * non-cancelable alert sends the user to favorites. The options-menu refresh reloads the overview
 * feed with TechnicalOverviewListener. Lock and timeout handling follows
 * TechnicalOverviewActivity: a lock broadcast or a timed-out resume opens MainActivity, and each
 * interaction restarts the timer. finish also stops the timer service and clears the crypto
 * object.
 */
package com.sap.techmon.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.techmon.adapter.TechnicalSystemListAdapter;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.model.TechnicalSystemModel;
import com.sap.techmon.response.listeners.TechnicalOverviewListener;
import com.sap.techmon.response.listeners.TechnicalSystemListItemListener;
import com.sap.techmon.service.TimerService;
import com.sap.techmon.util.PreferenceUtil;
import com.sap.techmon.util.SMRequestUtil;
import com.sap.techmon.util.SMURLUtil;

public class TechnicalSystemListActivity extends CustomTitle
{
    /**
     * Created lazily; always read through getAdapter so it exists before use.
     */
    private TechnicalSystemListAdapter techSysLlistAdapter;
    /**
     * Replaced on every row tap, so it belongs to the most recent request.
     */
    private TechnicalSystemListItemListener listener;
    
    // Request codes
    protected static final int REQUST_PREF_SCREEN = 0;
    /**
     * Both request codes lead onActivityResult to restart TechnicalOverviewActivity.
     */
    protected static final int REQUST_FAV_SCREEN = 1;

    /** The method that is executed when the Application is launched */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
  
        setContentView(R.layout.list);
        
        //Register for Lock Application Broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sap.techmon.LOCK_APPLICATION");
        
        registerReceiver(mIntentReceiver, filter);
        
        timerServiceIntent = new Intent("com.sap.techmon.RESTART_TIMER");

        TextView demoModeText = (TextView) findViewById(R.id.demoModeText);
        
        // Exact, case-sensitive match, so any mode other than "live" shows the demo banner.
        if(!(PreferenceUtil.getMode().equals("live")))
        {
            demoModeText.setText(R.string.demo_mode_text);
            demoModeText.setVisibility(View.VISIBLE);
        }
        else
            demoModeText.setVisibility(View.GONE);
        
        // if there are no technical systems in the list alert the user and open the favorites
        if(TechnicalSystemModel.getInstance().getSystemList()==null || TechnicalSystemModel.getInstance().getSystemList().size()==0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the user has to press OK, and OK opens the favorites screen.
            builder.setCancelable(false).setMessage(getString(R.string.diag_no_fav)); 
            builder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    launchFavorites();
                }
            });

            AlertDialog diag = builder.create();
            diag.show(); 
        }
        
        // The list is set up even when empty, so it fills once favorites have been chosen and the
        // screen resumes.
        ListView listView = getListView();
        listView.setAdapter(getAdapter());
        listView.setTextFilterEnabled(true);
        
        title.setText(R.string.sys_list_hdr);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Marks the tapped row as selected while its data loads.
                view.setBackgroundColor(getResources().getColor(R.color.list_item_selected_color));
                view.setSelected(true);
                TechnicalSystemModel model = TechnicalSystemModel.getInstance();
                // The selected system must be set first, because the request URL and the listener
                // both read the current system. The position is the shown (maybe filtered) row's.
                model.setCurrentSystem(model.getSystemList().indexOf(getAdapter().getItem(position)));

                // Shown before the request starts and passed to the listener, which owns closing
                // it.
                progDiag = ProgressDialog.show(TechnicalSystemListActivity.this, "", getString(R.string.loading_text), true);
                
                TechnicalMonitoringApp application = (TechnicalMonitoringApp)getApplication();
                listener = new TechnicalSystemListItemListener(progDiag,application, TechnicalSystemListActivity.this);
                
                if (PreferenceUtil.getMode().equals("live"))
                {
                    // The current system's managed-objects link with the shared URL parameters
                    // appended.
                    String managed_url = model.getCurrentSystem().getTechSysToManagedObjectsURL()+ SMURLUtil.getUrlParams();
                    SMRequestUtil.makeGetRequest(managed_url,listener);
                }
                else
                {
                    listener.loadFromResources();
                }
            }
        });
    }

    /** Returns the list adapter, creating it on first use */
    public TechnicalSystemListAdapter getAdapter()
    {
        // Builds the adapter on first call and returns the same instance afterwards.
        if(techSysLlistAdapter == null)
            techSysLlistAdapter = new TechnicalSystemListAdapter(TechnicalSystemListActivity.this);
        
        return techSysLlistAdapter;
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
        
        try{
            // Ignores the exception thrown when the receiver is not currently registered.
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
        // Timed out means the password manager holds no crypto object; the user is then sent to
        // the lock screen instead of back to the list.
        if(isTimedOut())
        {
            Intent mainIntent = new Intent(TechnicalSystemListActivity.this, MainActivity.class);
            mainIntent.setAction("com.sap.techmon.LOCK_APPLICATION");
            startActivity(mainIntent);
        }
        else
        {
            //Register for Lock Application Broadcast
              IntentFilter filter = new IntentFilter("com.sap.techmon.LOCK_APPLICATION");
              registerReceiver(mIntentReceiver, filter);
              
              // Refreshes the rows on return, since the model may have changed while this screen
              // was in the background.
              getAdapter().notifyDataSetChanged();
        }
    }
    
    private boolean isTimedOut()
    {
       return ((TechnicalMonitoringApp) this.getApplication()).getPasswordManager().getCrypto() == null ? true : false;
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged
     * (android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /* 
     * Returns the result from chosen option. 
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The result code is ignored; any return from settings or favorites restarts
        // TechnicalOverviewActivity, which checks the settings again and reloads.
        if (requestCode == REQUST_PREF_SCREEN || requestCode == REQUST_FAV_SCREEN)
        {
            Intent intent = new Intent(this, TechnicalOverviewActivity.class);
            startActivity(intent);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Keeps a reference to the menu before inflating the settings menu into it.
        mMenu = menu;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tm_settings_menu, menu);
        return true;
    }
    
    /** called when refresh button is pressed in Options Menu */
    public void onRefresh()
    {
        // Shows the loading dialog first; TechnicalOverviewListener gets it and is responsible for
        // closing it.
        progDiag = ProgressDialog.show(TechnicalSystemListActivity.this, "",
                TechnicalSystemListActivity.this.getString(R.string.loading_text), true);

        TechnicalMonitoringApp application = (TechnicalMonitoringApp) this.getApplication();
        TechnicalOverviewListener listener = new TechnicalOverviewListener(progDiag, application, TechnicalSystemListActivity.this);

        // Live refresh requests only the feed URL, not the bundled service, schema and feed
        // request used at startup.
        if (PreferenceUtil.getMode().equalsIgnoreCase("live"))
            SMRequestUtil.makeGetRequest(SMURLUtil.getFeedURl(), listener);
        else
            listener.loadFromResources();
    }
    
    public void lockApplication()
    {
        // Clear the clip board
        ClipboardManager cb = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        // The clipboard is overwritten only when it currently holds text.
        if (cb.hasText())
            cb.setText("");
        
        SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "Locking application");

        Intent timerIntent = new Intent();
        timerIntent.setClass(TechnicalSystemListActivity.this,
                com.sap.techmon.service.TimerService.class);
        // Stops the inactivity timer before MainActivity is opened with the lock action.
        stopService(timerIntent);
            
        Intent mainIntent = new Intent(TechnicalSystemListActivity.this, MainActivity.class);
        mainIntent.setAction("com.sap.techmon.LOCK_APPLICATION");
            
        startActivity(mainIntent);
    }
    
    /* handles at each user interaction,(i.e. soft key input)the next timer is restarted */
    public void onUserInteraction()
    {
        super.onUserInteraction();
        
        // Each touch or key press broadcasts the restart, unless the intent has not been assigned
        // yet.
        if(timerServiceIntent != null)
            this.sendBroadcast(timerServiceIntent);
    }
    
    /**
     * Stops the timer service only when the application still holds one, so calling finish again
     * is harmless.
     */
    public void finish()
    {
        // finish timer once the application is closed
        TechnicalMonitoringApp application = (TechnicalMonitoringApp)getApplication();
        TimerService timerService = application.getTimerService();
        if (timerService != null)
        {
            timerService.stopSelf();
            // Clearing the crypto object makes isTimedOut return true in both activities from then
            // on.
            application.getPasswordManager().setCrypto(null);
            application.setTimerService(null);
            SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "TechnicalSystemListActivity. Force finishing timer service.");
        }    
        super.finish();
    }
    
    /**
     * Triggers lockApplication when the lock broadcast arrives; registration follows onCreate,
     * onResume and onPause.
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
    
    /** Event on OK button press in dialogue */
    @Override
    public void processAlertOKDecision()
    {
        super.processAlertOKDecision();

        // Redraws the list after the base OK handling, in case the dialog's outcome changed the
        // systems shown.
        getAdapter().notifyDataSetChanged();
    }

}
