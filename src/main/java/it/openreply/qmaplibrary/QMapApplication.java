package it.openreply.qmaplibrary;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.handler.AppStateHandler;
import it.openreply.qmaplibrary.net.model.POIConfig;
import it.openreply.qmaplibrary.preference.QMapConfiguration;
import it.openreply.qmaplibrary.utils.JSONUtils;
import it.openreply.qmaplibrary.utils.Utils;
import it.openreply.qmaplibrary.utils.log.InternalLogger;

import java.util.HashMap;
import java.util.Map;

/** 
 * Custom application class: keeps a static reference to itself so the
 * application context can be reached through {@link #context()}.
 */ 
public class QMapApplication extends MultiDexApplication {
	
	/** The Constant TAG. */ 
	private final static String TAG = QMapApplication.class.getSimpleName();

    /**
     * The running application instance.
     */
	 private static QMapApplication _self;

    /** Object log for debugging purposes. */
    private InternalLogger mTravelLogger;

    @Override
    public void onCreate() {
        super.onCreate();

        // The map is created in onCreate. saveData or getData before that would throw a
        // NullPointerException. Data lives only in memory.
        memoryStoredDataMap = new HashMap<>();

        // set context
        _self = this;

        // The handler sees every activity's lifecycle for the whole process.
        this.registerActivityLifecycleCallbacks(new AppStateHandler());

        initConfig();
    }

    /**
     * Gets the context.
     *
     * @return the context
     */
    public static Context context() {
        // Returns null until onCreate has run.
        return _self;
    }

    public static QMapApplication self(){
        return _self;
    }

    /**
     * Quick application config initialization
     */
    private void initConfig(){
        // Must run before getPOIConfig is read.
        QMapConfiguration.init(this);

        // The config download has no other source for its URL.
        Constants.URL_POI_CONFIG = getString(R.string.poi_config_url);

        // The bundled default is loaded only when no config is stored. A failure is only logged,
        // and the config stays null.
        if ( QMapConfiguration.getPOIConfig() == null ){
            //First time init
            try {
                QMapConfiguration.setPOIConfig(JSONUtils.convertToObject(getResources().openRawResource(R.raw.default_prod_config), POIConfig.class));
            } catch (Exception exception) {
                Utils.d(TAG, "initConfig failed: " + exception.getMessage());
            }
        }

    }

    /**
     * Gets the Object log for debugging purposes.
     *
     * @return the Object log for debugging purposes
     */
    public synchronized InternalLogger getInternalLogger() {
        // Created lazily. The method is synchronized, so only one logger is ever built.
        if(mTravelLogger == null) {
        	mTravelLogger = new InternalLogger();
        } 
	    
	    return mTravelLogger;
	    
	}

    private Map<String,Object> memoryStoredDataMap;

    public void saveData(String key, Object data){
        memoryStoredDataMap.put(key, data);
    }

    public Object getData(String key, boolean remove){
        // With remove true, a value can be read only once.
        return remove ? memoryStoredDataMap.remove(key) : memoryStoredDataMap.get(key);
    }
}
