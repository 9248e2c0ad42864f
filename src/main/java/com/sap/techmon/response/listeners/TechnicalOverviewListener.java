/*
 * Handles replies on the path to the technical system list. It stores the CSRF token and cookie,
 * then, depending on the request URL, parses the OData service document, the metadata schema or
 * the TechnicalSystemCollection entries. The service document and schema are kept in SMRequestUtil
 * for later parsing. An entries reply fills TechnicalSystemModel through updateResultsInUi before
 * startNewActivity opens TechnicalSystemListActivity. Failures request the XML error dialog, and
 * at most one error dialog is shown per listener instance. loadFromResources runs the same three
 * parses in order from bundled files on a background thread.
 */
package com.sap.techmon.response.listeners;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ParseException;

import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmparser.ISDMODataEntry;
import com.sap.mobile.lib.sdmparser.ISDMODataLink;
import com.sap.mobile.lib.sdmparser.SDMParser;
import com.sap.mobile.lib.sdmparser.SDMParserException;
import com.sap.techmon.activities.ISystemMonitoringActivity;
import com.sap.techmon.activities.TechnicalOverviewActivity;
import com.sap.techmon.activities.TechnicalSystemListActivity;
import com.sap.techmon.application.R;
import com.sap.techmon.application.TechnicalMonitoringApp;
import com.sap.techmon.dialogues.DialoguesID;
import com.sap.techmon.entities.TechnicalSystem;
import com.sap.techmon.model.TechnicalSystemModel;
import com.sap.techmon.util.SMRequestUtil;
import com.sap.techmon.util.SMURLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class TechnicalOverviewListener extends ResponseListener{
	private String DEBUGTAG = "*****OVERVIEW_LISTENER*****";
    /**
     * Hides the inherited field. Each instance dismisses the dialog passed to its own constructor.
     */
    private ProgressDialog pgDialogue;
	private Activity activity;
	/**
	 * Set by the first displayDialog call and never cleared, so later errors on this listener show
	 * no further dialog.
	 */
	private boolean isDialogDisplayed;

	public TechnicalOverviewListener(final ProgressDialog dialogue, TechnicalMonitoringApp app, Activity act) {
		super(dialogue, app);
		application = app;
		// The base class constructor already stored the same dialog in the inherited field, so
		// both fields refer to one dialog.
		pgDialogue = dialogue;
		activity = act;
	}
	
    protected void startNewActivity(){
        Intent intent = new Intent(activity, TechnicalSystemListActivity.class);

        // CLEAR_TOP brings an existing list screen forward and closes the activities above it in
        // the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
                
        // When the caller is the overview screen, that screen is finished, which removes it from
        // the back stack.
        if(activity instanceof TechnicalOverviewActivity){
        	activity.finish();
        }
        
        pgDialogue.dismiss();
    }
	
	@Override
    protected void updateResponse(ISDMRequest request,HttpResponse response){

        try{

        		// A non-empty CSRF token in the reply is stored, with the cookie when the reply sets
        		// one, for later requests. set-cookie is read only when the token header exists.
        		Header tokenHeader = response.getLastHeader("x-csrf-token");
 				if(tokenHeader != null && !tokenHeader.getValue().equals("")){
 					String token = response.getLastHeader("x-csrf-token").getValue();
 					application.setToken(token);	
 					Header cookieHeader = response.getLastHeader("set-cookie");
 					if(cookieHeader != null)
 						application.setCookie(cookieHeader.getValue());
 				}
 				
				InputStream in = response.getEntity().getContent();
				
				SDMParser parser = new SDMParser(SMRequestUtil.getPreferences(),logger);
				logger.i("TechnicalMonitoringApp","TechnicalOverviewListener Response: " + in.toString());
				
				// Only the entries branch calls updateResultsInUi, so a service-document or
				// metadata reply neither dismisses the progress dialog nor changes the screen. The
				// metadata branch reads the stored service document, so that reply must be handled
				// after the service URL reply.
				if(request.getRequestUrl().equals(SMURLUtil.getServiceURL())){
					SMRequestUtil.setServiceDocument(parser.parseSDMODataServiceDocumentXML(in));
					logger.d("TechnicalMonitoringApp","TechnicalOverviewListener parsed Service Document");
				}
				else if(request.getRequestUrl().equals(SMURLUtil.getSchemaURL())){
						
					SMRequestUtil.setSchema(parser.parseSDMODataSchemaXML(in, SMRequestUtil.getServiceDocument()));
					logger.d("TechnicalMonitoringApp","TechnicalOverviewListener parsed $Metadata");	
				}else{					
					// Entries are parsed against the schema stored by the metadata branch.
					List<ISDMODataEntry> entries = parser.parseSDMODataEntriesXML(in,"TechnicalSystemCollection",SMRequestUtil.getSchema());
					logger.d("TechnicalMonitoringApp","TechnicalOverviewListener entries size:" + entries.size()); //App Logs->verbose
					updateResultsInUi(entries);
				
				}
				

		}catch(SDMParserException e){
			// Each catch does the same work: it logs the error, appends to the error text reset by
			// onSuccess, dismisses this listener's dialog and requests the XML error dialog, which
			// displayDialog may suppress.
			logger.e("TechnicalMonitoringApp", e.getMessage());
			application.exceptionMessage.append(e.getMessage());
			pgDialogue.dismiss();
			dialogueID = DialoguesID.DIAG_XML_ERROR;
			displayDialog(dialogueID);
		}catch(ParseException e){
			logger.e("TechnicalMonitoringApp", e.getMessage());
			application.exceptionMessage.append(e.getMessage());
			pgDialogue.dismiss();
			dialogueID = DialoguesID.DIAG_XML_ERROR;
			displayDialog(dialogueID);
		}catch(IOException e){
			logger.e("TechnicalMonitoringApp", e.getMessage());
			application.exceptionMessage.append(e.getMessage());
			pgDialogue.dismiss();
			dialogueID = DialoguesID.DIAG_XML_ERROR;
			displayDialog(dialogueID);
		}catch(Exception e){
			logger.e("TechnicalMonitoringApp", e.getMessage());
			application.exceptionMessage.append(e.getMessage());
			pgDialogue.dismiss();
			dialogueID = DialoguesID.DIAG_XML_ERROR;
			displayDialog(dialogueID);
		}
	}
	
	@Override
	protected void updateResults(List<ISDMODataEntry> entries){
		  updateSystemList(entries);
	}
	
	
	 /**
	  * Builds one TechnicalSystem per entry from its properties and related links, then replaces
	  * the model's system list with them.
	  */
	 private void updateSystemList(
			 List<ISDMODataEntry> entries){
	    	
		    // The shared model is cleared first. For an empty entry list it stays empty and
		    // setSystemList is not called.
		    final TechnicalSystemModel model = TechnicalSystemModel.getInstance();
	    	
	    	// Clear existing Model
	    	model.clearModel();
	    	
	    	// Check if the entry list is not empty
	        if(!entries.isEmpty()){
	        	
	        	List<TechnicalSystem> tsList = new ArrayList<TechnicalSystem>();
	        
		        for (int i=0; i<entries.size(); i++){
		        	
		        	final ISDMODataEntry entry = entries.get(i);
		        	
		            final Map<String, String> entryValues = entry.getPropertyValues();
		            final TechnicalSystem tcsystem = new TechnicalSystem(); // POJO with data received from the service
		           
		            // Properties are matched by exact name. Unlisted names are ignored, and a
		            // missing one leaves that field of the system unset.
		            for (final Map.Entry<String,String> propertyPair : entryValues.entrySet()){
		                final String propertyName = propertyPair.getKey();
		                final String value = propertyPair.getValue();
	
		                if(propertyName.equals("contextID")){
		                    tcsystem.setContextID(value);
		                }
		                else if(propertyName.equals("caption")){
		                	tcsystem.setTechSysCaption(value);
		                }
		                else if(propertyName.equals("contextName")){
		                	tcsystem.setContextName(value);
		                }
		                else if(propertyName.equals("objectType")){
		                	tcsystem.setSystemType(value);
		                }
		                else if(propertyName.equals("availabilityRating")){
		                	tcsystem.setAvailabilityRating(value);
		                }
		                else if(propertyName.equals("performanceRating")){
		                	tcsystem.setPerformanceRating(value);
		                }
		                else if(propertyName.equals("configurationRating")){
		                	tcsystem.setConfigRating(value);
		                }
		                else if(propertyName.equals("exceptionRating")){
		                	tcsystem.setExceptionRating(value);
		                }
		                else if(propertyName.equals("noOfAlerts")){
		                	tcsystem.setNumOfAlerts(value);
		                }
		                else if(propertyName.equals("configurationStatus")){
		                	tcsystem.setConfigurationStatus(value);
		                }
		                else if(propertyName.equals("currentWorkMode")){
		                	tcsystem.setCurrentWMode(value);
		                }
		            }
		            
		            final List<ISDMODataLink> links = entry.getRelatedDataLinks();
			        
			        // Links are stored by target collection, giving each system its URLs for
			        // alerts, categories and managed objects; other links are ignored.
			        for(ISDMODataLink link : links){
			        	String targetCollection = link.getTargetCollectionId();
			        	String URL = link.getUrl();
			        	
			        	if(targetCollection.equals("AlertCollection"))
			        		tcsystem.setTechSysToAlertsURL(URL);
			        	
			        	if(targetCollection.equals("CategoryCollection"))
			        		tcsystem.setTechSysToCategoriesURL(URL);
			        	
			        	if(targetCollection.equals("ManagedObjectCollection"))
			        		tcsystem.setTechSysToManagedObjectsURL(URL);
			        }
		            
			        // Index i always equals the list's current size, so this appends and keeps the
			        // entries' order.
			        tsList.add(i, tcsystem);
		    }

		     TechnicalSystemModel.getInstance().setSystemList(tsList);
	        }
	    }

	@Override
	protected void displayDialog(final int dialogueID) {
		// Only the first call on an instance shows a dialog; later calls return at once.
		if(!isDialogDisplayed){
			isDialogDisplayed = true;
			activity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                ((ISystemMonitoringActivity) activity).displayDialogue(dialogueID);
	            }
	        });
		}
	}

	   @Override
	public void loadFromResources() {
		new Thread(){
	            public void run(){
	                try{	                	
	                    // The three parses run in dependency order: the schema needs the service
	                    // document just stored, and the entries need the schema.
	                    final SDMParser parser = new SDMParser(SMRequestUtil.getPreferences(), logger);
	                    
	                    // Create service document from XML file and save for later use
	                	SMRequestUtil.setServiceDocument(parser.parseSDMODataServiceDocumentXML(activity.getResources().openRawResource(R.raw.service)));
	                    logger.i("TechnicalMonitoringApp","parsed Service Document");
	                    
	                    // Create meta data from XML file and save for later use
	                    SMRequestUtil.setSchema(parser.parseSDMODataSchemaXML(activity.getResources().openRawResource(R.raw.schema), SMRequestUtil.getServiceDocument()));
	                    logger.i("TechnicalMonitoringApp","parsed $Metadata");
	                    
	                    final List<ISDMODataEntry> entries = parser.parseSDMODataEntriesXML(activity.getResources().openRawResource(R.raw.sample_data_systems), "TechnicalSystemCollection",SMRequestUtil.getSchema());
	                    logger.i("TechnicalMonitoringApp","entries size:" + entries.size());
	                    // As with a live reply, this fills the model and opens the list screen.
	                    // Only parser exceptions are caught, and they are only logged.
	                    updateResultsInUi(entries);
	                
	                }catch(SDMParserException ex){
	                    logger.e("TechnicalMonitoringApp", ex.getMessage());
	                }catch(ParseException ex){
	                    logger.e("TechnicalMonitoringApp", ex.getMessage());
	                }
	            }

	        }.start();
	    }
	}
