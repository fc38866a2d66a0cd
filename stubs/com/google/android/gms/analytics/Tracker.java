/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Play services analytics).
 * It is a stand-in because no package registry reachable from this build serves that library.
 * It has only the members the app calls (util/CommonMethods setAnalyticsScreenName,
 * sendAnalyticsEvent, sendAnalyticsDimension): it keeps the screen name and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    /** The screen name set last; hits would be reported against it. */
    private String screenName;

    /**
     * Remembers the screen name for the hits that follow.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Accepts a hit built by HitBuilders and drops it: nothing leaves the phone.
     */
    public void send(Map<String, String> params) {
    }
}
