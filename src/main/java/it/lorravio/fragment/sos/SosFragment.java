/*
 * Shows the SOS entry screen with three choices: sanitary, mechanical and call center. Their state
 * is set from one SosAvailabilityCheck passed in the arguments. Available choices navigate through
 * mBridge, either to the form with type "S" or "M" or to the call screen. Unavailable ones get a
 * greyed icon, and a tap shows the response's message for that choice in a one-button dialog.
 * Arguments are read in onCreate, views are bound in onViewCreated, and behavior is wired in
 * onActivityCreated.
 */
package it.lorravio.fragment.sos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.lorravio.data.SosAvailabilityCheck;
import it.lorravio.fragment.dialog.SimpleOneButtonDialogFragment;
import it.lorravio.truck.R;
import it.open.androidlab.fragment.base.BaseFragment;

public class SosFragment extends BaseFragment {

    public static final String TAG = SosFragment.class.getSimpleName();

    /**
     * These type codes go to SosFormFragment, and the form and recap screens switch on the same
     * literals "S" and "M".
     */
    private static final String C_TYPE_SOS_SANITARIO = "S";
    private static final String C_TYPE_SOS_MECCANICO = "M";

    private View backButton;
    private TextView titleView;

    private View sanitarioButton;
    private ImageView sanitarioIcon;

    private View meccanicoButton;
    private ImageView meccanicoIcon;

    private View callCenterButton;
    private ImageView callCenterIcon;

    private SosAvailabilityCheck availabilityResponse;

    /**
     * This uses the key "AVAILABILITY_RESPONSE", and onCreate must read that same key back.
     */
    public static SosFragment newInstance(SosAvailabilityCheck availabilityResponse) {
        SosFragment fragment = new SosFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("AVAILABILITY_RESPONSE", availabilityResponse);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        availabilityResponse = (SosAvailabilityCheck) getArguments().getSerializable("AVAILABILITY_RESPONSE");
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sos, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = view.findViewById(R.id.actionbar_btn_back);
        titleView = (TextView) view.findViewById(R.id.actionbar_title);

        sanitarioButton = view.findViewById(R.id.btn_sos_sanitario);
        sanitarioIcon = (ImageView) view.findViewById(R.id.btn_sos_sanitario_icon);

        meccanicoButton = view.findViewById(R.id.btn_sos_meccanico);
        meccanicoIcon = (ImageView) view.findViewById(R.id.btn_sos_meccanico_icon);

        callCenterButton = view.findViewById(R.id.btn_sos_call_center);
        callCenterIcon = (ImageView) view.findViewById(R.id.btn_sos_call_center_icon);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleView.setText(R.string.sos_title);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // a result code of 0 enables both the sanitary and the mechanical request
        boolean isSanitaryAvailable = availabilityResponse.getResultCode() == 0;
        // The call center depends only on call info being present, not on the result code. For
        // example, result code 1 with call info still enables the call choice.
        boolean isCallAvailable = availabilityResponse.getCallInfo() != null;

        // Only the icons change for unavailable choices. The buttons stay clickable so their
        // listeners can show the explanation.
        if (!isSanitaryAvailable) {
            sanitarioIcon.setImageResource(R.drawable.sos_sanitario_disattive);
            meccanicoIcon.setImageResource(R.drawable.sos_meccanico_disattive);
        }

        if (!isCallAvailable) {
            callCenterIcon.setImageResource(R.drawable.sos_callcenter_disattive);
        }

        sanitarioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSanitaryAvailable) {
                    mBridge.switchToSection(SosFormFragment.TAG, C_TYPE_SOS_SANITARIO);
                } else {
                    // With no message, a tap on an unavailable choice does nothing.
                    if (!TextUtils.isEmpty(availabilityResponse.getResultMessageSanitario())) {
                        showMessage(availabilityResponse.getResultMessageSanitario());
                    }
                }
            }
        });

        meccanicoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mechanical choice is gated by the same flag as the sanitary one but shows
                // its own mechanical message.
                if (isSanitaryAvailable) {
                    mBridge.switchToSection(SosFormFragment.TAG, C_TYPE_SOS_MECCANICO);
                } else {
                    if (!TextUtils.isEmpty(availabilityResponse.getResultMessageMeccanico())) {
                        showMessage(availabilityResponse.getResultMessageMeccanico());
                    }
                }
            }
        });

        callCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation passes only the tag; no type is needed for the call screen.
                if (isCallAvailable) {
                    mBridge.switchToSection(SosCallFragment.TAG);
                } else {
                    if (!TextUtils.isEmpty(availabilityResponse.getResultMessageCall())) {
                        showMessage(availabilityResponse.getResultMessageCall());
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows a one-button dialog with no title, the shared close label and the common dialog tag.
     */
    private void showMessage(String message) {
        SimpleOneButtonDialogFragment.newInstance(null, message, getString(it.obtazo.R.string.close), null).show(getActivity().getSupportFragmentManager(), SimpleOneButtonDialogFragment.TAG);
    }
}
