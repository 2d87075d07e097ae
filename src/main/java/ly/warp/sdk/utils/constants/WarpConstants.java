package ly.warp.sdk.utils.constants;

/**
 * SDK-wide constants: logging switch, the SDK server's address, its request paths and the JSON
 * keys of its requests and replies.
 */
public class WarpConstants {

	/** Gates every SDK log line. */
	public static final boolean DEBUG = false;

	/** GCM project number the push service registers with; empty while the app has none. */
	public static final String GCM_SENDER_ID = "";

	/** System property that overrides the SDK server's base URL, e.g. "http://127.0.0.1:8080". */
	public static final String SERVER_PROPERTY = "warply.server";
	public static final String DEFAULT_SERVER = "https://engage.vendor.example";

	/**
	 * Read on every use, so a change of the property applies to the next request.
	 */
	public static String getBaseUrl() {
		return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
	}

	// Requests. Every API path is followed by the app uuid and one of the actions below; the web id
	// travels in the HEADER_WEB_ID header.
	public static final String API_PATH = "/api/mobile/";
	/** POST {"device":{...}} -> {"status":1,"web_id":"..."} */
	public static final String PATH_REGISTER = "/register";
	/** GET -> {"status":1,"context":{"application_data":{...},"microapps":{"beacon":true,...}}} */
	public static final String PATH_CONTEXT = "/context";
	/** POST {"microapp":"beacon","data":{...}} -> {"status":1} */
	public static final String PATH_MICROAPP = "/microapp";
	/** POST {"events":[{"event_id":..,"type":..,"data":{..},"time":ms}]} -> {"status":1} */
	public static final String PATH_EVENTS = "/events";

	public static final String HEADER_WEB_ID = "loyalty-web-id";

	public static final String KEY_STATUS = "status";
	public static final String KEY_WEB_ID = "web_id";
	public static final String KEY_DEVICE = "device";
	public static final String KEY_CONTEXT = "context";
	public static final String KEY_APPLICATION_DATA = "application_data";
	public static final String KEY_MICROAPPS = "microapps";
	public static final String KEY_MICROAPP = "microapp";
	public static final String KEY_DATA = "data";
	public static final String KEY_EVENTS = "events";
	public static final String KEY_EVENT_ID = "event_id";
	public static final String KEY_EVENT_TYPE = "type";
	public static final String KEY_EVENT_TIME = "time";
	public static final String KEY_CAMPAIGNS = "MAPP_OFFER";

	/** Microapp the device info is posted as. */
	public static final String MICROAPP_DEVICE_INFO = "device_info";

	// Beacon settings: keys in application_data, stored under the same names in WarplyPreferences.
	public static final String BEACON_LAYOUTS = "BEACON_LAYOUTS";
	/** int, metres */
	public static final String BEACON_MAX_DISTANCE = "BEACON_MAX_DISTANCE";
	/** long, milliseconds */
	public static final String BEACON_TIME_INTERVAL_TO_RESEND = "BEACON_TIME_INTERVAL_TO_RESEND";
	/** long, milliseconds (scan period) */
	public static final String BEACON_TIME_INTERVAL = "BEACON_TIME_INTERVAL";

	/**
	 * Microapps the server can switch on or off, by their key in "microapps".
	 */
	public enum MicroApp {
		BEACONS("beacon"), GEOFENCING("geofencing");

		private final String key;

		MicroApp(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}

	/**
	 * Int fields of application_data that drive location reporting. Modes are LocationModes
	 * ordinals, times are seconds, distances metres, the check interval seconds.
	 */
	public enum LocationSetting {
		LOCATION_FOREGROUND_MODE("location_foreground_mode"),
		FOREGROUND_MIN_TIME("foreground_min_time"),
		FOREGROUND_MIN_DISTANCE("foreground_min_distance"),
		LOCATION_BACKGROUND_MODE("location_background_mode"),
		BACKGROUND_MIN_TIME("background_min_time"),
		BACKGROUND_MIN_DISTANCE("background_min_distance"),
		FEATURES_CHECK_INTERVAL("features_check_interval");

		private final String jsonKey;

		LocationSetting(String jsonKey) {
			this.jsonKey = jsonKey;
		}

		public String getJsonKey() {
			return jsonKey;
		}
	}

	/**
	 * Location modes as the server sends them (ordinal); the key is the LocationManager provider.
	 * OFF comes first, so a missing mode (0) means off.
	 */
	public enum LocationModes {
		OFF("off"), GPS("gps"), NETWORK("network"), PASSIVE("passive");

		private final String jsonKey;

		LocationModes(String jsonKey) {
			this.jsonKey = jsonKey;
		}

		public String getJsonKey() {
			return jsonKey;
		}
	}
}
