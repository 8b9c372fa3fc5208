/*
 * Stand-in for the BugSense error-reporting SDK, which no registry serves: events are written to
 * the log instead of being sent to the service.
 */
package com.bugsense.trace;

import android.util.Log;

public class BugSenseHandler {

    public static void sendEvent(String event) {
        Log.i("BugSense", event);
    }
}
