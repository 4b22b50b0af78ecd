package com.evtaria.api.debug;

import android.app.Application;
import android.content.Context;

import com.evtaria.api.PGAgent;
import com.evtaria.api.PGAgentPrivate;
import com.evtaria.api.PGSettings;
import com.evtaria.pgfoundation.util.Logger;
import com.evtaria.pgfoundation.util.PreferenceStore;
import com.evtaria.sensor.SensorType;
import com.evtaria.sensor.app.InstalledAppSensor;
import com.evtaria.sensor.app.RunningAppSensor;
import com.evtaria.service.EventMetrics;
import com.evtaria.service.IntentActions;
import com.evtaria.user.User;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used only to change EvtaRia SDK settings while testing
 * e.g. change API key
 */
public class PGTestSettings {
	public static final String MAX_QUEUE_SIZE = "max_queue_size";
	public static final String PERSIST_INTERVAL_MILLIS = "persist_interval_millis";
	private static final String INSTALLED_APPS_SCAN_INTERVAL = "installed_apps_scan_interval";
	private static final String RUNNING_APPS_SCAN_INTERVAL = "running_apps_scan_interval";
	public static final String UPLOAD_INTERVAL_MILLIS = "upload_interval_millis";
	private static final String TAG = "PGTestSettings";
	private static PGAgentPrivate pgAgentPrivate;
    public static final String MAX_EVENTS_PER_FILE = "max_events_per_file";
	
	
	public static String getApiKey(Context context) {
		PGAgentPrivate pgAgentPrivate = getPgAgentPrivate();
		return (pgAgentPrivate != null) ? pgAgentPrivate.getApiKey() : "";
	}
	
	public static String getWeakId(Context context) {
		PGAgentPrivate pgAgentPrivate = getPgAgentPrivate();
		User user = (pgAgentPrivate != null) ? pgAgentPrivate.getUserManager().getCurrentUser() : null;
		return (user != null) ? user.getWeakId() : "";
	}
	
	public static String getDeviceId(Context context) {
		PGAgentPrivate pgAgentPrivate = getPgAgentPrivate();
		User user = (pgAgentPrivate != null) ? pgAgentPrivate.getUserManager().getCurrentUser() : null;
		return (user != null) ? user.getDeviceId() : "";
	}

	/**
	 * The log level is read before terminate and written back to preferences after the log
	 * database is reset, so the chosen level survives the restart.
	 */
	public static void updateApiKey(Application context, String apiKey, PGSettings settings, boolean newUser) {
		int logLevel = Logger.INSTANCE.getLevel();
		PGAgent.terminate();
		Logger.INSTANCE.resetDatabase();
		PreferenceStore.getInstance(context).putInt("loglevel", Logger.levelToNumber(logLevel));
		// Re-initialising also refreshes the cached agent, because terminate leaves the old
		// instance behind.
		initSDK(context, apiKey, settings);
	}	

	public static void setBaseUrl(String baseURL) {
		IntentActions.setBaseUrl(baseURL);
	}
	
	public static String getBaseUrl() {
		return IntentActions.getBaseUrl();
	}

	public static String getWeakApiKey() {
		PGAgentPrivate pgAgentPrivate = getPgAgentPrivate();
		return (pgAgentPrivate != null) ? pgAgentPrivate.getApiKey() : "";
	}


	public static void applySensorSettings(Application context, String apiKey,
			PGSettings settings) {
		// Settings passed to init only take effect on a fresh agent, so the running one is
		// terminated first.
		PGAgent.terminate();
		initSDK(context, apiKey, settings);
	}
	
	private static void initSDK(Application context, String apiKey, PGSettings settings) {
		PGAgent.init(context, apiKey, settings);
		setSDKInstanceByReflection();
	}

	/**
	 * Reads the private static field named "instance" on PGAgent; if that field is renamed or
	 * removed, the cached agent stays null and every getter here falls back to empty values.
	 */
	private static void setSDKInstanceByReflection() {
		try {
			Field field = PGAgent.class.getDeclaredField("instance");
			field.setAccessible(true);
			
			// A static field is read with a null receiver; the cast fails at runtime if the field
			// holds something other than a PGAgentPrivate.
			pgAgentPrivate = (PGAgentPrivate) field.get(null);
		} catch (NoSuchFieldException e) {
			Logger.INSTANCE.error(TAG, "Error retrieving SDK instance: " + e.getMessage());
		} catch (IllegalAccessException e) {
			Logger.INSTANCE.error(TAG, "Error retrieving SDK instance: " + e.getMessage());
		}
	}

	public static void relaodSettings(Context context) {
	}

	public static String getDBPath() {
		return Logger.INSTANCE.getDatabasePath();
	}
	
	public static String getPGDBPath(Context context) {
		return "";
	}
	

	/**
	 * Returns name/value pairs in a fixed order; every value is 0 when the agent, its event logger
	 * or the matching sensor is absent.
	 */
	public static JSONArray getSettings() {
		PGAgentPrivate pgAgentPrivate = getPgAgentPrivate();
		JSONArray vals = new JSONArray();
		int runningAps_scanInterval = 0;
		int installedAps_scanInterval = 0;
		long upload_interval = 0;
		long persist_interval = 0;
		long max_queue_size = 0;
        long max_events_per_file = 0;
		if (pgAgentPrivate != null) {
			if (pgAgentPrivate.getEventLogger() != null) {
				upload_interval = pgAgentPrivate.getEventLogger().getUploadIntervalMillis();
				persist_interval = pgAgentPrivate.getEventLogger().getPersistIntervalMillis();
				max_queue_size = pgAgentPrivate.getEventLogger().getMaxQueueSize();
                max_events_per_file = pgAgentPrivate.getEventLogger().getMaxEventsPerFile();
			}
			// The cast assumes the sensor registered under this type is a RunningAppSensor.
			RunningAppSensor runningAppSensor = (RunningAppSensor) pgAgentPrivate.getSensor(SensorType.RUNNING_APP_SENSOR);
			runningAps_scanInterval = (runningAppSensor != null ? runningAppSensor.getScanInterval() : 0);
			InstalledAppSensor installedAppSensor = (InstalledAppSensor) pgAgentPrivate.getSensor(SensorType.INSTALLED_APP_SENSOR);
			installedAps_scanInterval = (installedAppSensor != null ? installedAppSensor.getScanInterval() : 0);
		}
		try {
			vals.put( new JSONObject().put("name", UPLOAD_INTERVAL_MILLIS).put("value", upload_interval));
			vals.put( new JSONObject().put("name", PERSIST_INTERVAL_MILLIS).put("value", persist_interval));
            vals.put( new JSONObject().put("name", MAX_QUEUE_SIZE).put("value", max_queue_size));
			vals.put( new JSONObject().put("name", MAX_EVENTS_PER_FILE).put("value", max_events_per_file));
            vals.put( new JSONObject().put("name", RUNNING_APPS_SCAN_INTERVAL).put("value", runningAps_scanInterval));
            vals.put( new JSONObject().put("name", INSTALLED_APPS_SCAN_INTERVAL).put("value", installedAps_scanInterval));
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return vals;
	}

	/**
	 * Uses the cached agent directly, so nothing is applied until some getter has populated it.
	 * Unknown names are ignored.
	 */
	public static void applySettings(JSONArray settings) {
		Logger.INSTANCE.debug(TAG, "New settings: " + settings);
		if (settings != null && pgAgentPrivate != null && pgAgentPrivate.getEventLogger() != null) {
			
			for (int i = 0; i < settings.length(); i++) {
				// An entry that is not a JSON object gives null here and the next line throws.
				JSONObject setting = settings.optJSONObject(i);
				String key = setting.optString("name");
				if (PGTestSettings.UPLOAD_INTERVAL_MILLIS.equals(key)) {		
					// A missing or non-numeric value reads as 0 and is applied as 0.
					long val = setting.optLong("value");
					if (val != pgAgentPrivate.getEventLogger().getUploadIntervalMillis()) {
						pgAgentPrivate.getEventLogger().setUploadIntervalMillis(val);
					}
				} else if (PGTestSettings.PERSIST_INTERVAL_MILLIS.equals(key)) {		
					long val = setting.optLong("value");
					if (val != pgAgentPrivate.getEventLogger().getPersistIntervalMillis()) {
						pgAgentPrivate.getEventLogger().setPersistIntervalMillis(val);
					}
				} else if (PGTestSettings.MAX_QUEUE_SIZE.equals(key)) {		
					// Queue size and events per file are set even when unchanged, unlike the
					// interval settings.
					int val = setting.optInt("value");
						pgAgentPrivate.getEventLogger().setMaxQueueSize(val);
				} else if (PGTestSettings.MAX_EVENTS_PER_FILE.equals(key)) {		
					int val = setting.optInt("value");
					pgAgentPrivate.getEventLogger().setMaxEventsPerFile(val);
				} else if (PGTestSettings.RUNNING_APPS_SCAN_INTERVAL.equals(key)) {	
					RunningAppSensor sensor = (RunningAppSensor) pgAgentPrivate.getSensor(SensorType.RUNNING_APP_SENSOR);
					int val = setting.optInt("value");
					if (sensor != null && sensor.getScanInterval() != val) {
						sensor.setScanInterval(val);
					}
				} else if (PGTestSettings.INSTALLED_APPS_SCAN_INTERVAL.equals(key)) {	
					InstalledAppSensor sensor = (InstalledAppSensor) pgAgentPrivate.getSensor(SensorType.INSTALLED_APP_SENSOR);
					int val = setting.optInt("value");
					if (sensor != null && sensor.getScanInterval() != val) {
						sensor.setScanInterval(val);
					}
				}
			}
		}
	}

	public static void insertEvent(int eventType, JSONObject eventData) {
		PGAgentPrivate pgAgentPrivate = getPgAgentPrivate();
		if (pgAgentPrivate != null && pgAgentPrivate.getEventLogger() != null) {
			pgAgentPrivate.getEventLogger().logEvent(eventData, eventType);			
		} else {
			Logger.INSTANCE.error(TAG, "Could not insert testing events: EventLogger is null");			
		}
	}

	public static final List<String> getPlaceList()
	{
		List<String> places = new ArrayList<String>();
		
		return places;
	}

	public static void changeDevInfoPushTime(Context context,
			JSONArray pushTiming) {
		PGAgentPrivate pgAgentPrivate = getPgAgentPrivate();

		if (pgAgentPrivate != null && pgAgentPrivate.getDeviceInfoService() != null) {
			pgAgentPrivate.getDeviceInfoService().setPushTimings(pushTiming);
		}
	}

	public static void downgradeOS(Application context, String apiKey, int appVersionCode, boolean erasePreviousData) {
	}

    public static int getEventCount() {
        return 0;
    }

    /**
     * Lazily fetches the agent on first use; a failed lookup is retried on every later call since
     * the cache stays null.
     */
    public static PGAgentPrivate getPgAgentPrivate() {
		if (pgAgentPrivate == null)
		{
			setSDKInstanceByReflection();
		}
		return pgAgentPrivate;
	}

	public static void saveMetrics(Context context) {
		EventMetrics.save();
	}
	
	public static void loadMetrics(Context context) {
		EventMetrics.load();
	}

	/**
	 * Get event count info from EventMetrics
	 * @return array with one JSON object per event type holding its generated, flushed and archived counts
	 */
	public static JSONArray getEventCountInfo() {
		Map<Integer, EventMetrics.EventCount> map = EventMetrics.getCounts();
		JSONArray array = new JSONArray();
		// One entry per event type; a JSON failure drops only that entry.
		for (Map.Entry<Integer, EventMetrics.EventCount> entry: map.entrySet()) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("event_type", entry.getKey());
				EventMetrics.EventCount value = entry.getValue();
				obj.put("generated", value.generated);
				obj.put("flushed", value.flushed);
				obj.put("archived", value.archived);
				array.put(obj);
			} catch (JSONException e) {
				Logger.INSTANCE.error(TAG, "Error building event count info: " + e.getMessage());
			}
		}
		return array;
	}

	public static void setLogLevel(Context context, int logLevel) {
		PreferenceStore.getInstance(context).putInt("loglevel", logLevel);
	}

}
