package it.lorravio.activity.base;

import it.open.androidlab.activity.base.BaseActivity;

/**
 * Base activity of the Lorravio application.
 * 
 */
public abstract class LorraVioBaseActivity extends BaseActivity {
	
	/**
	 * Constructor.
	 */
	public LorraVioBaseActivity() {
		// Adds no setup of its own; all behavior comes from BaseActivity.
		super();
	}
	
}
