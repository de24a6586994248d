package it.lorravio.config;

import it.lorravio.LorraVioApplication;
import it.lorravio.truck.R;

public abstract class AppConfig {

	/**
	 * Resolved once, when the class is first loaded.
	 */
	public static final String appId = LorraVioApplication.context().getResources().getString(R.string.hockey_app_id);

	public static float searchRadius = 500;
	
}
