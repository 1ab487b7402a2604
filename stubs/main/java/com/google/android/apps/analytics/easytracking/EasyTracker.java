package com.google.android.apps.analytics.easytracking;

/**
 * Stand-in for the Google Analytics EasyTracker, whose library no package registry serves. It is
 * a plain stand-in compiled with the main code: page views are accepted and nothing is sent.
 */
public class EasyTracker {
    private static final EasyTracker instance = new EasyTracker();

    public static EasyTracker getTracker() {
        return instance;
    }

    public void trackPageView(String page) {
    }
}
