package it.open.androidlab.activity.base;

import android.os.Bundle;

import it.open.androidlab.Resources2;
import it.open.androidlab.fragment.base.BaseFragment;

public abstract class BaseActivity extends EmptyActivity {

	/**
	 * Used when getLayoutId returns 0.
	 */
	private static final int defaultLayoutId = Resources2.Layout.lab_main;
	private static final int fragmentContainerId = Resources2.Id.fragment_container;

	protected BaseFragment currentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate already runs initState or onRestoreState, and then initViews, before the
		// content view is set below.
		super.onCreate(savedInstanceState);
		int layoutId = getLayoutId() != 0 ? getLayoutId() : defaultLayoutId;
		setContentView(layoutId);
	}	

	protected int getLayoutId() {
		return 0;
	}
	
	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		// currentFragment is not saved in the Bundle. It is recovered from the container, which
		// the fragment manager restores.
		currentFragment = (BaseFragment)getSupportFragmentManager().findFragmentById(fragmentContainerId);
	}

	@Override
	public void onBackPressed() {
		// Se il fragment attualmente attivo ha un override dell'evento
		// "Premi tasto back" allora gli viene passato l'handling del tasto back
		if(currentFragment != null && currentFragment.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void showFragment(BaseFragment fragment, String tag, boolean replace) {
		replaceFragment(fragment, tag, fragmentContainerId, replace);
		// Set right away, although the transaction commits asynchronously.
		currentFragment = fragment;
	}
}
