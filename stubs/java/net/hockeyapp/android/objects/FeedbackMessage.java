/*
 * Stand-in for the HockeyApp SDK's FeedbackMessage (net.hockeyapp.android.objects): one message of
 * a feedback thread: text, creation time (ISO text), author name and attachments.
 */
package net.hockeyapp.android.objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeedbackMessage implements Serializable {

    private String text;
    private String createdAt;
    private String name;
    private List<FeedbackAttachment> feedbackAttachments = new ArrayList<FeedbackAttachment>();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<FeedbackAttachment> getFeedbackAttachments() {
        return feedbackAttachments;
    }

    public void setFeedbackAttachments(List<FeedbackAttachment> feedbackAttachments) {
        this.feedbackAttachments = feedbackAttachments;
    }
}
