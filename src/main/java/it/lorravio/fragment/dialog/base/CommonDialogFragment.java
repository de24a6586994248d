/*
 * Base for small app dialogs with a title, a description and either a yes/no pair or a single
 * close button. onCreateView inflates the shared layout and binds its views. onActivityCreated
 * wires the buttons to overridable hooks, which do nothing by default, and fills the texts. A
 * subclass supplies text as string resource ids, where 0 means none, or overrides the text getters
 * directly. Subclasses pick a button row with the two visibility setters after
 * super.onActivityCreated, once the views exist.
 */
package it.lorravio.fragment.dialog.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import it.obtazo.R;
import it.obtazo.fragment.abstracts.LorraVioDialogFragment;
import it.open.androidlab.util.Logger;

public abstract class CommonDialogFragment extends LorraVioDialogFragment {

    /**
     * Assigned in onCreateView and null before it. Subclasses may relabel them, as the close
     * button is.
     */
    protected TextView yesButton;
    protected TextView noButton;
    protected TextView closeButton;
    protected View twoButtonsLayout;
    protected View singleButtonLayout;

    private TextView titleView;
    private TextView subtitleView;

    /**
     * Return 0 for no title. The default getTitleText then gives null, and the title view is
     * hidden.
     */
    protected abstract int getTitleResId();

    protected abstract int getDescriptionResId();

    protected void onYesClicked() {
    }

    protected void onNoClicked() {
    }

    protected void onCloseClicked() {
    }

    protected String getTitleText() {
        // Resolves the resource each time it is called. For example, an id of 0 yields null and
        // any other id yields its string.
        return getTitleResId() == 0 ? null : getString(getTitleResId());
    }

    protected String getDescriptionText() {
        return getDescriptionResId() == 0 ? null : getString(getDescriptionResId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every subclass gets the no-title style and sub-activity theme unless it overrides this.
        setStyle(STYLE_NO_TITLE, R.style.SubActivityTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);

        // Passing container with attachToRoot false lets the root's layout parameters resolve
        // without adding the view twice.
        mContentView = inflater.inflate(R.layout.fragment_common_dialog, container, false);

        yesButton = (TextView) mContentView.findViewById(it.lorravio.truck.R.id.textView_yes);
        noButton = (TextView) mContentView.findViewById(it.lorravio.truck.R.id.textView_no);
        closeButton = (TextView) mContentView.findViewById(it.lorravio.truck.R.id.textView_close);
        twoButtonsLayout = mContentView.findViewById(it.lorravio.truck.R.id.line_two_buttons);
        singleButtonLayout = mContentView.findViewById(it.lorravio.truck.R.id.line_single_button);

        titleView = (TextView) mContentView.findViewById(it.lorravio.truck.R.id.textView_title);
        subtitleView = (TextView) mContentView.findViewById(it.lorravio.truck.R.id.textView_subtitle);

        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each click is routed to its hook, so subclasses only override the methods for the
        // buttons they show.
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onYesClicked();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onNoClicked();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });

        // The text getter is called twice, so an override should return the same value on both
        // calls. Null or empty text hides the view instead of showing a blank line.
        if (Logger.isEmpty(getTitleText())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(getTitleText());
        }

        if (Logger.isEmpty(getDescriptionText())) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setText(getDescriptionText());
        }
    }

    /**
     * Needs the layouts bound in onCreateView, so it can only be called after the view is created.
     */
    public void setTwoButtonsVisible(boolean visible) {
        twoButtonsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSingleButtonVisible(boolean visible) {
        singleButtonLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
