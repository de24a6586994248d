package it.open.androidlab.activity.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.inputmethod.InputMethodManager;

import it.open.androidlab.dialog.BaseProgressDialogFragment;
import it.open.androidlab.fragment.base.BaseFragment;

public class EmptyActivity extends FragmentActivity implements ActivityHost {

	// Flag che indica l'attuale stato di resume dell'activity
	// Come un onResume-onPause qualsiasi (ad esempio per chiusura di una dialog) puo' modificare
	// queste variabili non e' intelligente usarle come condizione per avviare operazioni considerate "visive"
	// da completarsi in onResume.
	private static boolean resumed;

	// Indicatore se l'activity e' stata intanto distrutta oppure no
	private boolean destroyed;

	// Indicatore se l'activity e' stata ricreata dopo distruzione, oppure se e'
	// appena stata creata dall'app
	private boolean firstCreate;

	protected Handler handler;

	protected DialogFragment progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Handler binds to the looper of the thread calling onCreate, which is the main
		// thread.
		handler = new Handler();
		firstCreate = savedInstanceState == null;
		
		// initState runs only on a fresh start. A recreation gets onRestoreState instead. initViews
		// runs in both cases.
		if(savedInstanceState == null) {
			initState();
		} else {
            onRestoreState(savedInstanceState);
		}
		initViews();
	}

	protected void initState() {
		
	}

    protected void onRestoreState(Bundle savedInstanceState) {

    }

	protected void initViews() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		markResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		markPaused();
	}

	@Override
	protected void onDestroy() {
		// Set before super so the flag is already true while the platform tears down.
		destroyed = true;
		super.onDestroy();
	}

	private static void markResumed() {
		resumed = true;
	}

	private static void markPaused() {
		resumed = false;
	}

	@Override
	public boolean isActivityDestroyed() {
		// The platform isDestroyed is used above API 17, and the local flag on older versions.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1? isDestroyed() : destroyed;
	}

	@Override
	public void dismissProgress() {
        // The dialog is looked up by tag instead of using the field, because after recreation the
        // field is null while the manager has restored the dialog. A destroyed host has no
        // transactions left to run.
        if (!isActivityDestroyed()) {
            getSupportFragmentManager().executePendingTransactions();
        }
        DialogFragment progressDialog = (DialogFragment)getSupportFragmentManager()
                .findFragmentByTag("progress_dialog");
        if(progressDialog != null) {
            // This does not throw if the state was already saved.
            progressDialog.dismissAllowingStateLoss();
        }
	}

	@Override
	public void showProgress() {
        getSupportFragmentManager().executePendingTransactions();
        if(getSupportFragmentManager().findFragmentByTag("progress_dialog") != null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A new dialog is shown only when none is already present under the tag, so
        // dismissProgress finds the one shown.
        progressDialog = createProgressDialog();
        progressDialog.show(ft,"progress_dialog");
	}

    protected DialogFragment createProgressDialog() {
        return BaseProgressDialogFragment.newInstance();
    }

	@Override
	public void switchToSection(String sectionId, Object... params) {
	}

	@Override
	public <T extends Marker> T castTo(Class<T> marker) {
		return marker.cast(this);
	}

	@Override
	public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(inputManager != null) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
	}

	@Override
	public boolean isFirstCreation() {
		return firstCreate;
	}

    public void popWholeBackStack() {
        // With a null name and POP_BACK_STACK_INCLUSIVE, the whole back stack is popped.
        getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void showFragment(BaseFragment fragment, String tag, boolean replace) {

    }

    public void replaceFragment(BaseFragment fragment, String tag, int containerId, boolean replace) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                .replace(containerId,fragment,tag);
        // Only when replace is true can the transaction be undone with back.
        if(replace) {
            ft.addToBackStack(tag);
        }
        // This does not throw after onSaveInstanceState, but the change can be lost if the state
        // is restored.
        ft.commitAllowingStateLoss();
    }
}
