package it.lorravio.ui.poi.card.renderer;

import android.support.v4.app.FragmentActivity;

import it.lorravio.fragment.dialog.ServiceAreaDialogFragment;
import it.lorravio.ui.poi.card.PoiCardController.CardParams;
import it.openreply.qmaplibrary.net.model.ServiceAreaBean;
import it.openreply.qmaplibrary.service.QMapService;
import it.openreply.qmaplibrary.utils.QMapUtils;

/**
 * Card for a service area: details show its brands, services and prices, with the distance from
 * the last known position (-1 when there is none yet).
 */
public class ServiceAreaPoiCardRenderer extends DetailPoiCardRenderer {

    @Override
    protected void openDetail(FragmentActivity activity, CardParams params) {
        ServiceAreaBean area = (ServiceAreaBean) params.getPoi();
        float distance = QMapService.getLastPosition() == null ? -1
                : QMapUtils.distancePOI2point(area, QMapService.getLastPosition());
        ServiceAreaDialogFragment.newInstance(area, null, distance)
                .show(activity.getSupportFragmentManager(), ServiceAreaDialogFragment.TAG);
    }

}
