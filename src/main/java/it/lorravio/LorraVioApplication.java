package it.lorravio;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import it.lorravio.db.AppDatabase;
import it.lorravio.preferences.ConfigPreferences;
import it.lorravio.preferences.PreferencesManager;
import it.lorravio.routing.RemoteLogger;
import it.lorravio.sound.AlertSoundPlayer;
import it.lorravio.tracking.AnalyticsTracker;
import it.openreply.qmaplibrary.QMapApplication;

/**
 * The app's Application: sets up the preferences, the alert sound and the image loader at start,
 * and holds the analytics tracker, the remote logger and the database.
 */
public class LorraVioApplication extends QMapApplication {

	private AnalyticsTracker tracker;
	private RemoteLogger logger;
	private AppDatabase database;

	@Override
	public void onCreate() {
		super.onCreate();

		PreferencesManager.getInstance().load(this);
		ConfigPreferences.init(this);
		AlertSoundPlayer.getInstance().init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		tracker = new AnalyticsTracker(this);
		logger = new RemoteLogger(this);
		database = new AppDatabase(this);
	}

	public static LorraVioApplication getInstance() {
		return (LorraVioApplication) self();
	}

	public AnalyticsTracker getTracker() {
		return tracker;
	}

	public RemoteLogger getLogger() {
		return logger;
	}

	public AppDatabase getServiceManager() {
		return database;
	}
}
