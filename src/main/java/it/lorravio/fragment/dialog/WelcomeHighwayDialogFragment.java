/*
 * Shows a full-screen welcome panel with a highway name passed in at creation. The panel closes
 * when the user taps it or, after onActivityCreated, on a timer whose delay comes from
 * ConfigPreferences. Outside touches do not close it.
 */
package it.lorravio.fragment.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import it.lorravio.preferences.ConfigPreferences;
import it.obtazo.R;
import it.obtazo.fragment.abstracts.LorraVioDialogFragment;

public class WelcomeHighwayDialogFragment extends LorraVioDialogFragment {

    public static final String TAG = WelcomeHighwayDialogFragment.class.getSimpleName();

    /**
     * Argument key for the highway name, written by newInstance and read in onViewCreated.
     */
    private static final String NAME_OF_HIGHWAY = "NAME_OF_HIGHWAY";

    private TextView highwayText;

    public static WelcomeHighwayDialogFragment newInstance(String nameOfHighway) {
        WelcomeHighwayDialogFragment dialog = new WelcomeHighwayDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(NAME_OF_HIGHWAY, nameOfHighway);

        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.SubActivityTheme);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the content view is set. The transparent
        // background lets the inflated layout draw its own edges.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside do not close the dialog, but the tap listener on the content view below
        // does.
        getDialog().setCanceledOnTouchOutside(false);

        mContentView = inflater.inflate(it.lorravio.truck.R.layout.fragment_welcome_highway, null);
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments come from newInstance, so the fragment must be created through it.
        String nameOfHighway = getArguments().getString(NAME_OF_HIGHWAY);
        highwayText = (TextView) view.findViewById(it.lorravio.truck.R.id.textView_welcome_highway);
        highwayText.setText(nameOfHighway);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Dismisses on its own after the configured delay. The isAdded check skips the dismiss
        // when the dialog was already tapped away or detached before the timer fires.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        }, ConfigPreferences.getDismissTime());
    }
}
