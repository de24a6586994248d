/*
 * Hint dialog with no title and a transparent window. Its close button stores the checkbox state
 * as the HINT_ROUTE_MODE flag in PreferencesManager and then dismisses the dialog. The flag is
 * written only from that button, so the dialog does nothing else with it.
 */
package it.lorravio.fragment.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;

import it.lorravio.preferences.PreferencesManager;
import it.obtazo.R;
import it.obtazo.fragment.abstracts.LorraVioDialogFragment;

public class RouteModeDialogFragment extends LorraVioDialogFragment {

    public static final String TAG = RouteModeDialogFragment.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle must come before the dialog is created, so it is set in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SubActivityTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // An outside tap cannot close the dialog, so it cannot get past the close button that
        // saves the flag.
        getDialog().setCanceledOnTouchOutside(false);
        mContentView = inflater.inflate(it.lorravio.truck.R.layout.fragment_route_mode, container, false);
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mContentView is the same view that onCreateView returned and that this method receives.
        ImageButton closeView = (ImageButton) mContentView.findViewById(it.lorravio.truck.R.id.imageView_close);
        final CheckBox checkBox = (CheckBox) mContentView.findViewById(it.lorravio.truck.R.id.dialog_checkbox);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag takes the checkbox state at the moment of closing, so an unchecked box
                // writes false instead of keeping an older value.
                PreferencesManager.getInstance().setFlag(PreferencesManager.FlagKey.HINT_ROUTE_MODE, checkBox.isChecked());
                RouteModeDialogFragment.this.dismissAllowingStateLoss();
            }
        });
    }

}
