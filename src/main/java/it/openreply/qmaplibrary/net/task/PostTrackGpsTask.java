package it.openreply.qmaplibrary.net.task;

import android.util.Pair;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;
import it.openreply.qmaplibrary.utils.Utils;

import java.util.ArrayList;

public class PostTrackGpsTask extends PostRestTask<Void> {

    /**
     * Concrete with empty callbacks, so callers can override just the ones they need.
     */
    public static class PostTrackGpsListener extends NetworkListener<Void>{

        @Override
        public void onPerformed(Void object) {

        }

        @Override
        public void onFailed(Throwable e) {

        }

        @Override
        public void onFailed(int responseCode) {

        }
    }

    public PostTrackGpsTask(String gpxData, PostTrackGpsListener listener)
    {
        // The superclass receives a fresh no-op listener, and the caller's listener replaces it
        // right after, so the callbacks below reach the caller's instance.
        super(Constants.URL_TRACK_GPS, Void.class, getPostParameters(gpxData), new PostTrackGpsListener());
        this.mListener = listener;
    }

    @Override
    protected String getContentType()
    {
        return "application/x-www-form-urlencoded";
    }

    /**
     * gpxdata is always added, even when null or empty.
     */
    public static ArrayList<Pair<String, String>> getPostParameters(String gpxData)
    {
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("gpxdata", gpxData));
        return params;
    }

    @Override
    protected void contentRetrieved(Void response) {
        mListener.onPerformed(null);

    }

    @Override
    protected void handleException(Throwable e) {
        Utils.d("gpx tracking", ""+e.getMessage());
        mListener.onFailed(e);
    }

    @Override
    protected void handleServiceError(int responseCode) {
        mListener.onFailed(responseCode);
        Utils.d("gpx tracking", ""+responseCode);

    }


}
