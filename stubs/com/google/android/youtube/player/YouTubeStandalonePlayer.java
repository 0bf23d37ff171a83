// Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer: the player service is
// not rebuilt, so the video intent opens the video's web page (ACTION_VIEW on
// https://www.youtube.com/watch?v=ID), which the YouTube app or a browser handles.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    static final String EXTRA_INITIALIZATION_RESULT = "initialization_result";

    private YouTubeStandalonePlayer() {
    }

    /**
     * The key, autoplay and lightbox mode are ignored here; the YouTube API passes them to its
     * player.
     */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        if (videoId == null) {
            throw new NullPointerException("The videoId cannot be null");
        }
        Uri.Builder uri = Uri.parse("https://www.youtube.com/watch").buildUpon()
                .appendQueryParameter("v", videoId);
        if (timeMillis > 0) {
            uri.appendQueryParameter("t", (timeMillis / 1000) + "s");
        }
        return new Intent(Intent.ACTION_VIEW, uri.build());
    }

    /** The outcome the player put in its result intent; UNKNOWN_ERROR when there is none. */
    public static YouTubeInitializationResult getReturnedInitializationResult(Intent data) {
        if (data != null) {
            String name = data.getStringExtra(EXTRA_INITIALIZATION_RESULT);
            if (name != null) {
                try {
                    return YouTubeInitializationResult.valueOf(name);
                } catch (IllegalArgumentException ignored) {
                    // falls through to UNKNOWN_ERROR
                }
            }
        }
        return YouTubeInitializationResult.UNKNOWN_ERROR;
    }
}
