/*
 * Requests fuel prices as a POST and passes the parsed response or a failure to a
 * GetFuelPriceListener. One constructor targets a single given price URL and sends a form-encoded
 * content type; the other joins the ids of several service areas into one query and keeps the base
 * content type.
 */
package it.openreply.qmaplibrary.net.task;

import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.FuelPriceResponseBean;
import it.openreply.qmaplibrary.net.model.ServiceAreaBean;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;

import java.util.List;

public class GetFuelPriceTask extends PostRestTask<FuelPriceResponseBean> {

    /**
     * Set by the constructor that was used and read by getContentType.
     */
    private final boolean mIsMultiple;

    public GetFuelPriceTask(String priceUrl, GetFuelPriceListener listener) {
        // For a single area, its price URL is the endpoint.
        super(priceUrl, FuelPriceResponseBean.class, null, listener);
        mIsMultiple = false;
    }
    
    public GetFuelPriceTask(List<ServiceAreaBean> serviceAreasToLoadFuelPrice, GetFuelPriceListener listener) {
        super(getEndpointForMultipleCall(serviceAreasToLoadFuelPrice), FuelPriceResponseBean.class, null, listener);
        mIsMultiple = true;
    }

    @Override
    protected String getContentType() {
        return mIsMultiple ? super.getContentType() : "application/x-www-form-urlencoded";
    }

    /**
     * Joins each area's auid with commas, so ids 12 and 34 give id=12,34 in the query. The list
     * must not be empty, because get(0) throws on an empty list.
     */
    private static String getEndpointForMultipleCall(List<ServiceAreaBean> serviceAreasToLoadFuelPrice) {
        String serviceAreaIds = serviceAreasToLoadFuelPrice.get(0).getAuid();
        for (int x = 1; x < serviceAreasToLoadFuelPrice.size(); x++) {
            serviceAreaIds = serviceAreaIds + "," + serviceAreasToLoadFuelPrice.get(x).getAuid();
        }
        return String.format("https://www2.traffic-info.example/BWA/stations/getStation?id=%s", serviceAreaIds);
    }

    /**
     * Each of these overrides hands one outcome to the listener: the parsed bean, the thrown
     * error, or the HTTP status code.
     */
    @Override
    protected void contentRetrieved(FuelPriceResponseBean result) {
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

    public static abstract class GetFuelPriceListener extends NetworkListener<FuelPriceResponseBean> {
    }
}
