/*
 * Fetches the POI configuration from the fixed configuration URL and hands the parsed POIConfig,
 * an error, or a status code to the listener.
 */
package it.openreply.qmaplibrary.net.task;

import com.fasterxml.jackson.databind.JsonNode;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.POIConfig;
import it.openreply.qmaplibrary.net.task.abstracts.GetRestTask;
import it.openreply.qmaplibrary.utils.Utils;

public class GetPOIConfigTask extends GetRestTask<POIConfig> {
    public GetPOIConfigTask(GetPOIConfigTaskListener listener) {
        super(Constants.URL_POI_CONFIG, POIConfig.class, listener);
    }

    /**
     * The three outcome overrides pass the result to onPerformed and errors or status codes to
     * onFailed.
     */
    @Override
    protected void contentRetrieved(POIConfig result) {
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

    /**
     * Logs the whole JSON tree for debugging, then leaves the verdict to the base class unchanged.
     */
    @Override
    public boolean isResponseOk(JsonNode tree) {
        Utils.d("POIConfig", String.format("response: %s", tree));
        return super.isResponseOk(tree);
    }

    public static abstract class GetPOIConfigTaskListener extends NetworkListener<POIConfig> {
    }
}
