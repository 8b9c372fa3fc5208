/*
 * Stand-in for the YouTube Android Player API, which no registry serves: on a device its intent
 * hands the video over to the YouTube app; this one names the video for any app that plays it.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    /**
     * The activity and developer key are ignored here.
     */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
    }
}
