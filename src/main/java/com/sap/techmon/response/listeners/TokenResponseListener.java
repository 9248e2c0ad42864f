package com.sap.techmon.response.listeners;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.ParseException;

import com.sap.mobile.lib.sdmconnectivity.ISDMNetListener;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequestStateElement;
import com.sap.mobile.lib.supportability.SDMLogger;
import com.sap.techmon.activities.ISystemMonitoringActivity;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialoguesID;
import com.sap.techmon.util.SMRequestUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Response Listener for Secondary Requests 
 * Used to fetch the token for the secondary request and then make the secondary request after the token was fetched
 */

public class TokenResponseListener implements ISDMNetListener {
	
	protected String url; // actual url for second request
	protected ISDMNetListener listener; // actual listener to be used for second request
	protected TechnicalMonitoringApp application;
	protected Activity activity;
	protected ProgressDialog progDiag;
	protected SDMLogger logger = SMRequestUtil.getLogger();
	protected int dialogueID; // used to generate dialogues on errors in reading token
	
	public TokenResponseListener(String url, ISDMNetListener listener, TechnicalMonitoringApp application,
				Activity activity,ProgressDialog progDiag) {
		
		this.url = url;
		this.listener = listener;
		this.application = application;
		this.activity = activity;
		this.progDiag = progDiag;
	}
	
	@Override
	public void onError(ISDMRequest aRequest, HttpResponse aResponse,
			ISDMRequestStateElement aRequestStateElement) {

		String emessage;
		int errorcode = aRequestStateElement.getErrorCode();
		switch (errorcode) {
		case ISDMRequestStateElement.HTTP_ERROR:
			emessage = "HTTP error.";
			dialogueID = DialoguesID.DIAG_HTTP_ERROR;
			break;
		case 2:
			emessage = "Parse error.";
			dialogueID = DialoguesID.DIAG_PARSE_ERROR;
			break;
		case ISDMRequestStateElement.NETWORK_ERROR:
			emessage = "Network error.";
			dialogueID = DialoguesID.DIAG_NETWORK_ERROR;
			break;
		case ISDMRequestStateElement.AUTHENTICATION_ERROR:
			emessage = "Authentication error.";
			dialogueID = DialoguesID.DIAG_AUTH_ERROR;
			break;
		case ISDMRequestStateElement.CLIENT_ERROR:
			emessage = "Client error.";
			dialogueID = DialoguesID.DIAG_CLIENT_ERROR;
			break;
		default:
			emessage = "Unknown error.";
			dialogueID = DialoguesID.DIAG_UNKNOWN_ERROR;
			logger
					.wtf(
							getClass().getName(),
							"Library error: unknown value in SDMRequestStateelement.getErrorCode()");

		}
		Exception e = aRequestStateElement.getException();
		if (e != null) {
			emessage = e.toString() + " " + e.getMessage();
		}
		application.exceptionMessage = new StringBuilder(emessage);
		logger.e("LOG", emessage);
		
		progDiag.dismiss();
		displayDialog(dialogueID);
		
	}
	
	// Used to display a dialogue. the activity is made to implement displayDialogue method
	protected void displayDialog(final int dialogueID) {
			activity.runOnUiThread(new Runnable() {
			public void run() {
				((ISystemMonitoringActivity) activity).displayDialogue(dialogueID);
				}
			});
		}

	@Override
	public void onSuccess(ISDMRequest aRequest, HttpResponse aResponse) {
		readTokenFromResponse(aRequest, aResponse);
		
	}
	
	/**
	 * Used to read the x-csrf token from the response and then make the second request
	 * 
	 * @param aRequest the request
	 * @param aResponse the response
	 */
	public void readTokenFromResponse(ISDMRequest aRequest,
			HttpResponse aResponse) {
		
		String xcsrfToken;
		
		try{
			Header tokenHeader = aResponse.getLastHeader("x-csrf-token");
			if(tokenHeader != null && !tokenHeader.getValue().equals("")){
		    			xcsrfToken = aResponse.getLastHeader("x-csrf-token").getValue();
		    			application.setToken(xcsrfToken);
		    			Header cookieHeader = aResponse.getLastHeader("set-cookie");
		    			if(cookieHeader != null)
		    				application.setCookie(cookieHeader.getValue());
			}
		    	
		    	// make the second request with actual url and listener here
		    	SMRequestUtil.makePostRequest(url,listener,application,activity,progDiag);
		    	
		}catch(ParseException e){
			// Debug Log
			logger.e("TechnicalMonitoringApp", e.getMessage());
			application.exceptionMessage.append(e.getMessage());
			progDiag.dismiss();
			dialogueID = DialoguesID.DIAG_XML_ERROR;
			displayDialog(dialogueID);
					
		} catch (Exception e) {
			// Debug Log
			logger.e("TechnicalMonitoringApp", e.getMessage());
			application.exceptionMessage.append(e.getMessage());
			progDiag.dismiss();
			dialogueID = DialoguesID.DIAG_XML_ERROR;
			displayDialog(dialogueID);
		}		
		
	}

}
