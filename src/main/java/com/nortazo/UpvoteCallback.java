/*
 * Handles the server's reply to an upvote request for a post shown in a ScholarshipFragment. A
 * successful reply with flag 1 shows a toast and writes the post's upvote count to the local
 * database. Flag 0 reports a repeat vote, and any other flag asks the user to retry. HTTP errors
 * and failures are only logged.
 */
package com.nortazo;

import android.util.Log;
import android.widget.Toast;

import com.nortazo.api.FlagResponse;
import com.nortazo.database.AppDatabase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UpvoteCallback implements Callback<FlagResponse> {

    /**
     * Must be set before a reply arrives, because the post is looked up through this fragment's
     * posts list at selectedPosition.
     */
    ScholarshipFragment fragment;

    @Override
    public void onResponse(Call<FlagResponse> call, Response<FlagResponse> response) {

        Log.d(ScholarshipFragment.TAG, "onResponse: " + response.raw());
        if (response.isSuccessful()) {
            FlagResponse fResponse = response.body();
            Log.d(ScholarshipFragment.TAG, "onResponse: flag" + fResponse.getFlag());
            if (fResponse.getFlag() == 1) {
                Toast.makeText(fragment.getActivity(), "This post has been upvoted", Toast.LENGTH_LONG).show();
                AppDatabase.getInstance().openDatabase();
                // Stores the count already held by the in-memory post; this code does not
                // increment it.
                AppDatabase.getInstance().updateUpvoteCount(String.valueOf(fragment.posts.get(fragment.selectedPosition).getPostId()), fragment.posts.get(fragment.selectedPosition).getUpvoteCount());
                AppDatabase.getInstance().closeDatabase();
            } else if (fResponse.getFlag() == 0) {
                Toast.makeText(fragment.getActivity(), "You already upvoted this post.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(fragment.getActivity(), "Failed. Please try again.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.w(ScholarshipFragment.TAG, "onResponse: unsuccessful :" + response.code() + " " + response.message());
        }
    }

    @Override
    public void onFailure(Call<FlagResponse> call, Throwable t) {
        Log.d(ScholarshipFragment.TAG, "onFailure: " + t.getMessage());
    }
}
