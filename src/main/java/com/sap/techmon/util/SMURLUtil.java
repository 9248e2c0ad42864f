/*
 * Builds the OData request URLs for the app from the user's connection settings. A base URL is
 * computed once into a static field, and the service, schema and feed URLs and every action URL
 * are that base with a suffix appended. Static initialization may run before SMRequestUtil has
 * stored the SUP application end point, so resetURLs is called after initialization to recompute
 * all three cached URLs.
 */
package com.sap.techmon.util;

import android.net.Uri;

public class SMURLUtil {
	
	/**
	 * Declared first because the next two initializers copy BASE_URL into their builders.
	 */
	private static String BASE_URL = createBaseUrl();
	private static String SVC_URL = createServiceURL();
	private static String SCHEMA_URL = createSchemaURL();
	private static final String META_DATA_URL = "$metadata";
	private static final String PROTOCOL_HTTP = "http://";
	private static final String PROTOCOL_HTTPS = "https://";
	private static final String URL_PARAMS = "?";
	
	public static String getUrlParams(){
		return URL_PARAMS;
	}
	
	public static String getBaseURL(){
		return BASE_URL;
	}
	
	public static String getServiceURL(){
		return SVC_URL;
	}
	
	public static String getSchemaURL(){
		return SCHEMA_URL;
	}
	private static String createBaseUrl(){
		String url;
		// SUP: use the application end point, otherwise build it from the server settings
		if (PreferenceUtil.getSUPSetting()){
			url = SMRequestUtil.getServiceUrl();
			if (!url.endsWith("/")){
				url += "/";
			}
		}
		else{
			StringBuilder sb = new StringBuilder();
			if(PreferenceUtil.useHttps()){
				sb.append(PROTOCOL_HTTPS);
			}
			else{
				sb.append(PROTOCOL_HTTP);
			}
			
			sb.append(PreferenceUtil.getServerName()).append(':').append(PreferenceUtil.getServerPort()).append('/');
			sb.append(PreferenceUtil.getServiceURL()).append('/').append(PreferenceUtil.getServiceName()).append('/');
			url = sb.toString();
		}
		return url;

	}
	
	
	/**reinit the Base URL, Service End Point URL & Schema URL.
	 * Call this explicitly to recompute the URLs after the application has been initialized.
	 */
	public static void resetURLs(){
		// The base must be rebuilt first, because the service and schema URLs are derived from the
		// current BASE_URL.
		BASE_URL = createBaseUrl();
		SVC_URL = createServiceURL();
		SCHEMA_URL = createSchemaURL();
	}

	public static String createFavoritesURL() {
		StringBuilder sb = new StringBuilder(BASE_URL);
		sb.append("FavouriteCollection").append("?");
		return sb.toString();
	}
	
	public static String createConfirmGroupURL(String alertGrpId) {
		StringBuilder sb = new StringBuilder(BASE_URL);
		sb.append("ConfirmAlertGrp").append("?");
		// The ID is wrapped in single quotes as an OData string literal; for "42" this yields
		// "...ConfirmAlertGrp?&alertGrpID='42'".
		sb.append("&alertGrpID=").append("'").append(alertGrpId).append("'");
		return sb.toString();
	}
	
	public static String createConfirmTypeURL(String alertTypeId, String contextId) {
		StringBuilder sb = new StringBuilder(BASE_URL);
		sb.append("ConfirmAlertType").append("?");
		sb.append("&alertTypeID=").append("'").append(alertTypeId).append("'");
		sb.append("&contextID=").append("'").append(contextId).append("'");
		return sb.toString();
	}
	
	public static String createNotifyURL(String alertGrpId, String alertTypeId, String emailId, String phoneNo) {
		StringBuilder sb = new StringBuilder(BASE_URL);
		sb.append("SendNotification").append("?");
		sb.append("&alertGrpID=").append("'").append(alertGrpId).append("'");
		sb.append("&alertTypeID=").append("'").append(alertTypeId).append("'");
		
		//sms entered - add to URL
		if (phoneNo != null && !phoneNo.equals("")) {
			// Single quotes are doubled before encoding so the value stays inside its literal,
			// e.g. "O'Neil" becomes "O''Neil".
			sb.append("&sms=").append("'").append(Uri.encode(phoneNo.replace("'", "''"))).append("'");
		}
		//if no sms, set it as 'null'
		else{
			sb.append("&sms=").append("'null'");
		}
		
		//email entered - add to URL
		if (emailId != null && !emailId.equals("")) {
			sb.append("&email=").append("'").append(Uri.encode(emailId.replace("'", "''"))).append("'");
		}
		//if no email id, set it as 'null'
		else {
			sb.append("&email=").append("'null'");
		}
		return sb.toString();
	}
	
	public static String createSaveFavoritesURL(String queryId, String sid, String type){
		StringBuilder sb = new StringBuilder(BASE_URL);
		sb.append("TechSysListCollection");
		// Builds a composite key, e.g. "TechSysListCollection(QueryId='q',Sid='s',Type='t')?".
		sb.append("(").append("QueryId=").append("'").append(queryId).append("',");
		sb.append("Sid=").append("'").append(sid).append("',");
		sb.append("Type=").append("'").append(type).append("'").append(")");
		sb.append("?");
		return sb.toString();
		
	}
	
	/**
	 * Construct and return the Service URL.
	 * @return Service URL
	 */
	public static String createServiceURL() {		
		
		StringBuilder sb = new StringBuilder(BASE_URL );
		sb.append(URL_PARAMS);
		return sb.toString();
	}

	/**
	 * Returns the Schema URL.
	 * @return Schema URL
	 */		
	public static String createSchemaURL() {
		StringBuilder sb = new StringBuilder(BASE_URL);
		sb.append(META_DATA_URL).append(URL_PARAMS);
		return sb.toString();
	} 
	
	/**
	 * SMRequestUtil compares bundle URLs to this result case-insensitively to decide which request
	 * carries the token fetch header, so both must be built from the same BASE_URL.
	 */
	public static String getFeedURl(){
		StringBuilder sb = new StringBuilder(BASE_URL);
		sb.append("TechnicalSystemCollection").append(URL_PARAMS);
		return sb.toString();		
	}
	
}
