/*
 * Shows the stored posts of community "445" as a scrolling card list and sends taps on those cards
 * to other screens. onCreateView inflates the layout, initViews binds the views, and initData
 * reads the posts from the local database and attaches the adapter. The shared layout's header and
 * floating button are then hidden. For each row, the inner adapter's bindPost fills the card from
 * the shared posts list, chooses between a post image and a YouTube thumbnail, and wires click
 * handlers for the profile, the about button, the media area and the URL text. posts and
 * selectedPosition are package-visible and are read by UpvoteCallback.
 */
package com.nortazo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortazo.api.Post;
import com.nortazo.careerflite.R;
import com.nortazo.database.AppDatabase;
import com.nortazo.edudiscussion.FullScreenImage;
import com.nortazo.edudiscussion.UniProfileActivity;
import com.nortazo.helper.AppHelper;
import com.nortazo.helper.StringUtils;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.net.MalformedURLException;
import java.util.List;

public class ScholarshipFragment extends Fragment {

    static final String TAG = ScholarshipFragment.class.getSimpleName();

    /**
     * UpvoteCallback uses this index into posts to find the post whose upvote count it writes.
     */
    int selectedPosition = 0;
    /**
     * Loaded once in initData. When the result is null or empty, no adapter is attached, so
     * getItemCount is never asked for the list's size.
     */
    List<Post> posts;
    private View rootView;
    private SharedPreferences prefs;

    private ImageLoader imageLoader;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    private PostAdapter adapter;

    private RecyclerView recyclerView;

    private RelativeLayout headerLayout;
    private FloatingActionButton fab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_post_list, null);

        // initViews must run first, because initData reads recyclerView when it attaches the
        // adapter.
        initViews();
        initData();

        // The post-list layout carries an exam header and a floating button that this screen does
        // not show, so both are removed from the layout.
        headerLayout.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);

        return rootView;
    }

    private void initViews() {

        headerLayout = rootView.findViewById(R.id.examHeader);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        fab = rootView.findViewById(R.id.fab);
    }

    private void initData() {

        imageLoader = ImageLoader.getInstance();
        // One option set is used for post images: cached in memory and on disk, scaled exactly to
        // the view, decoded as RGB_565, with a loading drawable, ic_empty for empty URIs and
        // failures, and a 300 ms fade-in. Profile images are loaded without these options.
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true).considerExifParams(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.loading_image1).showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_empty).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .build();

        prefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);

        // The open and close calls wrap the single read, so the database is open only for this
        // query.
        AppDatabase.getInstance().openDatabase();
        posts = AppDatabase.getInstance().getPostsByCommunities("445");
        AppDatabase.getInstance().closeDatabase();
        if (posts != null && posts.size() > 0) {
            adapter = new PostAdapter();
            recyclerView.setItemAnimator(new SlideInUpAnimator());
            // The post adapter is wrapped in SlideInBottomAnimationAdapter before it is attached.
            recyclerView.setAdapter(new jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter(adapter));
        }
    }

    public String extractYoutubeId(String url) throws MalformedURLException {

        Log.d(TAG, "extractYoutubeId :" + url);

        String id = "";

        String[] ids = url.split(".be/");
        if (ids.length > 1) {
            id = ids[1].split("[?&]")[0];
        } else {
            String[] parts = url.split("[?&]");
            for (String part : parts) {
                String[] pair = part.split("=");
                // A "v" with no "=" would throw on pair[1].
                if (pair[0].equals("v")) {
                    id = pair[1];
                }
            }
        }

        return id;
    }

    /**
     * Returns true when at least one installed activity can handle the intent. The media click
     * handler uses it to choose between starting the YouTube player and showing the
     * service-missing dialog.
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    /**
     * Renders each post through row_scholarship_post. It reads the fragment's posts list directly
     * on every bind and every count.
     */
    private class PostAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
            bindPost((PostViewHolder) holder, pos);
        }

        @Override
        public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_scholarship_post, parent, false);
            return new PostViewHolder(v);
        }

        /**
         * The click listeners below capture position, so each listener acts on the post that was
         * at that index when the row was bound.
         */
        public void bindPost(final PostViewHolder holder, final int position) {

            Log.d(TAG, "onBindViewHolder: " + position);
            Log.d(TAG, "onBindViewHolder: Post : " + posts.get(position).getPostId());
            String firstName = posts.get(position).getFirstName();
            String lastName = posts.get(position).getLastName();
            posts.get(position).getCommentCount();
            String userOrg = posts.get(position).getUserOrgName();
            String designation = posts.get(position).getJobTitle();
            String cityName = posts.get(position).getCityName();
            String title = posts.get(position).getPostTitle();
            posts.get(position).getUpvoteCount();
            posts.get(position).getViewCount();
            String userDetail = "";

            // Here and below, the literal string "null" is treated the same as a missing value.
            // Missing name parts become "", so a missing last name leaves a trailing space in the
            // shown name.
            if (firstName == null || firstName.equals("null")) {
                firstName = "";
            }
            if (lastName == null || lastName.equals("null")) {
                lastName = "";
            }
            if (userOrg == null || userOrg.equals("null")) {
                userOrg = "";
            }
            // userDetail joins designation, organisation and city with ", " and skips blank parts.
            // For example, designation "Teacher", organisation "" and city "Pune" give "Teacher,
            // Pune".
            if (designation != null && !designation.equals("null") && designation.length() > 0) {
                userDetail = designation;
            }

            if (userOrg != null && !userOrg.equals("null") && userOrg.length() > 0) {
                if (!userDetail.isEmpty()) {
                    userDetail += ", " + userOrg;
                } else {
                    userDetail = userOrg;
                }
            }

            if (cityName != null && !cityName.equals("null") && cityName.length() > 0) {
                if (!userDetail.isEmpty()) {
                    userDetail += ", " + cityName;
                } else {
                    userDetail = cityName;
                }
            }

            // Only visibility changes here; the title text is still set below through
            // StringUtils.formatText.
            if (title == null || title.equals("") || title.equals("null")) {
                holder.postTitleText.setVisibility(View.GONE);
            } else {
                holder.postTitleText.setVisibility(View.VISIBLE);
            }

            holder.userNameText.setText(firstName + " " + lastName);
            holder.detailText.setText(userDetail);
            holder.dateText.setText(AppHelper.formatDate(posts.get(position).getPostDate(), "post"));
            holder.postTitleText.setText(StringUtils.formatText(title, getActivity()));
            holder.postDescText.setText(posts.get(position).getPostDescription() == null ? "" : Html.fromHtml(posts.get(position).getPostDescription()));

            // The default avatar is set first because rows are recycled. Without this, a post with
            // no user image would keep the previous post's picture.
            holder.profileImage.setImageResource(R.drawable.user);
            if (posts.get(position).getUserImage() != null
                    && !posts.get(position).getUserImage().equalsIgnoreCase("")
                    && !posts.get(position).getUserImage().equals("null")) {
                imageLoader.displayImage(posts.get(position).getUserImage(), holder.profileImage);
            } else {
                Log.d(TAG, "user image not available");
            }

            Log.d(TAG, "" + posts.get(position).getPostImage());
            // A post image shows the media block with the play icon hidden. With no post image
            // both are hidden, although the video check below can show the block again.
            if (posts.get(position).getPostImage() != null && !posts.get(position).getPostImage().equalsIgnoreCase("") && !posts.get(position).getPostImage().equalsIgnoreCase("null")) {
                holder.mainItemLayout.setVisibility(View.VISIBLE);
                holder.playImage.setVisibility(View.GONE);
                if (!posts.get(position).getPostImage().isEmpty()) {
                    imageLoader.displayImage(posts.get(position).getPostImage(), holder.itemImage, imageOptions);
                }
            } else {
                holder.mainItemLayout.setVisibility(View.GONE);
                holder.playImage.setVisibility(View.GONE);
            }

            if (posts.get(position).getVideoUrl() != null
                    && !posts.get(position).getVideoUrl().equalsIgnoreCase("")
                    && !posts.get(position).getVideoUrl().equalsIgnoreCase("null")) {
                Log.v(TAG, "post url available :" + posts.get(position).getVideoUrl());
                holder.mainItemLayout.setVisibility(View.VISIBLE);
                String postImage = posts.get(position).getPostImage();
                if (postImage == null || postImage.isEmpty() || postImage.equalsIgnoreCase("null")) {
                    String videoId = "";
                    try {
                        videoId = extractYoutubeId(posts.get(position).getVideoUrl());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    String postImageUrl = "http://img.youtube.com/vi/" + videoId + "/0.jpg";
                    imageLoader.displayImage(postImageUrl, holder.itemImage);
                    holder.playImage.setVisibility(View.VISIBLE);
                }
            }

            // Opens the poster's profile, passing this post's user id, tag and community id.
            holder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UserProfile.class);
                    intent.putExtra("user_id", posts.get(position).getUserId());
                    intent.putExtra("tag", posts.get(position).getTag());
                    intent.putExtra("community_id", posts.get(position).getCommunityId());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            });

            // The post's Reserve1 value is passed as the institute id to the institute profile
            // screen.
            holder.aboutUsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), UniProfileActivity.class);
                    intent.putExtra("inst_id", posts.get(position).getReserve1());
                    intent.putExtra("src", "Scholarship");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            });

            // Tries the options in order. A post image opens full screen. Otherwise a video URL
            // opens the standalone YouTube player. Otherwise full screen opens with whatever the
            // image field holds.
            holder.itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (posts.get(position).getPostImage() != null && !posts.get(position).getPostImage().isEmpty() && !posts.get(position).getPostImage().equalsIgnoreCase("null")) {
                        Intent intent = new Intent(getActivity(), FullScreenImage.class);
                        intent.putExtra("img", posts.get(position).getPostImage());
                        startActivity(intent);
                    } else if (posts.get(position).getVideoUrl() != null && !posts.get(position).getVideoUrl().isEmpty() && !posts.get(position).getVideoUrl().equals("null")) {

                        String videoId = "";
                        try {
                            videoId = extractYoutubeId(posts.get(position).getVideoUrl());
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), "YOUR_YOUTUBE_API_KEY", videoId, 0, false, false);
                        // The player is started, with request code 1, only when the intent is
                        // non-null and some activity resolves it. Otherwise the service-missing
                        // dialog is shown with request code 2.
                        if (intent != null) {
                            if (canResolveIntent(intent)) {
                                startActivityForResult(intent, 1);
                            } else {
                                YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(getActivity(), 2).show();
                            }
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), FullScreenImage.class);
                        intent.putExtra("img", posts.get(position).getPostImage());
                        startActivity(intent);
                    }
                }
            });

            holder.postUrlText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The link is whatever text the view shows at click time, parsed as a URI.
                    intent.setData(Uri.parse(holder.postUrlText.getText().toString()));
                    getActivity().startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // posts is non-null here, because the adapter is created only after the non-empty
            // check in initData.
            return posts.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        class PostViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            TextView userNameText;
            TextView detailText;
            TextView dateText;
            TextView postTitleText;
            TextView postUrlText;
            TextView postDescText;
            TextView commentUserText;

            ImageView profileImage;
            ImageView itemImage;
            ImageView playImage;

            RelativeLayout mainItemLayout;
            Button aboutUsButton;

            /**
             * Each inflated row looks up its child views once, and those views are reused across
             * binds.
             */
            PostViewHolder(View itemView) {
                super(itemView);

                cardView = itemView.findViewById(R.id.cv);

                userNameText = itemView.findViewById(R.id.txtUserName);
                detailText = itemView.findViewById(R.id.txtDetail);
                dateText = itemView.findViewById(R.id.txtDate);
                postTitleText = itemView.findViewById(R.id.txtPostTitle);
                postUrlText = itemView.findViewById(R.id.txtPostUrl);
                postDescText = itemView.findViewById(R.id.txtPostDesc);
                commentUserText = itemView.findViewById(R.id.txtCommentUser);

                profileImage = itemView.findViewById(R.id.imgProfile);
                itemImage = itemView.findViewById(R.id.imgItem);
                playImage = itemView.findViewById(R.id.imgPlay);
                mainItemLayout = itemView.findViewById(R.id.rlMainItem);
                aboutUsButton = itemView.findViewById(R.id.btnAboutUs);

            }
        }
    }
}
