/*
 * Fetches details for one service area as a POST with a form-encoded content type and passes the
 * parsed bean, an error, or a status code to the listener.
 */
package it.openreply.qmaplibrary.net.task;

import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.ServiceAreaDetailResponseBean;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;

public class GetServiceAreaDetailTask extends PostRestTask<ServiceAreaDetailResponseBean> {

    public GetServiceAreaDetailTask(String serviceAreaID, GetServiceAreaDetailListener listener) {
        // serviceAreaID fills the first base-constructor slot, the one GetFuelPriceTask fills with
        // a URL, so the value serves as the request address.
        super(serviceAreaID, ServiceAreaDetailResponseBean.class, null, listener);
    }

    @Override
    protected String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    protected void contentRetrieved(ServiceAreaDetailResponseBean result) {
        this.mListener.onPerformed(result);
    }

    @Override
    protected void handleException(Throwable error) {
        this.mListener.onFailed(error);
    }

    @Override
    protected void handleServiceError(int responseStatusCode) {
        this.mListener.onFailed(responseStatusCode);
    }

    public static abstract class GetServiceAreaDetailListener extends NetworkListener<ServiceAreaDetailResponseBean> {
    }
}
