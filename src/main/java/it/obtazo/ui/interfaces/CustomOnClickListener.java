package it.obtazo.ui.interfaces;

import android.view.View;
import android.widget.Switch;

/**
 * Listener per i control di tipo Switch che comporta
 * che il click su label controlli anche lo switcher
 * 
 *
 */
public class CustomOnClickListener implements View.OnClickListener {

	private Switch mSwitcher;
	
	public CustomOnClickListener(Switch switcher){
		mSwitcher = switcher;
	}
	
	@Override
	public void onClick(View v) {
		// Inverts the current state, so each click on the label flips the switch once.
		mSwitcher.setChecked(!mSwitcher.isChecked());
	}

}
