package it.lorravio.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import it.obtazo.R;

/**
 * A player of alert sounds.
 */
public class AlertSoundPlayer {
	
	private static AlertSoundPlayer instance = null;
	
	private SoundPool soundPool;
	private SparseIntArray soundIds;
	
	private AudioManager audioManager;
	private Context context;
	
	private AlertSoundPlayer(){}
	
	/**
	 * Retrieves the singleton instance of the player.
	 * 
	 * @return the singleton instance of the player
	 */
	public static AlertSoundPlayer getInstance() {
		if (instance == null) {
			instance = new AlertSoundPlayer();
		}
		return instance;
	}
	
	/**
	 * Initializes the player.
	 * 
	 * @param context the context to use for player initialization
	 */
	public void init(Context context) {
		this.context = context;
		// One stream at a time, on the ring stream, so alerts follow the ringer volume.
		this.soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
		this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		loadAlertSound();
	}
	
	public void loadAlertSound() {
		soundIds = new SparseIntArray();
		int key = this.context.getResources().getInteger(R.integer.alert_sound_id);
		// SoundPool loads in the background, so an alert played right after init may be silent.
		// The sample id is stored under the configured alert key.
		int resource = soundPool.load(this.context, it.lorravio.truck.R.raw.alert_trap, 1);
		soundIds.put(key, resource);
	}
	
	/**
	 * Plays the desired alert sound one time at the specified rate.
	 * 
	 * @param key the key which identifies the alert sound
	 * @param rate the desired playback rate (ranging from 0.5 to 2.0)
	 * 
	 * @return the id of the play operation
	 */
	@Deprecated
	public int playAlert(int key, float rate) {	
		// This reload reads the context, so init must have run first.
		if (soundIds == null) loadAlertSound(); 
		float audioLevel = (float)audioManager.getStreamVolume(AudioManager.STREAM_RING);
		float maxVolume = (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		// Ringer level as a fraction of its maximum, e.g. 5 of 7 gives about 0.71 for both
		// channels.
		float normalVolume = audioLevel / maxVolume;		
		// An unknown key maps to sample id 0, and SoundPool then plays nothing and returns 0. Loop
		// 0 plays the sound once.
		return soundPool.play(soundIds.get(key),  normalVolume, normalVolume, 1, 0, rate);
	}

}
