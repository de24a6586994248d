/*
 * Collects and sends one SOS request of type "M" or "S". The user picks a highway and a direction
 * and enters the kilometre, plate and phone; submit() then passes these to
 * NetworkRequester.sendDeviceReport. The highway spinner is filled from the SosAvailabilityCheck
 * argument, and each selection rebuilds the direction spinner and pre-fills the kilometre. The
 * sending flag drives setFormEnabled, which locks the inputs, and updateSubmitButton, which styles
 * the button, so the two are called together. A reply with return code 0 moves to
 * SosRecapFragment, while other replies and failures show a dialog and unlock the form.
 */
package it.lorravio.fragment.sos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import it.lorravio.LorraVioApplication;
import it.lorravio.adapter.SosItemAdapter;
import it.lorravio.adapter.SosSpinnerAdapter;
import it.lorravio.data.HighwayDataItem;
import it.lorravio.data.HighwayDirection;
import it.lorravio.data.SosAvailabilityCheck;
import it.lorravio.data.SosServiceResponse;
import it.lorravio.fragment.dialog.SimpleOneButtonDialogFragment;
import it.lorravio.net.NetworkRequester;
import it.lorravio.net.task.DeviceReportTask;
import it.lorravio.truck.R;
import it.lorravio.ui.support.ConnectionManager;
import it.open.androidlab.fragment.base.BaseFragment;
import it.open.androidlab.ui.listener.StringTextWatcher;
import it.open.androidlab.util.ListUtils;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import net.altevik.KeyboardVisibilityListener;

public class SosFormFragment extends BaseFragment {

    public static final String TAG = SosFormFragment.class.getSimpleName();

    private View backButton;
    private ImageView iconView;
    private TextView titleView;

    private Spinner highwaySpinner;
    private Spinner directionSpinner;
    private EditText kmInput;
    private EditText plateInput;
    private EditText phoneInput;
    private CheckBox ipoacusicoCheck;
    private View ipoacusicoHelp;

    private Button submitButton;

    /**
     * Its keyboard listener hides the header icon while the soft keyboard is visible and shows it
     * again when the keyboard closes.
     */
    private ConnectionManager helper;

    private SosItemAdapter highwayAdapter;
    private SosSpinnerAdapter directionAdapter;

    /**
     * Request type "M" or "S". It is sent with the report and handed to the recap screen.
     */
    private String bundleType;
    private SosAvailabilityCheck availabilityResponse;
    /**
     * True from a valid submit until a reply or failure is handled. While true, every input and
     * the submit button are disabled.
     */
    private boolean sending;

    /**
     * The keys must match those read back in onCreate.
     */
    public static SosFormFragment newInstance(final String type, SosAvailabilityCheck availabilityResponse) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_type", type);
        bundle.putSerializable("availability_response", availabilityResponse);

        SosFormFragment fragment = new SosFormFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bundleType = getArguments().getString("bundle_type");
        availabilityResponse = (SosAvailabilityCheck) getArguments().getSerializable("availability_response");
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sos_form, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = view.findViewById(R.id.actionbar_btn_back);
        iconView = (ImageView) view.findViewById(R.id.sos_actionbar_icon);
        titleView = (TextView) view.findViewById(R.id.actionbar_title);

        highwaySpinner = (Spinner) view.findViewById(R.id.sos_form_spinner_highway);
        directionSpinner = (Spinner) view.findViewById(R.id.sos_form_spinner_direction);

        kmInput = (EditText) view.findViewById(R.id.sos_form_input_km);
        plateInput = (EditText) view.findViewById(R.id.sos_form_input_plate_number);
        phoneInput = (EditText) view.findViewById(R.id.sos_form_input_phone_number);
        ipoacusicoCheck = (CheckBox) view.findViewById(R.id.check_ipoacusico);
        ipoacusicoHelp = view.findViewById(R.id.help_ipoacusico);

        submitButton = (Button) view.findViewById(R.id.sos_btn_form_submit);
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

        helper = new ConnectionManager(getActivity());
        helper.setConfig(new KeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isKeyboardVisible) {

                if (isKeyboardVisible) {
                    iconView.setVisibility(View.GONE);
                } else {
                    iconView.setVisibility(View.VISIBLE);
                }

            }
        });

        // Highways must be set up before the submit state is computed below, since isFormValid
        // needs highwayAdapter.
        setupHighways();

        String formTitle = "";

        // A null bundleType makes this switch throw NullPointerException. Any value other than "M"
        // or "S" leaves the layout's icon and an empty title part.
        switch (bundleType) {
            case "M":
                iconView.setImageResource(R.drawable.sos_meccanico);
                formTitle = getString(R.string.sos_form_title_part_meccanico);
                break;

            case "S":
                iconView.setImageResource(R.drawable.sos_sanitario);
                formTitle = getString(R.string.sos_form_title_part_sanitario);
                // For sanitary requests a warning dialog opens at once, but only when the response
                // carries a sanitary message.
                showSanitarioWarning();
                break;
        }

        titleView.setText(getString(R.string.sos_form_title, formTitle));

        ipoacusicoHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleOneButtonDialogFragment.newInstance(null,
                        getString(R.string.sos_ipoacusico_help_content),
                        getString(it.obtazo.R.string.close),
                        null)
                        .show(getActivity().getSupportFragmentManager(), SimpleOneButtonDialogFragment.TAG);
            }
        });

        // The form starts unlocked. With empty fields the first updateSubmitButton call shows the
        // disabled style.
        sending = false;
        setFormEnabled();
        updateSubmitButton();

        // Each field gets its own watcher, so any edit restyles the submit button.
        kmInput.addTextChangedListener(createTextWatcher());
        plateInput.addTextChangedListener(createTextWatcher());
        phoneInput.addTextChangedListener(createTextWatcher());

        // Taps on an incomplete form still reach submit(), which rechecks validity and does
        // nothing. Only sending actually disables the button.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

    }

    private void showSanitarioWarning() {
        if (!TextUtils.isEmpty(availabilityResponse.getResultMessageSanitario())) {
            SimpleOneButtonDialogFragment.newInstance(null, availabilityResponse.getResultMessageSanitario(), getString(it.obtazo.R.string.close), null).show(getActivity().getSupportFragmentManager(), SimpleOneButtonDialogFragment.TAG);
        }
    }

    private void submit() {

        if (isFormValid()) {

            // The inputs and button are locked before the request starts, so a second submit
            // cannot begin while one is in flight.
            sending = true;
            setFormEnabled();
            updateSubmitButton();

            final HighwayDataItem highway = selectedHighway();
            final HighwayDirection direction = selectedDirection();

            // Numeric highway and direction codes are sent as strings built by concatenation. The
            // kilometre is sent as parseKm() returns it (-1 when unparsable), along with the
            // opposite of the checkbox state.
            NetworkRequester.getInstance().sendDeviceReport(Logger.getDeviceId(getContext()),
                    highway.getId(),
                    highway.getDescription(),
                    highway.getCStr(),
                    highway.getCRam(),
                    "" + highway.getCRoaLcd(),
                    direction.getCVerPer(),
                    direction.getDescription(),
                    parseKm(),
                    "" + direction.getCDir(),
                    !ipoacusicoCheck.isChecked(),
                    bundleType,
                    plateText(),
                    phoneText(), new DeviceReportTask.DeviceReportListener() {
                        @Override
                        public void onPerformed(SosServiceResponse data) {
                            // The response is stored before handleResponse runs, whatever its
                            // return code and whether or not this fragment is still attached.
                            LorraVioApplication.getInstance().getServiceManager().getServiceBeanDao().insert(data);
                            handleResponse(data);
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            // Only an attached fragment clears sending and posts the error dialog
                            // through the inherited mHandler.
                            if (isAdded()) {
                                sending = false;

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSendError();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailed(int messageId) {
                            // Handled the same way as the Throwable failure.
                            if (isAdded()) {
                                sending = false;

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSendError();
                                    }
                                });
                            }
                        }

                        private void handleResponse(SosServiceResponse response) {
                            // sending is cleared in the callback itself. The form refresh and the
                            // navigation are posted through mHandler and run only if the fragment
                            // is still added.
                            sending = false;

                            final SosServiceResponse finalResponse = response;

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (isAdded()) {
                                        setFormEnabled();
                                        updateSubmitButton();

                                        // A non-zero code, for example 1, shows the server's
                                        // return message and keeps the user on the form. Code 0
                                        // switches to the recap with the type and the response.
                                        if (finalResponse.getReturnCode() != 0) {
                                            showMessage(finalResponse.getReturnMessage());
                                        } else {
                                            mBridge.switchToSection(SosRecapFragment.TAG, bundleType, finalResponse);
                                        }
                                    }

                                }
                            });


                        }

                    });
        }

    }

    /**
     * Unlocks the form, then picks the text by connectivity. If the device is connected, the
     * service error is shown, and otherwise the generic connection error.
     */
    private void showSendError() {
        setFormEnabled();
        updateSubmitButton();

        showMessage(NetworkUtils.isConnected(getActivity()) ? getString(R.string.sos_send_service_error_content) : getString(R.string.generic_error_connection));
    }

    /**
     * With no road list, no adapter is made, so selectedHighway() stays null and the form can
     * never become valid. When local roads are loaded, a placeholder item with only a description
     * is inserted at position 0.
     */
    private void setupHighways() {
        if (availabilityResponse.getRoadDataItemList() != null) {

            List<HighwayDataItem> highways = ListUtils.copy(availabilityResponse.getRoadDataItemList());

            if (availabilityResponse.isLocalRoadLoaded()) {
                HighwayDataItem emptyItem = new HighwayDataItem();
                emptyItem.setDescription(getString(R.string.sos_highway_spinner_default_label));
                highways.add(0, emptyItem);
            }

            highwayAdapter = new SosItemAdapter(getActivity(), highways);
            highwaySpinner.setAdapter(highwayAdapter);

            // Every selection, including the one the spinner reports once its adapter is in place,
            // rebuilds the direction list and resets the kilometre field.
            highwaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    HighwayDataItem highway = highwayAdapter.getItemAt(position);

                    setupDirections(highway.getDirList());
                    fillKm(highway);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * A null list becomes an empty one. The adapter is replaced on every highway change, so any
     * earlier direction choice is dropped.
     */
    private void setupDirections(List<HighwayDirection> directions) {
        if (directions == null) {
            directions = new ArrayList<>();
        }

        directionAdapter = new SosSpinnerAdapter(getActivity(), directions);
        directionSpinner.setAdapter(directionAdapter);
    }

    private void fillKm(final HighwayDataItem highway) {

        // A positive kilometre pre-fills the field, while zero or below clears it so the user must
        // type one. Either way the text watcher fires and restyles the button.
        if (highway.getKm() > 0) {
            kmInput.setText("" + highway.getKm());
        } else {
            kmInput.setText("");
        }

    }

    /**
     * Only the background and label change here; enablement belongs to setFormEnabled. An invalid
     * form is checked before sending, so any empty field shows the disabled style.
     */
    private void updateSubmitButton() {
        if (!isFormValid()) {
            submitButton.setBackgroundResource(R.drawable.shape_sos_btn_disabled);
            submitButton.setText(R.string.sos_form_submit_label);
        } else if (sending) {
            submitButton.setBackgroundResource(R.drawable.shape_sos_btn_sending);
            submitButton.setText(R.string.sos_form_submit_label_sending);
        } else {
            submitButton.setBackgroundResource(R.drawable.shape_sos_btn_normal);
            submitButton.setText(R.string.sos_form_submit_label);
        }
    }

    /**
     * All inputs, the checkbox and the submit button follow !sending together.
     */
    private void setFormEnabled() {
        boolean enabled = !sending;

        highwaySpinner.setEnabled(enabled);
        directionSpinner.setEnabled(enabled);
        kmInput.setEnabled(enabled);
        plateInput.setEnabled(enabled);
        phoneInput.setEnabled(enabled);
        ipoacusicoCheck.setEnabled(enabled);
        submitButton.setEnabled(enabled);
    }

    /**
     * Only emptiness is checked here. "12,5" passes, and parseKm() reads it as 12.5.
     */
    private boolean isFormValid() {
        return selectedHighway() != null
                && selectedDirection() != null
                && !TextUtils.isEmpty(kmInput.getText())
                && !TextUtils.isEmpty(plateInput.getText())
                && !TextUtils.isEmpty(phoneInput.getText());
    }

    /**
     * Returns null until a highway selection has made setupDirections build the adapter.
     */
    private HighwayDirection selectedDirection() {
        return directionAdapter != null ? directionAdapter.getItem(directionSpinner.getSelectedItemPosition()) : null;
    }

    /**
     * When local roads are loaded, position 0 is the placeholder and counts as no selection. With
     * [placeholder, A, B], position 0 gives null and position 2 gives B. Without local roads,
     * every position is a real highway.
     */
    private HighwayDataItem selectedHighway() {
        return highwayAdapter != null && (!availabilityResponse.isLocalRoadLoaded() || highwaySpinner.getSelectedItemPosition() > 0) ? highwayAdapter.getItemAt(highwaySpinner.getSelectedItemPosition()) : null;
    }

    private float parseKm() {
        float km = -1;
        try {
            // A decimal comma is read as a point, so "12,5" parses like "12.5". Empty text throws.
            km = Float.parseFloat(kmInput.getText().toString().replace(',', '.'));
        } catch (Exception e) {
            // unparsable input is sent as -1
        }

        return km;
    }

    /**
     * Plate and phone are sent exactly as typed, with no trimming.
     */
    private String plateText() {
        return plateInput.getText().toString();
    }

    private String phoneText() {
        return phoneInput.getText().toString();
    }

    /**
     * Creates a fresh watcher per field, and each text change only restyles the submit button.
     */
    private TextWatcher createTextWatcher() {
        return new StringTextWatcher() {
            @Override
            public void onTextUpdated(String text) {
                updateSubmitButton();
            }
        };
    }

    /**
     * Shows a one-button dialog with no title, the shared close label and the common dialog tag.
     */
    private void showMessage(String message) {
        SimpleOneButtonDialogFragment.newInstance(null, message, getString(it.obtazo.R.string.close), null).show(getActivity().getSupportFragmentManager(), SimpleOneButtonDialogFragment.TAG);
    }

}
