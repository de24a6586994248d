/*
 * A single-button dialog whose newInstance packs title, description and button label into the
 * arguments and stores the listener as the target fragment. onCreate unpacks them, and
 * onActivityCreated falls back to the activity as the listener, shows only the single button and
 * relabels it when a label was given. Pressing the button notifies any listener and then dismisses
 * the dialog.
 */
package it.lorravio.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import it.lorravio.fragment.dialog.base.CommonDialogFragment;

import org.apache.commons.lang3.StringUtils;

public class SimpleOneButtonDialogFragment extends CommonDialogFragment {

	public static final String TAG = SimpleOneButtonDialogFragment.class.getSimpleName();
	
	private String title;
	private String description;
	private String buttonLabel;
	private ButtonClickListener listener;
	
	/**
	 * The listener is cast to Fragment, so it must be a Fragment or null; a null listener leaves
	 * no target fragment.
	 */
	public static SimpleOneButtonDialogFragment newInstance(String title, String description, String buttonLabel, ButtonClickListener listener) {
		Bundle bundle = new Bundle();
		bundle.putString("bundle_title", title);
		bundle.putString("bundle_description", description);
		bundle.putString("bundle_btn_label", buttonLabel);
		
		SimpleOneButtonDialogFragment fragment = new SimpleOneButtonDialogFragment();
		fragment.setArguments(bundle);
		fragment.setTargetFragment((Fragment) listener, 0);
		
		return fragment;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		title = getArguments().getString("bundle_title");
		description = getArguments().getString("bundle_description");
		buttonLabel = getArguments().getString("bundle_btn_label");
		listener = (ButtonClickListener) getTargetFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// This fallback runs only when no target fragment was set, letting a host activity receive
		// the click instead.
		if (listener == null && getActivity() instanceof ButtonClickListener) {
			listener = (ButtonClickListener) getActivity();
		}
		
		setSingleButtonVisible(true);
		setTwoButtonsVisible(false);
		
		// StringUtils.isEmpty treats null and "" alike, so in both cases the button keeps its
		// default text.
		if (!StringUtils.isEmpty(buttonLabel)) {
			closeButton.setText(buttonLabel);
		}
	}
	
	
	@Override
	protected String getTitleText() {
		return title == null ? "" : title;
	}
	
	@Override
	protected String getDescriptionText() {
		return description  == null ? "" : description;
	}

	@Override
	protected int getTitleResId() {
		return 0;
	}

	@Override
	protected int getDescriptionResId() {
		return 0;
	}
	
	@Override
	protected void onCloseClicked() {
		// The null check allows the dialog to be used with no listener at all; it still dismisses.
		if (listener != null) {
			listener.onButtonClick();
		}
		dismissAllowingStateLoss();
	}
	
	public interface ButtonClickListener {
		
		void onButtonClick();
	}
}
