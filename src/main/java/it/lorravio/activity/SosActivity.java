/*
 * Runs the SOS flow: a start fragment, then a form or call fragment, then a recap. Each fragment
 * is built with the SosAvailabilityCheck that start() puts into the intent and onCreate reads
 * back. onCreate shows the start section only on first creation, since the fragment manager
 * restores fragments on recreation. Form and call are pushed on the back stack, while the recap
 * first clears the whole stack and is not added, so back from it leaves the activity.
 */
package it.lorravio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import it.lorravio.activity.base.LorraVioBaseActivity;
import it.lorravio.data.SosAvailabilityCheck;
import it.lorravio.data.SosServiceResponse;
import it.lorravio.fragment.sos.SosCallFragment;
import it.lorravio.fragment.sos.SosFormFragment;
import it.lorravio.fragment.sos.SosFragment;
import it.lorravio.fragment.sos.SosRecapFragment;
import it.lorravio.truck.R;
import it.open.androidlab.fragment.base.BaseFragment;
import it.open.androidlab.util.Logger;

/**
 * SosActivity.
 */
public class SosActivity extends LorraVioBaseActivity {

    // debug information
    public static final String TAG = SosActivity.class.getSimpleName();

    // section event that asks a host screen to run the SOS availability check
    public static final String SOS_EVENT = TAG + ".SOS_EVENT";

    /**
     * The availability check travels as a serializable extra under AVAILABILITY_RESPONSE, and
     * onCreate reads it back before any section is built.
     */
    public static void start(Activity callingActivity, SosAvailabilityCheck availabilityResponse) {
        Intent intent = new Intent(callingActivity, SosActivity.class);
        intent.putExtra("AVAILABILITY_RESPONSE", availabilityResponse);
        callingActivity.startActivity(intent);
    }

    /**
     * il parametro ricevuto in input contenente i response di servizio sul check della disponibilità del sos
     */
    private SosAvailabilityCheck availabilityResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // recupera il parametro ricevuto in input
        availabilityResponse = (SosAvailabilityCheck) getIntent().getSerializableExtra("AVAILABILITY_RESPONSE");
        if (savedInstanceState == null) {
            switchToSection(SosFragment.TAG);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sos;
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
     * Only the recap takes optional extras. The form and recap read extras[0] as the String pan
     * with no length check, so callers must always pass it.
     */
    @Override
    public void switchToSection(String sectionId, Object... extras) {
        BaseFragment fragment = null;
        boolean addToBackStack = false;
        if (SosFragment.TAG.equals(sectionId)) {
            fragment = SosFragment.newInstance(availabilityResponse);
            addToBackStack = false;
        } else if (SosFormFragment.TAG.equals(sectionId)) {
            // parse the extras
            String pan = (String) extras[0];
            fragment = SosFormFragment.newInstance(pan, availabilityResponse);
            addToBackStack = true;
        } else if (SosCallFragment.TAG.equals(sectionId)) {
            // no extras
            fragment = SosCallFragment.newInstance(availabilityResponse);
            addToBackStack = true;
        } else if (SosRecapFragment.TAG.equals(sectionId)) {
            // Popping first makes the recap replace the whole flow; addToBackStack stays false
            // here.
            prepareRecap();
            String pan = (String) extras[0];
            SosServiceResponse postData = null;
            // extras[1] is optional: switchToSection(SosRecapFragment.TAG, pan) builds the recap
            // with null post data.
            if (extras.length > 1) {
                postData = (SosServiceResponse) extras[1];
            }
            fragment = SosRecapFragment.newInstance(pan, availabilityResponse, postData);
        }
        if (fragment == null) {
            Logger.log(TAG, "can't switchToSection if sectionId doesn't match!");
        } else {
            showFragment(fragment, sectionId, addToBackStack);
        }

    }

    /**
     * The recap ends the flow: form and call sections are popped, so back from the recap leaves
     * the activity.
     */
    private void prepareRecap() {
        popWholeBackStack();
    }

}
