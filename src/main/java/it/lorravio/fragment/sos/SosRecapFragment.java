/*
 * Shows the confirmation screen after a successful SOS request: an icon for the request type and
 * either the server's return message or a default label built from the type's name. The type,
 * availability result and service response come in through the arguments and are read in onCreate.
 * The close button finishes the hosting activity instead of stepping back.
 */
package it.lorravio.fragment.sos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.lorravio.data.SosAvailabilityCheck;
import it.lorravio.data.SosServiceResponse;
import it.lorravio.truck.R;
import it.open.androidlab.fragment.base.BaseFragment;

public class SosRecapFragment extends BaseFragment {

    public static final String TAG = SosRecapFragment.class.getSimpleName();

    private ImageView iconView;
    private TextView labelView;
    private Button closeButton;

    private String bundleType;
    private SosAvailabilityCheck availabilityResponse;
    private SosServiceResponse serviceResponse;

    /**
     * The keys must match those read back in onCreate.
     */
    public static SosRecapFragment newInstance(final String type, SosAvailabilityCheck availabilityResponse, final SosServiceResponse response) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_type", type);
        bundle.putSerializable("availability_response", availabilityResponse);
        bundle.putSerializable("sos_service_response", response);

        SosRecapFragment fragment = new SosRecapFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bundleType = getArguments().getString("bundle_type");
        availabilityResponse = (SosAvailabilityCheck) getArguments().getSerializable("availability_response");
        serviceResponse = (SosServiceResponse) getArguments().getSerializable("sos_service_response");
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sos_recap, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        iconView = (ImageView) view.findViewById(R.id.sos_recap_icon);
        labelView = (TextView) view.findViewById(R.id.sos_recap_label);

        closeButton = (Button) view.findViewById(R.id.sos_btn_recap_close);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // bundleType must not be null, since switching on a null String throws
        // NullPointerException. Values other than "M" and "S" leave the icon and label as the
        // layout defines them.
        switch (bundleType) {
            case "M":
                iconView.setImageResource(R.drawable.sos_meccanico);

                // A non-empty return message is shown as is. A null response or an empty message
                // instead gives the sos_recal_label format filled with the mechanical button's
                // label.
                labelView.setText(serviceResponse != null && !TextUtils.isEmpty(serviceResponse.getReturnMessage()) ? serviceResponse.getReturnMessage() : getString(R.string.sos_recal_label, getString(R.string.btn_sos_meccanico_label)));
                break;

            case "S":
                iconView.setImageResource(R.drawable.sos_sanitario);

                // Same choice as the mechanical case, with the sanitary button's label in the
                // default text.
                labelView.setText(serviceResponse != null && !TextUtils.isEmpty(serviceResponse.getReturnMessage()) ? serviceResponse.getReturnMessage() : getString(R.string.sos_recal_label, getString(R.string.btn_sos_sanitario_label)));
                break;
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity leaves this screen without going back to the form.
                getActivity().finish();
            }
        });

    }
}
