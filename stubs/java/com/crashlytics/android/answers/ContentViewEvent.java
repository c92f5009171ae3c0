/*
 * Stand-in for Crashlytics Answers' ContentViewEvent (not served by any registry reachable here).
 */
package com.crashlytics.android.answers;

public class ContentViewEvent {

    private String contentType;
    private String contentId;
    private String contentName;

    public ContentViewEvent putContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public ContentViewEvent putContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }
}
