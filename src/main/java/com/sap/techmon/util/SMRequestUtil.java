package com.sap.techmon.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.sdmconnectivity.ISDMNetListener;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmconnectivity.SDMBaseRequest;
import com.sap.mobile.lib.sdmconnectivity.SDMConnectivityParameters;
import com.sap.mobile.lib.sdmconnectivity.SDMRequestManager;
import com.sap.mobile.lib.sdmparser.ISDMODataSchema;
import com.sap.mobile.lib.sdmparser.ISDMODataServiceDocument;
import com.sap.mobile.lib.supportability.SDMLogger;
import com.sap.techmon.activities.ISystemMonitoringActivity;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.response.listeners.TokenResponseListener;
import com.sybase.mo.MessagingClientException;
import com.sybase.mobile.lib.client.LiteAppSettings;
import com.sybase.mobile.lib.client.LiteUserManager;

import java.util.HashMap;
import java.util.List;

/**
 * This class 
 * 1. initializes the SDMPreferences, SDMConnectivityParameters for the OData requests.
 * 2. contains the utility method for get, post & put request. Depending on the selected mode (i.e SUP or NON SUP) the 
 *    corresponding connection handler is used
 * 
 *
 */
public class SMRequestUtil {
	
	/**SDM request manager */
	private static SDMRequestManager mRequestManager = null;
	
	/**tag for logging*/
	private static final String TAG = "REQUEST_UTIL"; 
	
	/**SDM Logger*/
	private static SDMLogger mLogger = new SDMLogger();
	
	/**
	 * Stays null until initialize or setmPreferences assigns it.
	 */
	private static SDMPreferences mPreferences = null;
	
	private static SDMConnectivityParameters mParameters = new SDMConnectivityParameters();
	
	/** application instance passed to initialize*/
	private static TechnicalMonitoringApp application;
	
	private static ISDMODataSchema schema;
	
	/**reference for Service Document*/
	private static ISDMODataServiceDocument serviceDocument;	
	
	/** SUP specific properties */
	private static boolean activationNeeded = false;
	
	/**
	 * Empty until a live SUP initialize stores the application end point. SMURLUtil reads it when
	 * building the base URL in SUP mode.
	 */
	private static String serviceUrl = "";
	
	/**
	 * returns {@link SDMRequestManager} instance
	 * @return {@link SDMRequestManager} instance
	 */
	public static SDMRequestManager getRequestManager(){
		return mRequestManager;
	}
	
	/**
	 * getter for {@link SDMPreferences} instance
	 * @return {@link SDMPreferences} instance
	 */
	public static SDMPreferences getPreferences(){
		return mPreferences;
	}
	
	public static void setmPreferences(SDMPreferences prefs){
		mPreferences = prefs;
	}
	
	
	/**
	 * getter for {@link SDMLogger} instance
	 * @return {@link SDMLogger} instance
	 */
	public static SDMLogger getLogger(){
		return mLogger;
	}
	
	/**
	 * getter for {@link ISDMODataServiceDocument} instance
	 * @return {@link ISDMODataServiceDocument} instance
	 */
	public static ISDMODataServiceDocument getServiceDocument(){
		return serviceDocument;
	}
	
	/**
	 * getter for {@link ISDMODataSchema} instance
	 * @return {@link ISDMODataSchema} instance
	 */
	public static ISDMODataSchema getSchema(){
		return schema;
	}
	
	
	/**
	 * sets the service document reference
	 * @param doc ISDMODataServiceDocument reference
	 */
	public static void setServiceDocument(ISDMODataServiceDocument doc){
		serviceDocument = doc;
	}
	
	/**
	 * sets the schema
	 * @param metadataschema ISDMODataSchema reference
	 */
	public static void setSchema(ISDMODataSchema metadataschema){
		schema = metadataschema;
	}
	
	/**
	 * This is the global initialization for the connectivity stuff.
	 * Triggers the creation of {@link SDMRequestManager}, {@link SDMPreferences} and {@link SDMLogger} depending on the 
	 * options selected by the user. 
	 * 
	 * @param app - instance of {@link TechnicalMonitoringApp}
	 * @param smActivity Instance of {@link ISystemMonitoringActivity}
	 * @throws Exception standard exception
	 */
	public static void initialize(TechnicalMonitoringApp app, final ISystemMonitoringActivity smActivity) throws Exception{
		
		// Set before anything can throw, so the catch blocks below can record exceptionMessage on
		// it.
		application = app;
		String APP_NAME = PreferenceUtil.getApplicationId() ;
	
		mLogger = new SDMLogger();
		mLogger.setLogLevel(3);
		mLogger.logToAndroid(true);
		
		// A fresh parameter object on every call, so credentials set earlier through setUserPwd
		// are replaced by the stored ones.
		mParameters = new SDMConnectivityParameters();	
		mParameters.setUserName(PreferenceUtil.getUserName());									
		mParameters.setUserPassword(PreferenceUtil.getPassword());
		mPreferences = new SDMPreferences(application,mLogger);
		mParameters.setLanguage(LocaleUtil.getPhoneLanguage());
		final boolean isSUPOn = PreferenceUtil.getSUPSetting();
		
		//SDM relevant settings
		try{
			// The application id goes both into this header value and into
			// LiteUserManager.initInstance below.
			mPreferences.setStringPreference("SAP_APPLICATIONID_HEADER_VALUE",
				APP_NAME);
			mPreferences.setIntPreference("SDM_CONNECTIVITY_CONNECTION_TIMEOUT",
					120000 );
			mPreferences.setIntPreference("SDM_CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT", 
					120000);
			mPreferences.setBooleanPreference("SDM_PERSISTENCE_SECUREMODE", false);
			// The handler class depends only on the SUP setting, not on the mode checked below.
			mPreferences.setStringPreference("SDM_CONNECTIVITY_HANDLER_CLASS_NAME", 
					(isSUPOn?"com.sybase.mobile.lib.client.IMOConnectionHandler":"com.sap.mobile.lib.sdmconnectivity.SocketConnectionHandler"));
		}
		catch(SDMPreferencesException e){
			mLogger.e(TAG, "Error setting preferences.", e);
			throw e;
		}
		//Initialize Connectivity layer.
			
		if (PreferenceUtil.getMode().equals("live") && isSUPOn) {
			try{
				mLogger.i("TechnicalMonitoringApp", "Initializing SUP Settings");
			    
			    // The instance has to be initialized and HTTPS configured before getInstance is
			    // called.
			    LiteUserManager.initInstance(app, APP_NAME );
			    LiteUserManager.enableHTTPS( PreferenceUtil.useHttps() );
			    
			    LiteUserManager um = LiteUserManager.getInstance();
			    mLogger.i("TechnicalMonitoringApp", "Initialized LiteUserManager. Setting connection profile.");	
			    // A non-numeric port makes parseInt throw NumberFormatException. The generic catch
			    // below records its message and rethrows it.
			    um.setConnectionProfile(PreferenceUtil.getSupServerName(), Integer.parseInt(PreferenceUtil.getSupServerPort()), PreferenceUtil.getFarmId());
			    mLogger.i("TechnicalMonitoringApp", "Connection profile Set. Registering User");	
			    // Registration happens only once per device. The verification key is cleared first
			    // so a new registration does not reuse a stored one.
			    if (um.isRegistered()) { 
					mLogger.i("TechnicalMonitoringApp","User is already registered!");
				} else {				
					um.clearServerVerificationKey();
					um.registerUser(PreferenceUtil.getSupUser(), PreferenceUtil.getActivationCode());
					mLogger.i("TechnicalMonitoringApp","Registering User "+ PreferenceUtil.getSupUser());
				}
				mLogger.i("TechnicalMonitoringApp","User registered!");
				LiteAppSettings settings = new LiteAppSettings();
		
				// Now store the corresponding url to use
				serviceUrl = settings.getApplicationEndPoint();
				// SMURLUtil built its URLs when the class was loaded, possibly from an empty
				// serviceUrl. This recomputes them from the end point.
				SMURLUtil.resetURLs();
				mRequestManager = new SDMRequestManager(mLogger, mPreferences,
						mParameters,
						4);		
				mLogger.i("TechnicalMonitoringApp","RequestManager initialized");	
			}
			catch(MessagingClientException e){
				// Both handlers keep the message for display on the application and then rethrow,
				// so the caller sees the failure.
				mLogger.wtf(TAG, "LiteMessagingClient error!", e);
				application.exceptionMessage = new StringBuilder().append(e.getMessage()) ;
				throw e;
			}
			catch(Exception e){
				mLogger.wtf(TAG, "LiteMessagingClient error!", e);
				application.exceptionMessage = new StringBuilder().append(e.getMessage()) ;
				throw e;
			}
		}
		else //NON SUP or non-live scenario
		{
			// URLs are not recomputed on this path. SMURLUtil keeps the values from class loading
			// or from the last resetURLs call.
			mRequestManager = new SDMRequestManager(mLogger, mPreferences,
													  mParameters,
													  4);	
		}
		mLogger.i("TechnicalMonitoringApp", "Initialized");
	}
	
	/**
	 * set the user name and password for the request created
	 * @param userName user name
	 * @param pwd password
	 */
	public static void setUserPwd(String userName, String pwd){
		// Ignored before initialize has created the request manager.
		if(mRequestManager != null){
			mRequestManager.getConnectivityParameters().setUserName(userName);
			mRequestManager.getConnectivityParameters().setUserPassword(pwd);
		}
	}
	
	/**
	 * this request will be made to get the entity details for a given URL.
	 * @param url request url
	 * @param listener {@link ISDMNetListener} instance that will be registered with the request 
	 */
	public static void makeGetRequest(String url, ISDMNetListener listener){
		// Before initialize this is a no-op and the listener is never called.
		if(mRequestManager != null){
			ISDMRequest reqXML = new SDMBaseRequest();
			reqXML.setListener(listener);
			reqXML.setRequestUrl(url);
			reqXML.setRequestMethod(ISDMRequest.REQUEST_METHOD_GET);
			reqXML.setPriority(3);
			mLogger.i("TechnicalMonitoringApp", "SMRequestUtil makeGetRequest " + url);
			mRequestManager.makeRequest(reqXML);
		}
	}
	
	
	/**
	 * Stores a string value in the "Suplite" shared preferences
	 * @param context
	 * @param key
	 * @param val
	 */
	private static void hackSetPref(Context context, String key, String val){
		// commit writes synchronously to the private "Suplite" preference file.
		SharedPreferences supliteSettings = context.getSharedPreferences("Suplite", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = supliteSettings.edit();
		prefEditor.putString(key, val);
		prefEditor.commit();
	}
	
	/**
	 * this request will be made to update/create the entity over the network
	 * @param url request url
	 * @param request_body put request body
	 * @param listener {@link ISDMNetListener} instance that will be registered with the request 
	 */
	public static void makePutRequest(String url, byte[] request_body, ISDMNetListener listener){
		// Short-circuit order matters: a non-null request manager means initialize has already set
		// application. Without a non-empty CSRF token the request is dropped silently.
		if(mRequestManager != null && application.getToken() != null && !application.getToken().equals("")){
			ISDMRequest reqXML = new SDMBaseRequest();
			reqXML.setListener(listener);
			reqXML.setRequestUrl(url);
			reqXML.setRequestMethod(ISDMRequest.REQUEST_METHOD_PUT);
			
			HashMap<String, String> headers = new HashMap<String, String>();

			headers.put("Content-Type", "application/atom+xml;type=entry");
			headers.put("X-CSRF-Token", application.getToken());
			// The session cookie is sent together with the token it was issued with.
			headers.put("Cookie", application.getCookie());
			
			reqXML.setHeaders(headers);
			reqXML.setPriority(3);
			reqXML.setData(request_body);
			mLogger.i("TechnicalMonitoringApp", "SMRequestUtil makePutRequest " + url);
			mRequestManager.makeRequest(reqXML);
		}
	}
	
	/**
	 * this request will be made to update/create the entity over the network
	 * @param url request url
	 * @param listener {@link ISDMNetListener} instance that will be registered with the request 
	 */
	public static void makePostRequest(String url, ISDMNetListener listener, TechnicalMonitoringApp app, Activity activity, ProgressDialog progDiag){
		// Unlike the GET and PUT methods, this does not check mRequestManager, so initialize must
		// have run.
		if(application.getToken() != null && !application.getToken().equals("")){
			ISDMRequest reqXML = new SDMBaseRequest();
			reqXML.setListener(listener);
			reqXML.setRequestUrl(url);
			reqXML.setRequestMethod(ISDMRequest.REQUEST_METHOD_POST);
			
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("X-CSRF-Token", application.getToken());
			headers.put("Cookie", application.getCookie());
			
			reqXML.setHeaders(headers);
			// POST carries an empty body. Its parameters travel in the URL, as built by SMURLUtil.
			byte[] request_body = new byte[0];
			reqXML.setData(request_body);
			reqXML.setPriority(3);
			mLogger.i("TechnicalMonitoringApp", "SMRequestUtil makePostRequest " + url);
			mRequestManager.makeRequest(reqXML);
		}
		
	}
	
	/**
	 * this request will be made to get the security token for the Post API
	 * @param url request url
	 * @param callBackListener {@link ISDMNetListener} instance that will be registered with the request 
	 */
	public static void getSecurityToken(String url, final ISDMNetListener callBackListener, TechnicalMonitoringApp app, Activity activity, ProgressDialog 
			progDiag){
		// The listener receives the target url and the caller's callback, so it can continue once
		// the token response arrives.
		final TokenResponseListener tokenlistener = new TokenResponseListener(url, callBackListener, app, activity, progDiag); 
		
        ISDMRequest reqXML = new SDMBaseRequest();
        reqXML.setListener(tokenlistener);
        
        // The token is fetched from the feed URL with the "Fetch" header value.
        String tokenURL = SMURLUtil.getFeedURl();
		reqXML.setRequestUrl(tokenURL);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("X-CSRF-Token", "Fetch");
		reqXML.setHeaders(headers);
		reqXML.setRequestMethod(ISDMRequest.REQUEST_METHOD_GET);
		reqXML.setPriority(3);
		// No null check: calling this before initialize throws NullPointerException.
		mRequestManager.makeRequest(reqXML);
	}
	
	/**
	 * Add all request to {@link BundleRequest} & make a bundle request
	 * @param urls List of request URL's that needs to be made
	 * @param listener {@link ISDMNetListener} instance that will be registered with the request
	 */
	public static void makeBundleGetRequest(List<String> urls, ISDMNetListener listener){
		if(mRequestManager != null){
			
			BundleRequest bundleReq = new BundleRequest();
			
			for(String url : urls){
				ISDMRequest reqXML = new SDMBaseRequest();
				reqXML.setListener(listener);
				//if its a fetch send the token with the response
				if(url.equalsIgnoreCase(SMURLUtil.getFeedURl())){
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("X-CSRF-Token", "Fetch");
					reqXML.setHeaders(headers);
				}
				reqXML.setRequestUrl(url);
				reqXML.setRequestMethod(ISDMRequest.REQUEST_METHOD_GET);
				reqXML.setPriority(3);
				mLogger.i("TechnicalMonitoringApp", "SMRequestUtil makeBundledRequest ");
				bundleReq.addRequest(reqXML);
			}
			// An empty list still submits a bundle containing no requests.
			mRequestManager.makeRequest(bundleReq);
		}
	}


	public static boolean isActivationNeeded() {
		return activationNeeded;
	}

	public static void setActivationNeeded(boolean activationNeeded) {
		SMRequestUtil.activationNeeded = activationNeeded;
	}

	public static String getServiceUrl() {
		return serviceUrl;
	}
}
