package it.obtazo.internal.constants;

/**
 * Gruppo di costanti legate all'utilizzo dei google play services in app.
 * 
 */
public abstract class C {

	/**
	 * Intero usato per dialog google play services.
	 */
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
}
