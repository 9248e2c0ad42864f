package com.sap.techmon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.techmon.application.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on the screens: typing, tapping, reading; shared by the job tests. */
public final class Screens {

	private Screens() {
	}

	public static void setPreference(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(key, value).commit();
	}

	/** Types the password (twice on a first start) and taps Continue. */
	public static void enterPassword(Activity passwordScreen, String password, String confirmation) {
		((EditText) passwordScreen.findViewById(R.id.password)).setText(password);
		if (confirmation != null) {
			((EditText) passwordScreen.findViewById(R.id.pass_confirm)).setText(confirmation);
		}
		passwordScreen.findViewById(R.id.continue_button).performClick();
	}

	/** Launches the app, sets the first password and accepts the licence. */
	public static Activity firstStart(AppDriver driver, String password) {
		enterPassword(driver.launch(), password, password);
		driver.follow();
		driver.top().findViewById(R.id.accept).performClick();
		return driver.follow();
	}

	/** Every text shown in the view tree, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** The texts of the rows a list shows, expanding every group of an expandable list first. */
	public static List<String> rows(ListView list) {
		if (list instanceof ExpandableListView) {
			ExpandableListView expandable = (ExpandableListView) list;
			for (int g = 0; g < expandable.getExpandableListAdapter().getGroupCount(); g++) {
				expandable.expandGroup(g);
			}
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return texts;
	}

	public static ListView list(Activity screen) {
		return (ListView) screen.findViewById(android.R.id.list);
	}

	/** The texts of the dialog shown last, or an empty list. */
	public static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? new ArrayList<String>()
				: texts(dialog.getWindow().getDecorView());
	}
}
