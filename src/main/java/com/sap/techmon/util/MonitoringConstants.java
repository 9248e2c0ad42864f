/*
 * Holds the fixed strings the app matches against: connection and run modes, the default
 * application id, and the collection, entity and field names of the monitoring data. Values are
 * compared as exact, case-sensitive strings, so a change here must match the data it is read from.
 * Several constants share one value, and changing one of them leaves its twins unchanged.
 */
package com.sap.techmon.util;

public class MonitoringConstants {

	/**
	 * Fallback id returned by PreferenceUtil.getApplicationId when no id is stored.
	 */
	public static final String APPLICATION_ID = "com.sap.solman.sysmonitoring";
	//connection modes 
	public static final String CONNECTION_MODE_SUP = "sup";
	/**
	 * PreferenceUtil.getSUPSetting compares the stored mode with the literal sup rather than with
	 * CONNECTION_MODE_SUP, so both must change together.
	 */
	public static final String CONNECTION_MODE_GATEWAY = "gateway";
	
	//core elements of managed object (System) body
	public static final String MAN_OBJS = "managedObjects";
	public static final String MNG_OBJ_COLL = "ManagedObjectCollection";
	/**
	 * Same value as FAV_SYS_DETAILS_COLL below.
	 */
	public static final String TECH_SYS_COLL = "TechnicalSystemCollection";
	public static final String CATEGORIES = "categories";
	public static final String CATEGORY_COLL = "CategoryCollection";
	public static final String NUM_ALERTS = "noOfAlerts";
	public static final String NOTIFY_URL = "SendNotification";
	//supplements of managed object (static info) body
	public static final String CONTEXT_ID = "contextID";
	public static final String CONTEXT_NAME = "contextName";
	public static final String DISPLAY_NAME = "displayName";
	public static final String OBJECT_NAME = "objectTypeNAME";
	public static final String OBJECT_SHORT_DESC = "objectTypeShrTxt";
	public static final String RUNS_ON_HOST = "runsOnHost";
	public static final String OBJECT_TYPE = "objectType";
	public static final String OBJECT_CAPTION = "caption";
	
	//alert categories
	public static final String ALRT_AVAIL = "AVAIL";
	public static final String ALRT_PER = "PERFORM";
	public static final String ALRT_CONF = "CONFIGURE";
	public static final String ALRT_EXCP = "EXCEPTION";
	public static final String ALRT_NAME = "name";
	/**
	 * Shares its value categoryText with EVT_CAT.
	 */
	public static final String ALRT_CAT = "categoryText";
	public static final String ALRT_CAT_CODE = "category";
	
		
	//List of sub-categories
	public static final String ALRT_HDR_NAME = "alertName";
	public static final String ALRT_WORST = "worstRating";
	public static final String ALRT_CURRENT = "currentRating";
	public static final String ALRT_DATE_TIME = "lastChangeDateTime";
	public static final String ALRT_PRIO = "priority";
	/**
	 * Same alertTypeID value as ALT_TYPE_ID.
	 */
	public static final String ALRT_TYP_ID = "alertTypeID";
	
	//Rating params
	public static final String ALT_DET_FIRST_RATING = "ratingFirst";
	public static final String ALT_DET_LAST_RATING = "ratingLast";
	public static final String ALT_DET_WORST_RATING = "ratingWorst";
	public static final String ALT_DET_MIN_VALUE = "valueMin";
	public static final String ALT_DET_MAX_VALUE = "valueMax";
	public static final String ALT_DET_LAST_VALUE = "valueLast";
	public static final String ALT_DET_TEXT_VALUE = "valueText";
	public static final String ALT_TYPE_NO_INCIDENTS = "alertTypeIncidents";
	
	//Individual sub-category elements 
	public static final String ALT_CONTEXT_ID = "contextID";
	public static final String ALT_GROUP_ID = "alertGrpID";
	public static final String ALT_PROCESSOR = "processor";
	public static final String ALT_START_DATE = "startTimestamp";
	public static final String ALT_END_DATE = "endTimestamp";
	/**
	 * Spelled with an underscore, as is ALT_GRP_NAME's event_name, unlike the camel case around
	 * them; the key must be kept exactly as written.
	 */
	public static final String ALT_PROC_STATUS = "status_text";
	
	//List of alerts (individual alert header element)
	public static final String ALERTS = "alerts";
	public static final String ALERT_COLL = "AlertCollection";
	public static final String ALT_HEADER_COLL = "AlertHeaderCollection";
	
	//Alert details (metric elements)
	public static final String ALT_DET_COLL = "AlertDetailCollection";
	
	// performance and availability ratings
	public static final String AVIAL_RATING = "availabilityRating";
	public static final String PERF_RATING = "performanceRating";
	public static final String CONFIG_RATING = "configurationRating";
	public static final String EXCEPTION_RATING = "exceptionRating";
	public static final String WMODE = "currentWorkMode";
	/**
	 * WorkModeCollection and workmodeInfo differ in the case of Mode, so each matches only in its
	 * own spelling.
	 */
	public static final String WM_COLL = "WorkModeCollection";
	public static final String WM_INFO = "workmodeInfo";


	
	//list of custom name elements available for polling data
	public static final String FAV_SYS_COLL = "TechSysListCollection";
	public static final String FAV_SYS_ID = "Sid";
	public static final String FAV_SYS_QUERY_ID = "QueryId";
	public static final String FAV_SYS_TYPE = "Type";
	public static final String FAV_SYS_IS_SELECTED = "IsSelected";
	public static final String FAV_NO_OF_SEL_SYSTEMS = "NoOfSelectedSystems";
	public static final String FAV_TOTAL_NO_OF_SYSTEMS = "TotalNoOfSystems";
	
	//core elements of POWLQuery Body
	public static final String POWL_QUERY_COLL = "FavouriteCollection";
	public static final String FAV_QUERY_NAME = "QueryName";

	//Supplements of header 
	public static final String FAV_SYS_DETAILS_COLL = "TechnicalSystemCollection";
	public static final String FRM_DATE = "fromDate";
	public static final String To_TIME = "toTime";
	public static final String FRM_TIME = "fromTime";
	public static final String TO_DATE = "toDate";

	//List of system IDs
	public static final String SAVE_FAV_SYS_URL = "TechSysListCollection";
	
	/**
	 * Holds the same TechSysListCollection value as FAV_SYS_COLL and SAVE_FAV_SYS_URL.
	 */
	public static final String SAVE_FAVOURITES_URL = "TechSysListCollection";
	
	public static final String EVENT_COLL = "EventCollection";
	public static final String EVT_CAT = "categoryText";
	/**
	 * Same status value as MET_STATUS.
	 */
	public static final String EVT_STATUS = "status";
	public static final String EVT_CAT_CODE = "categoryCode";
	public static final String EVT_NAME = "eventName";
	public static final String ALT_GRP_NAME = "event_name";
	public static final String EVT_HAS_ALERT_FLAG = "hasAlert";
	
	public static final String CONFIRM_ALERT_GROUP_URL = "ConfirmAlertGrp";
	public static final String CONFIRM_ALERT_TYPE_URL = "ConfirmAlertType";
	public static final String ALT_GROUP_INCIDENT_ID = "alertGrpIncidentID ";
	
	public static final String METRIC_COLL = "MetricCollection";
	public static final String METRIC_ID = "metricID";
	public static final String METRIC_GRP_ID = "metricGroupID";
	public static final String METRIC_NAME = "metricName";
	public static final String MET_TYPE = "metricType";
	public static final String MET_STATUS = "status";
	public static final String MET_VAL = "value";
	public static final String MET_THRS = "threshold";
	public static final String ALT_TYPE_ID = "alertTypeID";
	
	public static final String DEMO_MODE = "demo";
	/**
	 * PreferenceUtil.getMode returns LIVE_MODE when no mode is stored.
	 */
	public static final String LIVE_MODE = "live";
}
