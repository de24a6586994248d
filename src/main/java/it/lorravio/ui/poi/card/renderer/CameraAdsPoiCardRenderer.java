package it.lorravio.ui.poi.card.renderer;

import android.support.v4.app.FragmentActivity;

import it.lorravio.fragment.dialog.WebcamAdsContainerDialogFragment;
import it.lorravio.ui.poi.card.PoiCardController.CardParams;
import it.openreply.qmaplibrary.net.model.WebcamADSContainer;

/**
 * Card for the webcams of a service area ("telecamere_ads"): details list its cameras.
 */
public class CameraAdsPoiCardRenderer extends DetailPoiCardRenderer {

    @Override
    protected void openDetail(FragmentActivity activity, CardParams params) {
        WebcamAdsContainerDialogFragment.newInstance((WebcamADSContainer) params.getPoi())
                .show(activity.getSupportFragmentManager(), WebcamAdsContainerDialogFragment.TAG);
    }

}
