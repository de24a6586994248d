/*
 * Builds the info screen: a terms-and-conditions button, a version line and a collapsible legend
 * whose arrow icon tracks its state. onCreateView inflates the layout and looks up the views, and
 * onActivityCreated wires them. onActivityCreated therefore relies on those fields already being
 * set. Tracker events are sent on resume and on each tap. The action bar gets an info title when
 * the view is built and is reset to the default bar on detach.
 */
package it.lorravio.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.lorravio.LorraVioApplication;
import it.lorravio.activity.TermsAndConditionsActivity;
import it.lorravio.config.AppConfig2;
import it.lorravio.fragment.abstracts.AbstractMainFragment;
import it.lorravio.truck.R;
import it.lorravio.ui.support.ActionBarUtils;
import it.open.androidlab.util.Logger;
import it.open.androidlab.util.ViewAnimator;
import it.openreply.qmaplibrary.utils.UDIDUtils;

public class InfoFragment extends AbstractMainFragment {

    public static final String TAG = InfoFragment.class.getSimpleName();

    private View tncButton;
    private TextView versionText;
    private ImageView legendIcon;
    private View legendContent;
    private View legendButton;

    public static InfoFragment newInstance() {
        return new InfoFragment();
    }

    public InfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts this fragment into the host's options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_info, container, false);

        // The title is set each time the view is inflated, and onDetach undoes it with
        // showDefaultBar.
        ActionBarUtils.showTitleRes(getActivity(), it.obtazo.R.string.main_menu_item_label_info, false);

        tncButton = mContentView.findViewById(R.id.info_button_tnc);

        versionText = (TextView)mContentView.findViewById(R.id.info_version);

        legendButton = mContentView.findViewById(R.id.info_btn_legenda);
        legendIcon = (ImageView)mContentView.findViewById(R.id.info_btn_legenda_icon);
        legendContent = mContentView.findViewById(R.id.info_legenda_content);

        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here rather than in onCreateView, after the view fields it uses
        // have been assigned.
        tncButton.setOnClickListener(tncClickListener);

        // With version name "1.2" and code 5, this gives "ver. 1.2 build 5" when HIDE_DEVICE_ID is
        // true. Otherwise a second line follows with "ID: " and the value from UDIDUtils.
        versionText.setText("ver. " + Logger.getVersionName(getActivity())
                + " build " + Logger.getVersionCode(getActivity())
                + (AppConfig2.HIDE_DEVICE_ID
                    ? ""
                    :"\nID: " + UDIDUtils.get(getActivity())
                    ));

        // The starting icon mirrors the legend's visibility from the layout: an up arrow when it
        // is visible, a down arrow when it is not.
        legendIcon.setImageResource(legendContent.getVisibility() == View.VISIBLE ? R.drawable.arrow_blu_up : R.drawable.arrow_blu_dw);
        legendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracker, the icon and the branch below all read the visibility before any
                // animation starts, so they see the same state. Tapping a hidden legend tracks
                // true, shows the up arrow and expands it.
                LorraVioApplication.getInstance().getTracker().trackInfoLegend(legendContent.getVisibility() != View.VISIBLE);
                legendIcon.setImageResource(legendContent.getVisibility() != View.VISIBLE ? R.drawable.arrow_blu_up : R.drawable.arrow_blu_dw);
                if (legendContent.getVisibility() == View.VISIBLE)
                    ViewAnimator.collapse(legendContent);
                else
                    ViewAnimator.expand(legendContent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so returning to this screen counts as a new screen view.
        LorraVioApplication.getInstance().getTracker().sendInfoSectionScreen();
    }

    @Override
    public void onDetach() {
        // Runs before super.onDetach while getActivity still returns the host.
        ActionBarUtils.showDefaultBar(getActivity());
        super.onDetach();
    }

    /**
     * Initialised when the fragment is constructed. getActivity is only resolved at tap time, when
     * the fragment is attached.
     */
    private View.OnClickListener tncClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LorraVioApplication.getInstance().getTracker().trackInfoTncTap();
            Intent i = new Intent(getActivity(), TermsAndConditionsActivity.class);
            startActivity(i);
        }
    };

}
