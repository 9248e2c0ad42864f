/*
 * Edit-text preference whose dialog input field gets a white background; the three constructors
 * only pass their arguments to the matching superclass constructors.
 */
package com.sap.techmon.custom;

import android.content.Context;
import android.graphics.Color;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class SAPEditTextPreference extends EditTextPreference {

	public SAPEditTextPreference(Context context) {
		super(context);
	}

	public SAPEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SAPEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAddEditTextToDialogView(View dialogView, EditText editText) {
		// The colour is set before the superclass places the field in the dialog, so the field is
		// already white when it first appears.
		editText.setBackgroundColor(Color.WHITE);
		super.onAddEditTextToDialogView(dialogView, editText);
	}

}
