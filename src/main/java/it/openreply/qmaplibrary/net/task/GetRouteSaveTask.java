/*
 * Saves a route by formatting its id into the save URL and issuing a GET, reporting the
 * RouteResponse, an error, or a status code to the listener.
 */
package it.openreply.qmaplibrary.net.task;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.RouteResponse;
import it.openreply.qmaplibrary.net.task.abstracts.GetRestTask;

public class GetRouteSaveTask extends GetRestTask<RouteResponse> {

    public GetRouteSaveTask(GetRouteSaveListener listener, String routeId, boolean overwrite) {
        // overwrite is passed to the GetRestTask constructor unchanged; the URL is built
        // statically because it is needed before super runs.
        super(getEndpoint(routeId), RouteResponse.class, listener, overwrite);
    }

    private static String getEndpoint(String routeId) {
        return String.format(Constants.URL_ROUTE_SAVE, routeId);
    }

    @Override
    protected void contentRetrieved(RouteResponse result) {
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

    public static abstract class GetRouteSaveListener extends NetworkListener<RouteResponse> {
    }
}
