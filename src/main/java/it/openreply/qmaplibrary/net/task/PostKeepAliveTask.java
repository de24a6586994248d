package it.openreply.qmaplibrary.net.task;

import android.util.Pair;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.KeepAliveBean;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;
import it.openreply.qmaplibrary.parser.KeepAliveJSONParser;

import java.util.ArrayList;
import java.util.List;

public class PostKeepAliveTask extends PostRestTask<KeepAliveBean> {

    /**
     * Each constant's value is the literal sent as the "type" form field.
     */
    public enum TYPE {

        EVENT("event"), ALERT("alert"), AUTOVELOX_FISSO("autovelox_fisso"), TUTOR("tutor"), ALL("all");

        private String value;

        private TYPE(String value)
        {
            this.value = value;
        }

        public String get() {
            return value;
        }
    }

    public static abstract class PostKeepAliveListener extends NetworkListener<KeepAliveBean>{

    }

    /**
     * Without gpxdata the request carries only the type and path_id fields.
     */
    public PostKeepAliveTask(String pathId, TYPE type, PostKeepAliveListener listener) {
        super(Constants.URL_KEEPALIVE, new KeepAliveJSONParser(), getPostParemeters(type, pathId, null), listener);
    }

    public PostKeepAliveTask(String pathId, TYPE type, String gpxdata, PostKeepAliveListener listener)
    {
        super(Constants.URL_KEEPALIVE, new KeepAliveJSONParser(), getPostParemeters(type, pathId, gpxdata), listener);
    }

    /**
     * Form encoding matches the name/value pairs built by getPostParemeters.
     */
    @Override
    protected String getContentType()
    {
        return "application/x-www-form-urlencoded";
    }

    /**
     * Fields are added in the order type, path_id, gpxdata. gpxdata is left out when null or
     * empty, so "" sends just two fields. type must be non-null.
     */
    public static List<Pair<String, String>> getPostParemeters(TYPE type, String pathId, String gpxData)
    {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("type", type.get()));
        params.add(new Pair<>("path_id", pathId));

        if (gpxData != null && !gpxData.isEmpty())
            params.add(new Pair<>("gpxdata", gpxData));

        return params;
    }

    @Override
    protected void contentRetrieved(KeepAliveBean response) {
        if (mListener != null)
            mListener.onPerformed(response);

    }

    @Override
    protected void handleException(Throwable e) {
        mListener.onFailed(e);

    }

    @Override
    protected void handleServiceError(int responseCode) {
        mListener.onFailed(responseCode);

    }
}
