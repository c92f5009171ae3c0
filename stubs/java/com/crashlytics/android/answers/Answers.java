/*
 * Stand-in for Crashlytics Answers (Fabric's analytics, not served by any registry reachable here).
 * Events are accepted and dropped.
 */
package com.crashlytics.android.answers;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
    }

    public void logSearch(SearchEvent event) {
    }
}
