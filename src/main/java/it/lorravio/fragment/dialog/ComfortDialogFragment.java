/*
 * Transparent dialog that lists the messages of a ComfortMessageBean. newInstance stores the bean
 * in the arguments, and onCreate reads it back, so it is available again when the fragment is
 * recreated. onCreateView configures the window and inflates the layout. onActivityCreated wires
 * the close button and binds the list adapter.
 */
package it.lorravio.fragment.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import it.lorravio.adapter.ComfortMessageAdapter;
import it.lorravio.model.ComfortMessageBean;
import it.obtazo.R;
import it.obtazo.fragment.abstracts.LorraVioDialogFragment;
import it.open.androidlab.ui.base.LinearListView;

public class ComfortDialogFragment extends LorraVioDialogFragment {

	public static final String TAG = ComfortDialogFragment.class.getSimpleName();

	private LinearListView comfortList;
	private View closeButton;
	private ComfortMessageBean comfortMessage;

	public static ComfortDialogFragment newInstance(ComfortMessageBean result) {
		ComfortDialogFragment fragment = new ComfortDialogFragment();
		Bundle args = new Bundle();
		// The same key must be used when reading in onCreate.
		args.putSerializable("bundle_comfort_message", result);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SubActivityTheme);
		comfortMessage = (ComfortMessageBean)getArguments().getSerializable("bundle_comfort_message");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Sets the window's enter and exit animations from a style resource.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.comfortTheme;

		// Only the close button dismisses the dialog.
		getDialog().setCanceledOnTouchOutside(false);

		mContentView = inflater.inflate(it.lorravio.truck.R.layout.fragment_comfort, container, false);

		comfortList = (LinearListView) mContentView.findViewById(it.lorravio.truck.R.id.comfort_list);
		closeButton = mContentView.findViewById(it.lorravio.truck.R.id.imageView_my_way_palinsesto_close);

		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});

		// Requires a non-null bean from newInstance; the adapter is built from its message list.
		comfortList.setAdapter(new ComfortMessageAdapter(getActivity(), comfortMessage.getList()));
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
