package it.openreply.qmaplibrary.net.task;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.TravelTimeBean;
import it.openreply.qmaplibrary.net.task.abstracts.GetRestTask;

public class GetTravelTimeTask extends GetRestTask<TravelTimeBean> {

    /**
     * The listener GetTravelTimeListener.
     */
    public static abstract class GetTravelTimeListener extends NetworkListener<TravelTimeBean> {

    }

    /**
     * The id is inserted into the Constants.URL_TRAVEL_TIME template with String.format, so the
     * template decides where it appears in the request URL.
     */
    public GetTravelTimeTask(String id, GetTravelTimeListener listener) {
        super(String.format(Constants.URL_TRAVEL_TIME, id), TravelTimeBean.class, listener);
    }

    @Override
    protected void contentRetrieved(TravelTimeBean response) {
        mListener.onPerformed(response);

    }

    @Override
    protected void handleException(Throwable e) {
        mListener.onFailed(e);
    }

    /**
     * Service errors reach the listener as the bare response code.
     */
    @Override
    protected void handleServiceError(int responseCode) {
        mListener.onFailed(responseCode);

    }

}
