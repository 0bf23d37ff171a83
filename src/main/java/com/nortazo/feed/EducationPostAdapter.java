/*
 * Lists education discussion posts in a RecyclerView, each row showing the author, a composed
 * detail line, counts, an optional title and an optional image. Binding treats null or the literal
 * text "null" as missing, and wires a delete button (shown only when the adapter is built
 * deletable), an upvote tap and an image tap that opens FullScreenImage. Delete and upvote each
 * send a Retrofit request to the edu-discussion base URL with the user_id kept in the "user"
 * preferences. On a flag of 1 they mirror the change into AppDatabase. The shared post list and
 * the like label are changed locally before the server answers.
 */
package com.nortazo.feed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortazo.api.ApiService;
import com.nortazo.api.FlagResponse;
import com.nortazo.api.Post;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.database.AppDatabase;
import com.nortazo.edudiscussion.FullScreenImage;

import okhttp3.OkHttpClient;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EducationPostAdapter extends RecyclerView.Adapter{
    /**
     * The tag is taken from AboutUsAdapter, so this adapter's log lines appear under that class
     * name.
     */
    private static final String TAG = AboutUsAdapter.class.getSimpleName();
    /**
     * The caller's list is kept by reference, so removing a post on delete also changes the
     * caller's list.
     */
    private List<Post> posts;
    private Context context;
    /**
     * Read by each PostViewHolder as it is built, to decide whether its delete button is shown.
     */
    private boolean isDeletable =false;

    public EducationPostAdapter(List<Post> posts,boolean isDeletable,Context context) {
        this.posts = posts;
        this.isDeletable =isDeletable;
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a PostViewHolder.
        bindPost((PostViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list; after a delete this shrinks by one.
        return posts.size();
    }

    public void showDeleteDialog(String message, final Post post){
        Log.d(TAG, "showCancelDialog");
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the dialog; the two buttons dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.exit_xml);
        Button dialogButtoncnl = (Button) dialog.findViewById(R.id.btnexitcancel);
        Button btnDone = (Button) dialog.findViewById(R.id.btnexitDone);
        TextView txt = (TextView) dialog.findViewById(R.id.txtexit);
        txt.setText(message);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.tvExitTitle);
        txtTitle.setText("Study Compass");
        dialogButtoncnl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete request is only enqueued here; the row is removed and the list
                // refreshed at once, and the server's flag later affects only the toast and the
                // local database.
                deletePost(post.getPostId(), context);
                // List.remove(Object) drops the first element equal to this post.
                posts.remove(post);
                notifyDataSetChanged();
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * inflate viewholder and return
     */
    public PostViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_edu_post_list, parent, false);
        PostViewHolder holder = new PostViewHolder(view);
        return holder;
    }

    /**
     * bind a post at the given position
     */
    public void bindPost(final PostViewHolder holder, int position) {

        // A null entry leaves the row unbound.
        final Post post = posts.get(position);
        if (post != null) {
            String firstName, lastName, noOfComments,description,userDetail,category, postTitle,
                    upvoteCount, viewCount, jobTitle;
           firstName = post.getFirstName();
            lastName = post.getLastName();
            // If the getter yields a null object, concatenation produces the text "null", which
            // the check below turns into "0".
            noOfComments = post.getCommentCount() + "";
            description = post.getUserOrgName();
            userDetail=post.getCityName();
            postTitle = post.getPostTitle();
            // Starts empty and takes the post's job title only when that title is non-null and
            // non-empty.
            jobTitle = "";
            upvoteCount = post.getUpvoteCount() + "";
            viewCount = post.getViewCount() + "";

            if (post.getJobTitle() != null && !post.getJobTitle().isEmpty())
                jobTitle = post.getJobTitle();


            // Both null and the literal text "null" count as missing and become an empty name
            // part.
            if (firstName == null || firstName.equals("null"))
                firstName = "";

            if (lastName == null || lastName.equals("null"))
                lastName = "";

            if (noOfComments == null || noOfComments.equals("null"))
                noOfComments = "0";

            if (viewCount == null || viewCount.equals("null"))
                viewCount = "0";

            if (upvoteCount == null || upvoteCount.equals("null"))
                upvoteCount = "0";

            if (description == null || description.equals("null"))
                description = "";

            if (jobTitle == null || jobTitle.equals("null") || jobTitle.length() <= 0)
                jobTitle = "";

            // detail line: job title, description and user detail joined by commas
            if (description != null && !description.equals("null") && description.length() > 0) {
                // Example: job "Tutor", org "Org A" and city "City B" give "Tutor, Org A, City B";
                // with no job the org stands alone.
                if (!jobTitle.isEmpty())
                    description=jobTitle + ", " + description;
            }
            else {
                // With no org the line starts as the job title, which may itself be empty.
                description=jobTitle;
            }

            // The city is not normalized above, so it is checked here and appended after a comma
            // only when something precedes it.
            if (userDetail != null && !userDetail.equals("null") && userDetail.length() > 0) {
                if (description.isEmpty())
                    description = userDetail;
                else
                    description = description + ", " + userDetail;
            }

            // Visibility is set in both branches because holders are recycled and may carry a
            // previous row's state.
            if(postTitle==null||postTitle.equals("")||postTitle.equals("null")){
                holder.postTitle.setVisibility(View.GONE);
            }
            else {
                holder.postTitle.setVisibility(View.VISIBLE);
            }


            // When both name parts are missing, this shows a single space.
            holder.userName.setText(firstName+" "+lastName);
            holder.detail.setText(description);
            holder.date.setText(post.getPostDate());
            holder.postTitle.setText(postTitle);
            holder.count.setText(viewCount);
            holder.like.setText(upvoteCount);
            holder.comment.setText(noOfComments);
            // The comment area is hidden for every row in this list.
            holder.commentLayout.setVisibility(View.GONE);
            holder.postDesc.setText(post.getPostDescription());
            // Setting the default drawable also replaces any image left from a recycled row.
            if (post.getUserImage() == null || post.getUserImage().equals("null")){
                holder.profileImage.setImageResource(R.drawable.ic_my_school);
            }
            else {
                ImageLoader.getInstance().displayImage(post.getUserImage(), holder.profileImage);

            }

            // The image container is shown only for a non-empty URL that is not "null" in any
            // letter case; otherwise the whole container is hidden.
            if (post.getPostImage() != null && !post.getPostImage().isEmpty() && !post.getPostImage().equalsIgnoreCase("null")) {
                holder.mainItem.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(post.getPostImage(), holder.itemImage);
            }
            else {holder.mainItem.setVisibility(View.GONE);}

            // Listeners are set on every bind so they capture the post currently at this position.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteDialog("Are you sure, you want to delete?",post);

                }
            });

            holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A flag of 1 blocks the tap locally, without sending a request.
                    if (post.getUpvoteFlag() == 1) {
                        Toast.makeText(context, "You already upvoted this post.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Example: a count of 4 sends the request, shows "5" at once and marks the
                        // post upvoted, so a second tap is blocked locally.
                        upvotePost(context, post.getPostId(),post.getUpvoteCount());
                        holder.like.setText(String.valueOf((post.getUpvoteCount() + 1)));
                        post.setUpvoteFlag(Long.valueOf(1));

                    }
                }
            });

            // Passes the post image URL to FullScreenImage under the "img" extra.
            holder.mainItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("InstitutePostAdapter", "onClick");
                    Intent intentFullScreenImage=new Intent(context, FullScreenImage.class);
                    intentFullScreenImage.putExtra("img",post.getPostImage());
                    context.startActivity(intentFullScreenImage);

                }
            });
        }
    }

    /**
     * A new OkHttp client with 300-second connect and read timeouts and a new Retrofit instance
     * are built on each call. The user id defaults to an empty string when none is stored.
     */
    private static void deletePost(final int postID, final Context context) {
        Log.d(TAG, "deletePost");
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(300, TimeUnit.SECONDS).readTimeout(300, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl())
                .addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();

        ApiService apiService = retrofit.create(ApiService.class);

        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String userID = sharedPreferences.getString("user_id", "");
        Log.d(TAG, "deletePost: " + userID + " " + postID);
        // The post id is sent as text.
        Call<FlagResponse> flagResponseCall = apiService.deleteEduPost(userID, postID + "");

        // The call runs asynchronously; Retrofit on Android delivers these callbacks on the main
        // thread, which the Toast relies on.
        flagResponseCall.enqueue(new Callback<FlagResponse>() {
            @Override
            public void onResponse(Call<FlagResponse> call, retrofit2.Response<FlagResponse> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: successful");
                    FlagResponse flagResponse = response.body();
                    // Only a flag of 1 removes the post from the local database, opening the
                    // database before the delete and closing it after.
                    if (flagResponse.getFlag() == 1) {
                        Toast.makeText(context, "This post has been deleted", Toast.LENGTH_SHORT).show();
                        AppDatabase.getInstance().openDatabase();
                        AppDatabase.getInstance().deletePostById(postID);
                        AppDatabase.getInstance().closeDatabase();
                    } else {
                        Log.e(TAG, "onResponse: Something went wrong : ");
                    }
                } else {
                    // A non-2xx reply is only logged; the row was already removed from the list.
                    Log.d(TAG, "onResponse: unsuccessful " + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<FlagResponse> call, Throwable t) {
                Log.w(TAG, "onFailure: " + t.getMessage());
            }
        });
    }


    /**
     * Shares the client setup with deletePost and reads the user id the same way.
     */
    private void upvotePost(final Context context, final int postID, final long UpvoteC) {
        Log.d(TAG, "upvotePost");
        // The count passed in plus one is what the local database stores on success; for example,
        // 4 becomes 5.
        final long upvoteCount=UpvoteC+1;
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(300, TimeUnit.SECONDS).readTimeout(300, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BaseUrl.BASEURL_EDU_DISCUSSION.getUrl())
                .addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();

        ApiService apiService = retrofit.create(ApiService.class);

        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String userID = sharedPreferences.getString("user_id", "");
        Log.d(TAG, "upvotePost: " + userID + " " + postID);
        Call<FlagResponse> flagResponseCall = apiService.upvotePost(userID, 1030L, postID);
        flagResponseCall.enqueue(new Callback<FlagResponse>() {
            @Override
            public void onResponse(Call<FlagResponse> call, retrofit2.Response<FlagResponse> response) {
                Log.d(TAG, "onResponse: " + response.raw());
                if (response.isSuccessful()) {
                    FlagResponse flagResponse = response.body();
                    Log.d(TAG, "onResponse: flag" + flagResponse.getFlag());
                    // Flag 1 means success and updates the local count, flag 0 reports an earlier
                    // upvote, and any other value asks the user to retry.
                    if (flagResponse.getFlag() == 1) {
                        Toast.makeText(context, "This post has been upvoted", Toast.LENGTH_LONG).show();
                        AppDatabase.getInstance().openDatabase();
                        AppDatabase.getInstance().updateUpvoteCount(String.valueOf(postID), upvoteCount);
                        AppDatabase.getInstance().closeDatabase();
                    }
                    else if (flagResponse.getFlag() == 0) {
                        Toast.makeText(context, "You already upvoted this post.", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(context, "Failed. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx reply is only logged, while the label already shows the raised
                    // count.
                    Log.w(TAG, "onResponse: unsuccessful :" + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<FlagResponse> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Declared as an inner class so it can read isDeletable from the enclosing adapter.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {

        TextView userName, detail, date, postTitle, postUrl, postDesc, count, like, comment, commentUser;
        ImageView profileImage, itemImage, playImage;
        RelativeLayout mainItem;
        LinearLayout likeLayout, commentLayout, userDetailsLayout;
        Button deleteButton;

        View separator;

        PostViewHolder(View itemView) {
            super(itemView);
            userName = (TextView) itemView.findViewById(R.id.txtUserName);
            detail = (TextView) itemView.findViewById(R.id.txtDetail);
            date = (TextView) itemView.findViewById(R.id.txtDate);
            postTitle = (TextView) itemView.findViewById(R.id.txtPostTitle);
            postUrl = (TextView) itemView.findViewById(R.id.txtPostUrl);
            postDesc = (TextView) itemView.findViewById(R.id.txtPostDesc);
            count = (TextView) itemView.findViewById(R.id.txtCount);
            like = (TextView) itemView.findViewById(R.id.txtLike);
            comment = (TextView) itemView.findViewById(R.id.txtComment);
            commentUser = (TextView) itemView.findViewById(R.id.txtCommentUser);
            profileImage = (ImageView) itemView.findViewById(R.id.imgProfile);
            itemImage = (ImageView) itemView.findViewById(R.id.imgItem);
            playImage = (ImageView) itemView.findViewById(R.id.imgPlay);
            mainItem = (RelativeLayout) itemView.findViewById(R.id.rlMainItem);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.llLike);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.llComment);
            userDetailsLayout = (LinearLayout) itemView.findViewById(R.id.lluserDetails);
            deleteButton=(Button)itemView.findViewById(R.id.btnDelete);
            separator = (View) itemView.findViewById(R.id.viewRowSeparator);
            // The user-details block is always hidden and the separator always shown in this list.
            userDetailsLayout.setVisibility(View.GONE);
            separator.setVisibility(View.VISIBLE);
            // The delete button's visibility is fixed when the holder is built and is not changed
            // on later binds.
            if (isDeletable)
                deleteButton.setVisibility(View.VISIBLE);
            else
                deleteButton.setVisibility(View.GONE);
        }
    }
}
