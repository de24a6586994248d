/*
 * Relaunches the splash screen unless a stored flag says activities are being killed, clears that
 * flag, then finishes and ends the app's own process.
 */
package it.lorravio.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentActivity;

import it.lorravio.activity.SplashActivity;
import it.lorravio.preferences.PreferencesManager;
import it.lorravio.preferences.PreferencesManager.FlagKey;
import it.obtazo.R;

/**
 * Killer activity to kill the app and reload the SplashScreen. 
 * 
 */
public class KillerActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.lab_empty);
		
		// start splash activity if necessary
		if(!PreferencesManager.getInstance().getFlag(FlagKey.KILLING_ACTIVITIES)) {
			startActivity(new Intent(this, SplashActivity.class));
		}
		// The flag is reset on every run, so a set flag suppresses the splash relaunch only once.
		PreferencesManager.getInstance().setFlag(FlagKey.KILLING_ACTIVITIES, false);
		
		finish();
		Process.killProcess(Process.myPid());
	}
}
