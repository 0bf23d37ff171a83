/*
 * Shows a list of videos fetched from the server and plays a tapped one in the YouTube standalone
 * player. onCreateView sets up the list and calls loadVideos only when the network is available.
 * loadVideos requests the "video" entries and keeps a progress dialog up until a response or
 * failure arrives. A non-empty result is bound through VideoListAdapter wrapped in a slide-in
 * animation adapter, and an empty one shows a "No videos available" message. Each row derives its
 * thumbnail and its player video id from the entry's URL via extractYoutubeId, and
 * onActivityResult reports when the player fails to start.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.wasabeef.recyclerview.adapters.SlideInRightAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInRightAnimator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortazo.api.ApiService;
import com.nortazo.api.StudyZoneData;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.helper.AppHelper;
import com.nortazo.helper.RetrofitFactory;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.net.MalformedURLException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoFragment extends Fragment {
    private static final String TAG = VideoFragment.class.getSimpleName();
    /**
     * Both are assigned in onCreateView and used again in the network callback, which shows the
     * adapter or swaps in the empty-result message.
     */
    RecyclerView recyclerView;
    TextView noRecordView;

    public static VideoFragment newInstance() {
        VideoFragment fragment = new VideoFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_list, container, false);
        RelativeLayout includeSearchBar = (RelativeLayout) view.findViewById(R.id.include1);
        // The shared recycler_list layout includes a search bar that this screen hides.
        includeSearchBar.setVisibility(View.GONE);
        noRecordView = (TextView) view.findViewById(R.id.norecord);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        View relRecyclerView = view.findViewById(R.id.rlRecyclerView);
        AppHelper.setBackgroundColor(getActivity(),relRecyclerView,R.color.post_bg);

        // With no network nothing is requested, and the list stays empty with no message or toast
        // shown.
        if (AppHelper.isNetworkAvailable(getActivity())) {
            loadVideos();
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void loadVideos() {
        Log.d(TAG, "getVideo: ");

        // progress dialog: loading / please wait, indeterminate
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.loading)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        // Requests entries of type "video" from the home base URL; enqueue runs the call
        // asynchronously and delivers onResponse or onFailure on the main thread, so those
        // callbacks can touch views directly.
        ApiService apiService = RetrofitFactory.createRetrofit(BaseUrl.BASEURL_HOME.getUrl()).create(ApiService.class);
        final Call<List<StudyZoneData>> call = apiService.listAppData("YOUR_APP_KEY", "video");
        call.enqueue(new Callback<List<StudyZoneData>>() {
            @Override
            public void onResponse(Call<List<StudyZoneData>> call, Response<List<StudyZoneData>> response) {
                // Non-2xx HTTP statuses go to the else branch, which logs the code and message and
                // shows the generic error toast.
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: success");
                    Log.d(TAG, "onResponse: " + response.body().toString());
                    // On success the body is the parsed list; zero entries hide the RecyclerView
                    // and show the no-record text in its place.
                    if (response.body().size() > 0) {
                        VideoListAdapter videoListAdapter = new VideoListAdapter(response.body(), getActivity());
                        recyclerView.setItemAnimator(new SlideInRightAnimator());
                        SlideInRightAnimationAdapter animationAdapter = new SlideInRightAnimationAdapter(videoListAdapter);
                        recyclerView.setAdapter(animationAdapter);
                    } else {
                        noRecordView.setVisibility(View.VISIBLE);
                        noRecordView.setText("No videos available");
                        recyclerView.setVisibility(View.GONE);
                    }
                    // getActivity() is null once the fragment has been detached; the unconditional
                    // dismissal after this if/else also closes the dialog in that case, so
                    // onResponse closes it on every path.
                    if (getActivity() != null) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    }
                } else {
                    Log.w(TAG, "onResponse: unsuccessful " + response.code() + " " + response.message());
                    if (getActivity() != null) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(getActivity(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<List<StudyZoneData>> call, Throwable t) {
                // Transport errors and parse failures arrive here; the dialog is dismissed and a
                // toast shown only while the fragment is still attached to an activity.
                Log.w(TAG, "onFailure: " + t.getMessage());
                if (getActivity() != null) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    public String extractYoutubeId(String url) throws MalformedURLException {
        Log.d(TAG, "extractYoutubeId :" + url);
        String id = "";
        String[] videoIdData = url.split(".be/");
        if (videoIdData.length > 1) {
            id = videoIdData[1].split("[?&]")[0];
        } else {
            videoIdData = url.split("[?&]");
            for (String queryParameter : videoIdData) {
                String split[] = queryParameter.split("=");
                if (split[0].equals("v")) {
                    id = split[1];
                }
            }
        }
        return id;
    }


    private class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {
        List<StudyZoneData> videos;
        /**
         * Used only for the toasts in row click handlers; the thumbnail fallback icon and the
         * player use the enclosing fragment's getActivity().
         */
        private Context context;

        VideoListAdapter(List<StudyZoneData> videos, Context context) {
            this.videos = videos;
            this.context = context;
        }


        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_video, parent, false);
            return new VideoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {
            holder.titleView.setText(videos.get(position).getTitle());
            // Set to an empty string when the subtitle is missing so that a recycled holder does
            // not keep the previous row's text.
            if (videos.get(position).getSubTitle() != null && !videos.get(position).getSubTitle().isEmpty()) {
                holder.descriptionView.setText(videos.get(position).getSubTitle());
            } else {
                holder.descriptionView.setText("");
            }
            try {
                String thumbnailURL = "http://img.youtube.com/vi/" + extractYoutubeId(videos.get(position).getUrl()) + "/0.jpg";

                ImageLoader.getInstance().displayImage(thumbnailURL, holder.thumbnailView);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                    AppHelper.setIconBackground(getActivity(),holder.thumbnailView,android.R.drawable.ic_media_play);
            }
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Reads the entry at the position captured when this row was bound and
                        // extracts the id again at tap time.
                        String youtubeVideoId = extractYoutubeId(videos.get(position).getUrl());
                        if (youtubeVideoId != null && !youtubeVideoId.isEmpty()) {
                            // Builds an intent for the standalone player that starts at 0 ms, with
                            // autoplay and lightbox mode both off.
                            Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), "YOUR_YOUTUBE_API_KEY",
                                    youtubeVideoId, 0, false, false);
                            if (intent != null) {
                                // Started only when some installed activity can resolve the
                                // intent; request code 1 brings the player's outcome back to
                                // onActivityResult.
                                if (canHandleIntent(intent)) {
                                    startActivityForResult(intent, 1);
                                } else {
                                    // Could not resolve the intent - must need to install or update the YouTube API service.
                                    YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(getActivity(), 2)
                                            .show();
                                }
                            }
                        } else {
                            // An empty id means the URL matched neither of the shapes
                            // extractYoutubeId recognises.
                            Toast.makeText(context, "This video is not supported", Toast.LENGTH_SHORT).show();
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "This video is not available", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // The count is the size of the list from the response; the list is never empty here,
            // because an empty response never creates this adapter.
            return videos.size();
        }


        class VideoViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            TextView titleView, descriptionView;
            ImageView thumbnailView;

            public VideoViewHolder(View itemView) {
                super(itemView);
                cardView = (CardView) itemView.findViewById(R.id.cvPdfView);
                titleView = (TextView) itemView.findViewById(R.id.tvTitle);
                descriptionView = (TextView) itemView.findViewById(R.id.tvDescription);
                thumbnailView = (ImageView) itemView.findViewById(R.id.ivVideoThumbnail);
            }
        }

    }

    /**
     * True when the package manager reports at least one activity on the device that can handle
     * the intent.
     */
    private boolean canHandleIntent(Intent intent) {
        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> resolved =
                packageManager.queryIntentActivities(intent, 0);
        return (resolved != null && !resolved.isEmpty());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK asks the player library for its initialization result;
        // recoverable errors get the library's own error dialog, and others a plain toast.
        if (resultCode != Activity.RESULT_OK) {
            YouTubeInitializationResult youtubeInitializationResult = YouTubeStandalonePlayer.getReturnedInitializationResult(data);

            if (youtubeInitializationResult.isUserRecoverableError()) {
                youtubeInitializationResult.getErrorDialog(getActivity(), 0)
                        .show();
            } else {
                Toast.makeText(getActivity(), "Error in opening video", Toast.LENGTH_LONG).show();
            }
        }
    }
}
