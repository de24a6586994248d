/*
 * Shows a Palinsesto as a dialog, one row per section, each with a logo image, a title and a list
 * of that section's items, followed by a footer. newInstance stores the object in the arguments
 * bundle, onCreateView configures the dialog window and inflates the empty container, and
 * onViewCreated reads the object back and fills the container. onViewCreated reads the arguments
 * with no null check, so instances must come from newInstance. onResume sends a tracker screen
 * event each time the dialog comes to the foreground.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.lorravio.LorraVioApplication;
import it.lorravio.adapter.PalinsestoAdapter;
import it.lorravio.model.Palinsesto;
import it.lorravio.model.PalinsestoSection;
import it.obtazo.R;
import it.obtazo.fragment.abstracts.LorraVioDialogFragment;
import it.open.androidlab.ui.base.LinearListView;

public class MyWayPalinsestoDialogFragment extends LorraVioDialogFragment {

    public static final String TAG = MyWayPalinsestoDialogFragment.class.getSimpleName();

    public static MyWayPalinsestoDialogFragment newInstance(Palinsesto mPalinsesto) {
        MyWayPalinsestoDialogFragment fragment = new MyWayPalinsestoDialogFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onViewCreated; keeping the object in the arguments
        // lets it survive fragment recreation.
        args.putSerializable("BUNDLE_KEY_PALINSESTO", mPalinsesto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate
        // rather than onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.SubActivityTheme);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // requestFeature must be called before any content is added to the window, so it comes
        // before the layout is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getAttributes().windowAnimations = R.style.comfortTheme;
        // Touches outside the dialog do not close it; the close icon handled in onViewCreated is
        // the explicit exit.
        getDialog().setCanceledOnTouchOutside(false);

        mContentView = inflater.inflate(it.lorravio.truck.R.layout.fragment_my_way_palinsesto, container, false);

        return mContentView;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // No null check here: a fragment built without newInstance would fail on the loop below.
        Palinsesto mPalinsesto = (Palinsesto) getArguments().getSerializable("BUNDLE_KEY_PALINSESTO");
        LinearLayout linearLayout_container = (LinearLayout) view.findViewById(it.lorravio.truck.R.id.linearLayout_container);

        view.findViewById(it.lorravio.truck.R.id.imageView_my_way_palinsesto_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws
                // once the activity state has been saved.
                dismissAllowingStateLoss();
            }
        });

        // Each section adds exactly one inflated row; an empty section list leaves only the footer
        // in the container.
        for (PalinsestoSection palinsestoSection : mPalinsesto.getSections()) {

            // Inflating with a null parent (hence the lint suppression) means the row root's
            // layout params are not resolved against the container.
            View layout = getActivity().getLayoutInflater().inflate(it.lorravio.truck.R.layout.item_list_my_way_palinsesto, null);
            ImageView mImageView = (ImageView) layout.findViewById(it.lorravio.truck.R.id.imageView_my_way_palinsesto_channel_logo);
            TextView textView_my_way_palinsesto_channel_name = (TextView) layout.findViewById(it.lorravio.truck.R.id.textView_my_way_palinsesto_channel_name);
            LinearListView mLinearListView = (LinearListView) layout.findViewById(it.lorravio.truck.R.id.linearLayout_my_way_palinsesto_container);

            ImageLoader.getInstance().displayImage(palinsestoSection.getSectionImage(), mImageView);
            textView_my_way_palinsesto_channel_name.setText(palinsestoSection.getSectionTitle());
            // Every row gets its own adapter over that section's items, so rows do not share list
            // state.
            mLinearListView.setAdapter(new PalinsestoAdapter(palinsestoSection.getItems()));

            linearLayout_container.addView(layout);
        }

        // The footer is added after the loop, so it is always the last child of the container.
        linearLayout_container.addView(getActivity().getLayoutInflater().inflate(
                it.lorravio.truck.R.layout.item_list_my_way_palinsesto_footer, null));
    }

    @Override
    public void onResume() {
        super.onResume();
        LorraVioApplication.getInstance().getTracker().sendMywayNewsFeedScreen();
    }
}
