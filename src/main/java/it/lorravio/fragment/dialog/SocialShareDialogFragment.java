/*
 * Shows a borderless dialog that offers four ways to share a link: Facebook Messenger, WhatsApp,
 * SMS and email. newInstance packs a screen label, an optional POI and a prepared SocialShareInfo
 * into the arguments, and onCreate reads them back. Buttons are looked up in onViewCreated and
 * wired in onActivityCreated, which runs later, so that order matters. Each share tap records an
 * analytics event with the screen label, the POI type (or "location" when there is no POI) and a
 * channel code. It then hands the title, description and link to the matching sender and dismisses
 * the dialog.
 */
package it.lorravio.fragment.dialog;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import it.lorravio.LorraVioApplication;
import it.lorravio.model.SocialShareInfo;
import it.lorravio.share.EmailSender;
import it.lorravio.share.FacebookShare;
import it.lorravio.share.ShareWhatsAppHelper;
import it.lorravio.share.SmsSender;
import it.obtazo.R;
import it.obtazo.fragment.abstracts.LorraVioDialogFragment;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

public class SocialShareDialogFragment extends LorraVioDialogFragment {

    public static final String TAG = SocialShareDialogFragment.class.getSimpleName();
    /**
     * Argument keys shared by newInstance and onCreate. Each value must be read back with the same
     * key and the same type it was stored with.
     */
    private static final String BUNDLE_SCREEN_LABEL = "bundle_screen_label";
    private static final String BUNDLE_POI = "bundle_poi";
    private static final String BUNDLE_SOCIAL_SHARE_INFO = "bundle_social_share_info";

    private String screenLabel;
    private POI poi;
    private SocialShareInfo socialShareInfo;

    private View closeButton;
    private View facebookMessengerButton;
    private View whatsAppButton;
    private View smsButton;
    private View mailButton;

    /**
     * The framework needs an empty public constructor to recreate the fragment. Arguments set by
     * newInstance survive that recreation, but plain fields do not.
     */
    public SocialShareDialogFragment() {
    }

    /**
     * poi may be null, and the click handlers then report the type "location". socialShareInfo
     * must carry a response, because every share button dereferences it without a check. Both
     * objects go in through putSerializable, so they must be Serializable.
     */
    public static SocialShareDialogFragment newInstance(String screenLabel, POI poi, SocialShareInfo socialShareInfo) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_SCREEN_LABEL, screenLabel);
        args.putSerializable(BUNDLE_POI, poi);
        args.putSerializable(BUNDLE_SOCIAL_SHARE_INFO, socialShareInfo);

        SocialShareDialogFragment dialog = new SocialShareDialogFragment();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run before the dialog is built, which is why it sits in onCreate and not
        // in onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.SubActivityTheme);

        // The fragment must be created through newInstance. Without arguments, getArguments()
        // returns null and these reads throw.
        screenLabel = getArguments().getString(BUNDLE_SCREEN_LABEL);
        poi = (POI) getArguments().getSerializable(BUNDLE_POI);
        socialShareInfo = (SocialShareInfo) getArguments().getSerializable(BUNDLE_SOCIAL_SHARE_INFO);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // requestFeature must be called before the window's content is set, so it comes ahead of
        // inflation. The fully transparent background lets the layout's own shape show, and
        // touching outside does not dismiss the dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().setCanceledOnTouchOutside(false);

        // The view is stored in the inherited mContentView as well as being returned.
        mContentView = inflater.inflate(it.lorravio.truck.R.layout.fragment_social_share, container, false);
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These fields are filled here and used in onActivityCreated, which the framework calls
        // afterwards, so they are non-null by the time the listeners are attached.
        closeButton = view.findViewById(it.lorravio.truck.R.id.actionbar_close);
        facebookMessengerButton = view.findViewById(it.lorravio.truck.R.id.btn_share_fb_messenger);
        whatsAppButton = view.findViewById(it.lorravio.truck.R.id.btn_share_wa);
        smsButton = view.findViewById(it.lorravio.truck.R.id.btn_share_sms);
        mailButton = view.findViewById(it.lorravio.truck.R.id.btn_share_mail);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing without sharing is logged through trackShareCancelled, separately from the
                // trackShareOnTap calls on the share buttons.
                LorraVioApplication.getInstance().getTracker().trackShareCancelled(
                        screenLabel,
                        poi == null
                                ? "location"
                                : poi.getType());

                // dismissAllowingStateLoss still dismisses after the activity has saved its state,
                // where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });

        facebookMessengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LorraVioApplication.getInstance().getTracker().trackShareOnTap(
                        screenLabel,
                        poi == null
                                ? "location"
                                : poi.getType(),
                        "FB");

                // Messenger gets the title, description and link as three separate values, with
                // the link parsed into a Uri.
                FacebookShare.shareLink(getActivity(),
                        socialShareInfo.getResponse().getTitle(),
                        socialShareInfo.getResponse().getDescr(),
                        Uri.parse(socialShareInfo.getResponse().getLink()));
                dismissAllowingStateLoss();
            }
        });

        whatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LorraVioApplication.getInstance().getTracker().trackShareOnTap(
                        screenLabel,
                        poi == null
                                ? "location"
                                : poi.getType(),
                        "WA");

                // WhatsApp gets a single text of the form title, blank line, description, blank
                // line, link, where the Uri is added through its string form. For example, title
                // "A", description "B" and link "L" give "A\n\nB\n\nL".
                ShareWhatsAppHelper.share(getActivity(),
                        socialShareInfo.getResponse().getTitle()
                                + "\n\n"
                                + socialShareInfo.getResponse().getDescr()
                                + "\n\n"
                                + Uri.parse(socialShareInfo.getResponse().getLink()));
                dismissAllowingStateLoss();
            }
        });

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LorraVioApplication.getInstance().getTracker().trackShareOnTap(
                        screenLabel,
                        poi == null
                                ? "location"
                                : poi.getType(),
                        "SMS");

                // SMS builds the same single body as WhatsApp and passes an empty string as the
                // first text argument.
                SmsSender.sendSms(getActivity(), "", socialShareInfo.getResponse().getTitle()
                        + "\n\n"
                        + socialShareInfo.getResponse().getDescr()
                        + "\n\n"
                        + Uri.parse(socialShareInfo.getResponse().getLink()));
                dismissAllowingStateLoss();
            }
        });

        mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LorraVioApplication.getInstance().getTracker().trackShareOnTap(
                        screenLabel,
                        poi == null
                                ? "location"
                                : poi.getType(),
                        "mail");

                // Email passes the title in its own argument, so the body is just the description,
                // a blank line and the link.
                EmailSender.sendEmail(getActivity(),
                        null,
                        socialShareInfo.getResponse().getTitle(),
                        socialShareInfo.getResponse().getDescr()
                                + "\n\n"
                                + Uri.parse(socialShareInfo.getResponse().getLink()),
                        null,
                        true);
                dismissAllowingStateLoss();
            }
        });
    }
}
