/*
 * Shows the call-center screen for an SOS availability result: it displays the result's call
 * message, and the call button dials a number through a tel: URI. The SosAvailabilityCheck travels
 * from newInstance to onCreate in the argument Bundle. Views are bound in onViewCreated. Listeners
 * and text are set in onActivityCreated, which relies on both earlier steps having run.
 */
package it.lorravio.fragment.sos;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import it.lorravio.data.SosAvailabilityCheck;
import it.lorravio.truck.R;
import it.open.androidlab.fragment.base.BaseFragment;

public class SosCallFragment extends BaseFragment {

    public static final String TAG = SosCallFragment.class.getSimpleName();

    private View backButton;
    private TextView infoLabel;
    private Button callButton;

    private SosAvailabilityCheck availabilityResponse;

    /**
     * The key "availability_response" must match the one onCreate reads. A fragment built without
     * this factory has no arguments, so onCreate fails on getArguments().
     */
    public static SosCallFragment newInstance(SosAvailabilityCheck availabilityResponse) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("availability_response", availabilityResponse);

        SosCallFragment fragment = new SosCallFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        availabilityResponse = (SosAvailabilityCheck) getArguments().getSerializable("availability_response");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sos_call, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = view.findViewById(R.id.actionbar_btn_back);
        infoLabel = (TextView) view.findViewById(R.id.sos_call_info_label);
        callButton = (Button) view.findViewById(R.id.sos_btn_call_submit);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        infoLabel.setText(availabilityResponse.getResultMessageCall());

        // Uses the call info's number when call info exists and its number is non-empty, and
        // otherwise the default string resource. For example, call info with an empty number falls
        // back to the default. The number is resolved once here, so the click handler always dials
        // the value chosen at setup.
        final String phoneNumber = availabilityResponse.getCallInfo() != null && !TextUtils.isEmpty(availabilityResponse.getCallInfo().getNumber()) ? availabilityResponse.getCallInfo().getNumber() : getString(R.string.sos_callcenter_phone_number_default);

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is appended to "tel:" as is, and ACTION_CALL asks the system to place
                // the call directly rather than open a dialer.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                // If no activity can handle the intent, a short toast is shown and the exception
                // does not escape the click.
                try {
                    getActivity().startActivity(callIntent);
                } catch (ActivityNotFoundException activityException) {
                    Toast.makeText(getActivity(), "Could not find an activity to place the call.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
