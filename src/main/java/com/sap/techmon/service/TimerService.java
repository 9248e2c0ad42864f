/*
 * Holds the unlocked Crypto key for the app and runs a countdown that, when it expires, drops the
 * key, clears it from the application's password manager and broadcasts LOCK_APPLICATION. Clients
 * bind and reach the instance through TimerBinder. setCrypto with a non-null key starts the
 * countdown, and each getCrypto call restarts it, so every read of the key pushes the lock back. A
 * RESTART_TIMER broadcast rereads the timeout from PreferenceUtil and restarts a running
 * countdown. The countdown lives in a static field, and null there means no countdown is running.
 */
package com.sap.techmon.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.security.Crypto;
import com.sap.techmon.util.PreferenceUtil;
import com.sap.techmon.util.SMRequestUtil;

public class TimerService extends Service {
	private int timeOut = 5;
	/**
	 * Milliseconds until lock, derived from timeOut in minutes: the default 5 gives 5*60*1000 =
	 * 300000. Every change to timeOut must recompute this value, as the receiver and setTimeout
	 * do.
	 */
	private int timeLeftBeforeLock = timeOut*60 * 1000;
	private Crypto crypto;
	private final IBinder binder = new TimerBinder();
	private BroadcastReceiver mReceiver;
	/**
	 * Static, so it outlives a single instance. It is set to null on cancel so that restartTimer
	 * can tell whether a countdown is running.
	 */
	private static CountDownTimer timer;

	@Override
	public void onCreate(){
		super.onCreate();
		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.sap.techmon.RESTART_TIMER")) {
					SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "Restarting Timer");
					timeOut = PreferenceUtil.getAppLockTimeout();
					timeLeftBeforeLock = timeOut*60 * 1000;
					// A reread timeout takes effect at once only on a running countdown. With none
					// running, the new value waits for the next startTimer.
					restartTimer();
				}
			}
		};
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.sap.techmon.RESTART_TIMER");
		// Only this app's own broadcasts reach it: from API 33 the receiver is not exported, below
		// that a sender needs the app's signature permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, iFilter, "com.sap.techmon.permission.RESTART_TIMER", null);
		}
	}
	
	@Override
	public void onDestroy() {
		SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "Timer Service. onDestroy.");
		unregisterReceiver(mReceiver);
		// A non-null key means the app is unlocked, so destroying the service locks the app first.
		if (crypto != null) {
			SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "Timer Service. onDestroy. Locking application");
			lockApplication();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	
	public class TimerBinder extends Binder {
		public TimerService getService() {
			return TimerService.this;
		} 
	}
	
	@Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }
	
	private void startTimer(){
		SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "Starting Timer. For " + timeOut + " minutes.");
		// Ticks every 10 seconds and only logs. onFinish locks, then stops the service;
		// lockApplication has already set crypto to null, so any onDestroy that follows does not
		// lock a second time.
		timer = new CountDownTimer(timeLeftBeforeLock, 10000) {

		     public void onTick(long millisUntilFinished) {
		    	 SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "Timer Tick: Time remaining" + millisUntilFinished);
		     }

		     public void onFinish() {
		    	 SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "Timer Finish");
		    	 lockApplication();
		    	 stopSelf();
		     }
		};
		timer.start();
	}

	private void restartTimer(){
		if (timer != null) {
			timer.cancel();
			timer = null;
			startTimer();
		}
	}
	private void lockApplication(){
		crypto = null; 
		((TechnicalMonitoringApp)getApplication()).getPasswordManager().setCrypto(null);
		((TechnicalMonitoringApp)getApplication()).setTimerService(null);
		SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "Cache Cleared");
		Intent intent = new Intent("com.sap.techmon.LOCK_APPLICATION");
		SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "Broadcasting Application Lock");
		sendBroadcast(intent);
	}
	
	public void setTimeout(int timeOut){
		SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "Changing Timeout. New timeout is" + timeOut+ " minutes.");
		this.timeOut = timeOut;
		timeLeftBeforeLock = timeOut*60 * 1000;
		restartTimer(); // re-start the timer even if a timer is not running, it is safe.
	}

	/**
	 * A non-null key starts a new countdown in place of a running one. Passing null leaves any
	 * running countdown as it is.
	 */
	public void setCrypto(Crypto crypto) {
		if(crypto!=null){
			if (timer != null) {
				// Cancelled but not set to null, since startTimer overwrites the static field
				// right after. Without the cancel, the old countdown would still fire and lock.
				timer.cancel();
			}
			startTimer();
		}
		this.crypto = crypto;
	}

	public Crypto getCrypto() {
		// Every read of the key counts as activity: a running countdown starts again from the full
		// timeout.
		restartTimer();
		return crypto;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		SMRequestUtil.getLogger().i("TechnicalMonitoringApp", "onUnbind. Unbinding Service");
		// Drops the local key without broadcasting a lock or cancelling the countdown, which still
		// fires later.
		crypto = null;
		return super.onUnbind(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

}
