/*
 * Stand-in for the HockeyApp SDK's FeedbackAttachment (net.hockeyapp.android.objects): a file
 * attached to a feedback message, with its name and the URL it is kept under.
 */
package net.hockeyapp.android.objects;

import java.io.Serializable;

public class FeedbackAttachment implements Serializable {

    private String filename;
    private String url;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
