package com.sap.techmon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sap.techmon.model.AlertModel;
import com.sap.techmon.model.EventModel;
import com.sap.techmon.model.FavPOWLQueryModel;
import com.sap.techmon.model.ManagedObjectModel;
import com.sap.techmon.model.MetricModel;
import com.sap.techmon.model.POWLQueryModel;
import com.sap.techmon.model.POWLQuerySystemModel;
import com.sap.techmon.model.TechnicalSystemModel;
import com.sap.techmon.security.Crypto;
import com.sap.techmon.service.TimerService;
import com.sap.techmon.util.SMRequestUtil;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Does the host's part under Robolectric: starts each activity the app asks for, hands results back
 * to the caller, and binds the real TimerService.
 */
public class AppDriver {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	public final TimerService timerService;
	private Activity last;

	/** A new start of the app's process: statics that a process would not keep are dropped. */
	public AppDriver() {
		forget(Crypto.class, "SALT");
		forget(AlertModel.class, "alertModel");
		forget(EventModel.class, "eventModel");
		forget(ManagedObjectModel.class, "model");
		forget(MetricModel.class, "metricModel");
		forget(TechnicalSystemModel.class, "model");
		forget(POWLQueryModel.class, "powlQuerymodel");
		forget(POWLQuerySystemModel.class, "powlQuerySystemModel");
		forget(FavPOWLQueryModel.class, "powlQuerymodel");
		SMRequestUtil.setServiceDocument(null);
		SMRequestUtil.setSchema(null);
		timerService = Robolectric.setupService(TimerService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, TimerService.class), timerService.onBind(null));
		// as on a device, unbinding calls no onServiceDisconnected
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
	}

	private static void forget(Class<?> owner, String staticField) {
		try {
			Field field = owner.getDeclaredField(staticField);
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the app from the launcher and follows it until a screen waits for the user. */
	public Activity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		launcher.setClassName(app, "com.sap.techmon.activities.MainActivity");
		return start(launcher, -1);
	}

	public Activity start(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			stack.add(Robolectric.buildActivity(cls, intent));
			requestCodes.add(requestCode);
			last = stack.get(stack.size() - 1).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return follow();
	}

	/** The screen on top. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/**
	 * Waits up to ten seconds for background threads (splash, listeners) to start an activity or
	 * finish one, then plays it through; returns the screen left on top.
	 */
	public Activity follow() {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// read before the step, so a thread that ends during it is looked at once more
			boolean busy = busy();
			if (step()) {
				end = System.currentTimeMillis() + 10000;
			} else if (!busy) {
				break;
			}
			sleep(50);
		}
		return top();
	}

	/** Plays the app through until done holds (at most fifteen seconds); returns the top screen. */
	public Activity await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!step()) {
				sleep(20);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return top();
	}

	public Activity await(Class<? extends Activity> screen) {
		return await(() -> screen.isInstance(top()));
	}

	/** True while a splash or listener thread of the app is still running. */
	private boolean busy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t != Thread.currentThread() && !t.isDaemon()
					&& t.getName().startsWith("Thread-")) {
				return true;
			}
		}
		return false;
	}

	private boolean step() {
		shadowOf(Looper.getMainLooper()).idle();
		// a screen may finish before its thread starts the next one: the started list is shared
		Activity top = top() != null ? top() : last;
		if (top == null) {
			return false;
		}
		IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
		if (next != null && next.intent.getComponent() != null) {
			start(next.intent, next.requestCode);
			return true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				int requestCode = requestCodes.remove(i);
				if (wasTop) {
					c.pause().stop();
				}
				c.destroy();
				if (wasTop && !stack.isEmpty()) {
					ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
					below.restart();
					if (requestCode >= 0) {
						shadowOf(below.get()).receiveResult(c.getIntent(),
								shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
					}
					below.resume();
				}
				return true;
			}
		}
		return false;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
