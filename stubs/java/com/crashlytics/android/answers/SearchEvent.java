/*
 * Stand-in for Crashlytics Answers' SearchEvent (not served by any registry reachable here).
 */
package com.crashlytics.android.answers;

public class SearchEvent {

    private String query;

    public SearchEvent putQuery(String query) {
        this.query = query;
        return this;
    }
}
