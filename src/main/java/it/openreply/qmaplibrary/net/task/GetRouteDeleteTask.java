/*
 * Deletes a route by formatting its id into the delete URL and issuing a GET; the parsed
 * RouteResponse, an error, or a status code goes to the listener.
 */
package it.openreply.qmaplibrary.net.task;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.RouteResponse;
import it.openreply.qmaplibrary.net.task.abstracts.GetRestTask;

public class GetRouteDeleteTask extends GetRestTask<RouteResponse> {

    public GetRouteDeleteTask(GetRouteDeleteListener listener, String routeId) {
        super(getEndpoint(routeId), RouteResponse.class, listener);
    }

    /**
     * Static because the URL must exist before the super constructor runs, and only static calls
     * may appear in that argument list.
     */
    private static String getEndpoint(String routeId) {
        return String.format(Constants.URL_ROUTE_DELETE, routeId);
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

    public static abstract class GetRouteDeleteListener extends NetworkListener<RouteResponse> {
    }
}
