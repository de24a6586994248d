package it.lorravio.ui.poi.card.renderer;

import android.support.v4.app.FragmentActivity;

import it.lorravio.fragment.dialog.WebcamDetailDialogFragment;
import it.lorravio.ui.poi.card.PoiCardController.CardParams;
import it.openreply.qmaplibrary.net.model.Webcam;

/**
 * Card for a webcam ("telecamere"): details open the webcam's images or video.
 */
public class CameraPoiCardRenderer extends DetailPoiCardRenderer {

    @Override
    protected void openDetail(FragmentActivity activity, CardParams params) {
        WebcamDetailDialogFragment.newInstance((Webcam) params.getPoi(), true, false)
                .show(activity.getSupportFragmentManager(), WebcamDetailDialogFragment.TAG);
    }

}
