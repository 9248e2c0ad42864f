package com.sap.techmon.security;

import android.content.Context;
import android.graphics.Color;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.sap.techmon.application.TechnicalMonitoringApp;

/**
 * Crypto preference for secure in persistence of preferences
 *
 */
public class CryptoPreference extends EditTextPreference {

	/** Context for password manipulation */
	private Context context;
	
	/** FLAG to decide whether or not call super.setText(s) in setText(s) */
	private boolean fromOnSetInitialValue = false;

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public CryptoPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CryptoPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Constructor
	 * @param context
	 */
	public CryptoPreference(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Override get text to decrypt it
	 * @return the decrypted text
	 */
	@Override
	public String getText() {
		String text = super.getText();
		try {
			TechnicalMonitoringApp app = (TechnicalMonitoringApp) context.getApplicationContext();
			PasswordManager pm = app.getPasswordManager();
			Crypto crypto = pm.getCrypto();
			text = crypto.decrypt(text);
		} catch (Crypto.DecryptException e) {
			text = "";
		}
		return text;
	}

	/**
	 * Override the set text
	 * @param text to set
	 */
	@Override
	public void setText(String text) {
		if (fromOnSetInitialValue) {
			super.setText(text);
			fromOnSetInitialValue = false;
		} else {
			TechnicalMonitoringApp app = (TechnicalMonitoringApp) context.getApplicationContext();
			PasswordManager pm = app.getPasswordManager();
			Crypto crypto = pm.getCrypto();
			super.setText(crypto.encrypt(text));
		}
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		fromOnSetInitialValue = true;
		super.onSetInitialValue(restoreValue, defaultValue);
	}

	/**
	 * Force white background on the dialog text field
	 */
	@Override
	protected void onAddEditTextToDialogView(View dialogView,
			EditText editText) {
		editText.setBackgroundColor(Color.WHITE);
		super.onAddEditTextToDialogView(dialogView, editText);
	}
}
