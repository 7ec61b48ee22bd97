/*
 * Shared string keys and values used across the middleware, such as request parameter and header
 * names, session and request attribute names, log-suppression keys, channel names, metrics fields
 * and email connector fields. Being declared in an interface, every field is implicitly public,
 * static and final, and the nested enum is implicitly static. Several keys serve more than one
 * purpose at once. MWNDCBuilder uses the same constant to look up a value, to test the do-not-log
 * list and as the label written into the diagnostic context.
 */
package com.solvavo.middleware.common;

public interface MWConstants {

	/**
	 * Read once when the interface is initialised, so it reflects the platform separator at
	 * startup, for example "/" on Unix.
	 */
	public final static String FILE_SEPARATOR = System.getProperty("file.separator");

	public static final String USER_AGENT = "useragent";
	/**
	 * Used as the header name for the user agent; servlet header lookups ignore case, so
	 * "User-Agent" also matches.
	 */
	public final static String USER_AGENT_HEADER = "user-agent";
	/**
	 * Used to read the header; REFERER, with the same value, is used as the do-not-log key and log
	 * label.
	 */
	public final static String REFERER_HEADER = "referer";
	public final static String PREV_INDICATOR = "prev";
	public static final String RESULTS = "results";
    public static final String PROCESSED_RESULTS = "processedresults";
    public static final String CHUNKED_RESULTS_IN_JSON = "chunkedresults_json";
	public static final String APP_ID = "appID";
	public static final String DATASET_ID = "datasetID";
	public static final String CHANNEL = "channel";
	public static final String DATASET_CONTEXTS = "datasetcontexts";
	public static final String INDICATOR = "indicator";

	public final static String CACHE_CONFIG = "cache.config";

	/**
	 * MiddlewareDCFilter reads this request parameter, and the values "logout" or "signoff", in
	 * any case, make it invalidate the session.
	 */
	public final static String SERVICE_ID = "serviceID";
	public final static String DEVICE_ID = "deviceID";
	public final static String DEVICE_WIDTH = "deviceWidth";
	public final static String DEVICE_HEIGHT = "deviceHeight";

	public final static String SMS_CHANNEL = "sms";
	public final static String WAP_CHANNEL = "wap";
	public final static String RC_CHANNEL = "rc";
	public final static String WAP_AD_CHANNEL = "wap-ad";
	public final static String RC_AD_CHANNEL = "rc-ad";
	
	public final static String PREFERRED_ML = "preferredml";
	
	public final static String SMS_MESSAGE_REQUEST = "smsinput";
	public final static String SMS_MESSAGE_RESPONSE = "smsoutput";
	public final static String SMS_MESSAGE_ERROR = "smserror";
	public final static String PROCESSED_SMS_MESSAGE = "processedsms";
	public final static String APP_SMS_HEADER_CONFIG = "APP_SMS_HEADER";
	
	public final static String SMS_MSG_HEADER = "smsmessageheader";
	public final static String RC_MEMORY = "memory";
	
	public final static String KONY_STANDARD_DEVICE_ID = "konydeviceid";

	
	public final static String REQUEST_SOURCE = "request";	
	public final static String WEBSERVICE_CONNECTOR_TYPE = "webserviceConnector";	 

	/**
	 * Read as a request parameter and used as its own do-not-log key and label in MWNDCBuilder.
	 */
	public final static String RICH_CLIENT_IDENTIFIER = "rcid";
	public final static String RC_FALLBACK_IDENTIFIER = "konyrc";
	public final static String TC_FALLBACK_IDENTIFIER = "konyua";
	public final static String AD_PUBLISHER_SRC = "pubsrc";
	public final static String AD_PUBLISHER_ID = "pubid";

	// Pick IP from X-Forwarded-For header
    public final static String CARRIER_IP="X-Forwarded-For";

	public static final String NODE_NUMBER = "node.no";

	public static final String HTTPS_PORT_NUM = "sechtno";
	/**
	 * Both the do-not-log key that hides the session id and the label written before it.
	 */
	public static final String SESSION_ID = "SESSIONID";
	public static final String EXPIRE_SESSION = "expire.session";

	/**
	 * MWNDCBuilder stores a fresh random UUID under this request attribute name and also logs it
	 * with this label.
	 */
	public static final String REQUEST_ID = "requestID";
	public static final String TIME_TAKEN_IN_MILLIS = "timeTakenInMillis";
	public static final String MIDDLEWARE_TIME_IN_MILLIS = "middlewareTimeInMillis";
	public static final String METHOD_NAME = "methodName";

	public static final String TIMESTAMP_NDC_CODE = "TS";
	/**
	 * Serves as both the do-not-log key and the label for the user-agent entry.
	 */
	public static final String USER_AGENT_NDC_CODE = "UA";
	public static final String LOGGING_INIT_HANDLER_CLASS_NAME = "LoggingInitHandlerClassName";
	/**
	 * Init parameter of MiddlewareDCFilter that names the builder class to load.
	 */
	public static final String NDCBUILDER_CLASS_NAME = "NDCBuilderClassName";

	public final static String METRICS_TYPE_DEF = "typeDef";
	public final static String METRICS_TYPE_SERVLET = "SERVLET";
	public final static String METRICS_CLASS_NAME = "className";
	public final static String METRICS_REQUEST_ORDINAL = "requestOrdinal";
	public final static String UNKNOWN = "UNKNOWN";
	public static final String METRICS_TYPE_PROCESSOR = "PROCESSOR";
	public static final String METRICS_TYPE_CONNECTOR = "CONNECTOR" ;

	/**
	 * Same name as the system property from which LoggingAppRepositorySelector derives the home
	 * directory.
	 */
	public final static String MW_HOME_PROP_NAME = "middleware.home";
	public final static String REFERER = "referer";
	
	public final static int DEFAULT_DEVICE_ID = 1;
	public final static String PAGE_ID = "pageID";

	/**
	 * Adding this key to the do-not-log list drops the remote address, which is otherwise the last
	 * entry.
	 */
	public static final String REMOTE_ADDRESS = "REMOTEADDRESS";

	public final static String DOCKET_ID = "did";
	public final static String ERROR_CODE = "ecode";
	public final static String FORM_ID = "form_id";
	public final static String DATE_TIME = "date_time";
	/**
	 * Read as a request parameter and cached in the session; when it is absent from the request,
	 * the session value is used, but the log label is the literal "COUNTRY".
	 */
	public final static String COUNTRY = "mwcn";
	/**
	 * Logged only when the request carries it, under the literal label "LOCALE".
	 */
	public final static String LOCALE = "locale";
	
	public final static String CACHE_ID = "cacheid";

	public final static String KONY_SERVICE_EXEC_TIME = "serviceExecTime";
	public final static String RESPONSE_ENCODING = "responseEncoding";
	
	public final static String SERVICE_TIME_IN_MILLIS ="serviceTimeInMillis";

	public final static String SERVICE_TIMES_TABLE="serviceTimesTable";
	public final static String SESSION_COUNT_FLAG="sessionCountFlag";
	
	public final static String IS_COOKIE_SUPPORTED="isCookieSupported";
	
	public final static String HTTP_METHOD="http.method";	
	/**
	 * Nested in an interface, so it is implicitly public and static.
	 */
	enum HTTP_METHODS{
		GET,
		POST,
		PUT,
		DELETE;
	}
	
	public final static String JSON_PATH_TEMP_DELIMITER = "`";
	// Email connector
	public final static String TO_MAIL_IDS = "toMailIds";
	public final static String CC_MAIL_IDS = "ccMailIds";
	public final static String BCC_MAIL_IDS = "bccMailIds";
	public final static String SUBJECT_TO_MAIL = "subjectToMail";
	public final static String MAIL_CONTENT = "mailContent";
	// reply to mail ids
	public final static String REPLY_TO = "replyToMail";

}
