/*
 * Entry point that shows a splash screen for up to two seconds, then starts ApplicationController
 * with the same launch action. A lock request skips the splash and is forwarded to
 * ApplicationController immediately. Any other action does nothing here.
 */
package com.sap.techmon.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sap.techmon.application.R;

public class MainActivity extends Activity {

    protected boolean _active=true;
    protected int _splashTime = 2000; // time to display the splash screen in ms

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String action = intent.getAction();

        if ((action == null) || (action.equals(Intent.ACTION_MAIN))){

            setContentView(R.layout.splash);

            // thread for displaying the SplashScreen
            Thread splashTread = new Thread() {
                @Override
                public void run() {
                    try {
                        int waited = 0;
                        // Sleeps in 100 ms steps; with _active true, waited reaches 2000 after 20
                        // steps, and the loop also stops as soon as _active is false.
                        while(_active && (waited < _splashTime)) {
                            sleep(100);
                            if(_active) {
                                waited += 100;
                            }
                        }
                    } catch(InterruptedException e) {
                        // do nothing
                    } finally {
                        // Runs however the wait ends, even on interruption, so the splash closes
                        // and ApplicationController starts; the action passed on may be null.
                        finish();

                        Intent intent = new Intent(getApplicationContext(), ApplicationController.class);

                        intent.setAction(action);

                        startActivity(intent);
                    }
                }
            };
            splashTread.start();
        }
        else{
            // The lock action goes straight to ApplicationController without the splash, and this
            // activity then finishes so it stays off the back stack.
            if(action.equals("com.sap.techmon.LOCK_APPLICATION")){
                Intent i = new Intent(getApplicationContext(), ApplicationController.class);
                i.setAction(action);
                startActivity(i);
                finish();
            }
        }
    }
}
