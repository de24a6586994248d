package it.openreply.qmaplibrary.net.task;

import com.fasterxml.jackson.core.type.TypeReference;

import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.BluPointDetail;
import it.openreply.qmaplibrary.net.model.PuntoBlu;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;

import java.util.List;

public class PostBluPointDetailTask extends PostRestTask<List<BluPointDetail>> {

    /**
     * The listener PostBluPointDetailListener.
     */
    public static abstract class PostBluPointDetailListener extends NetworkListener<List<BluPointDetail>> { }

    /**
     * body must be non-null, since its info URL is read here and becomes the request URL.
     */
    public PostBluPointDetailTask(PuntoBlu body, PostBluPointDetailListener listener)
    {
        // The anonymous TypeReference subclass keeps the List<BluPointDetail> element type at
        // runtime for Jackson, which a plain class literal cannot express.
        super(body.getInfoUrl(), new TypeReference<List<BluPointDetail>>() {
        }, null, listener);
    }

    @Override
    protected void contentRetrieved(List<BluPointDetail> response) {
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
