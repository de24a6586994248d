package it.lorravio.config;

/**
 * Build flags, with the values of a release build.
 */
public abstract class AppConfig2 {

	public static final boolean DEBUG = false;

	/** The splash stays 3 s before routing on. */
	public static final boolean longSplashEnabled = true;

	/** Off, the terms screen moves on at once without waiting for Accept. */
	public static final boolean skipSplash = true;

	/** The truck variant: its push registration names the app code "mywaytruck". */
	public static final boolean isTruckApp = true;

	public static final boolean hockeyAppEnabled = true;

	public static final boolean remoteLoggingEnabled = false;

	public static final boolean CAMERA_ADS_DEFAULT = true;

	public static final boolean USE_SOCIAL_SHARE = true;

	public static final boolean HIDE_DEVICE_ID = true;

	/** The Wi-Fi error dialog's retry runs only in debug mode, so its label stays close. */
	public static final boolean retryEnabled = false;

	public static final boolean testMode = false;

}
