/*
 * Stand-in for the Facebook Android SDK's ShareLinkContent (com.facebook.share.model,
 * facebook-share): a link with its title and description, built by ShareLinkContent.Builder.
 */
package com.facebook.share.model;

public final class ShareLinkContent extends ShareContent {

    private final String contentTitle;
    private final String contentDescription;

    private ShareLinkContent(Builder builder) {
        super(builder);
        this.contentTitle = builder.contentTitle;
        this.contentDescription = builder.contentDescription;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public static final class Builder extends ShareContent.Builder<ShareLinkContent, Builder> {
        private String contentTitle;
        private String contentDescription;

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        @Override
        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
