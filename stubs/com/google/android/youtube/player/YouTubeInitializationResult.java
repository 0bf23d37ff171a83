// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: the outcomes of
// starting the player; the service ones can be fixed by the user by installing or updating the
// YouTube app, which getErrorDialog offers.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public enum YouTubeInitializationResult {
    SUCCESS,
    INTERNAL_ERROR,
    UNKNOWN_ERROR,
    SERVICE_MISSING,
    SERVICE_VERSION_UPDATE_REQUIRED,
    SERVICE_DISABLED,
    SERVICE_INVALID,
    ERROR_CONNECTING_TO_SERVICE,
    CLIENT_LIBRARY_UPDATE_REQUIRED,
    NETWORK_ERROR,
    DEVELOPER_KEY_INVALID,
    INVALID_APPLICATION_SIGNATURE;

    public boolean isUserRecoverableError() {
        switch (this) {
            case SERVICE_MISSING:
            case SERVICE_VERSION_UPDATE_REQUIRED:
            case SERVICE_DISABLED:
            case SERVICE_INVALID:
                return true;
            default:
                return false;
        }
    }

    /** A dialog that explains the problem and offers the YouTube app's store page. */
    public Dialog getErrorDialog(final Activity activity, final int requestCode) {
        String message;
        switch (this) {
            case SERVICE_MISSING:
                message = "This video needs the YouTube app, which is not installed.";
                break;
            case SERVICE_VERSION_UPDATE_REQUIRED:
                message = "This video needs a newer version of the YouTube app.";
                break;
            case SERVICE_DISABLED:
                message = "This video needs the YouTube app, which is disabled.";
                break;
            default:
                message = "The YouTube player could not be started.";
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("YouTube")
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null);
        if (isUserRecoverableError()) {
            builder.setPositiveButton("Get YouTube", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.google.android.youtube"));
                    try {
                        activity.startActivityForResult(intent, requestCode);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=com.google.android.youtube")));
                    }
                }
            });
        }
        return builder.create();
    }
}
