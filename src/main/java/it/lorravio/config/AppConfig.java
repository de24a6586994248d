/*
 * App-wide settings: compile-time feature and debug switches, a mutable search radius, and an id
 * read from a string resource.
 */
package it.lorravio.config;

import it.lorravio.LorraVioApplication;
import it.lorravio.truck.R;

public abstract class AppConfig {

	/**
	 * Read once when the class loads, so the application context must already exist the first time
	 * any code touches this class.
	 */
	public static final String appId = LorraVioApplication.context().getResources().getString(R.string.hockey_app_id);

	public static float searchRadius = 500;

	public static final boolean WIZARD_ENABLED = true;
	public static final boolean WIFI_VERSION_CHECK = true;
	public static final boolean DEBUG_MODE = false;
	public static final boolean DEBUG_VERBOSE = false;
	public static final boolean TUTOR_DEMO_MODE = false;
	public static final boolean ALWAYS_REFRESH_KEEP_ALIVE_MARKERS = false;
	public static final boolean EXPORT_RECORDED_PATH = false;
	public static final boolean TEST_AUTOVELOX = false;
	
}
