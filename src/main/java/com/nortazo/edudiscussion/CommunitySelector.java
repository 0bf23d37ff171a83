/*
 * Shows the locally stored communities in a scrolling list where each one can be ticked or
 * unticked, and every change is written to the database at once. onCreate inflates the layout,
 * initViews wires the RecyclerView and labels, and loadCommunities reads all communities once into
 * the shared list, drops one by id and installs the inner adapter behind animation wrappers. The
 * adapter reads that same list for every row and flips a row's checked status in place in
 * updateCommunityStatus, so list, icon and database are changed together. Going back, or pressing
 * a row's view-posts button, reopens PostListActivity with CLEAR_TOP and finishes this screen.
 */
package com.nortazo.edudiscussion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import com.nortazo.careerflite.R;
import com.nortazo.api.Community;
import com.nortazo.database.AppDatabase;

import java.util.List;

public class CommunitySelector extends Activity {
    private static final String TAG = CommunitySelector.class.getSimpleName();
    /**
     * Palette for the round initial icons, used in bind order rather than by row position: the
     * ninth bind wraps back to index 0, so a row's colour depends on how many binds came before
     * it.
     */
    String[] colors = {"#8063C5","#2B9ABB","#FB6060","#88CC45","#FFB937","#52BBDB","#8A4B9E","#F36A43"};
    private RecyclerView recyclerView;
    private CommunityAdapter adapter;
    private List<Community> communities;
    /**
     * Shared by every bind of the adapter and reset to 0 only when it reaches colors.length.
     */
    private int colorIndex = 0;
    private TextView emptyView,centerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_list);

        initViews();


        // Must come after initViews, since loadCommunities writes to centerText and emptyView and
        // sets the adapter on recyclerView.
        loadCommunities();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        emptyView = findViewById(R.id.norecord);
        centerText = findViewById(R.id.center_text2);
    }

    private void loadCommunities() {
        centerText.setText("Filter Groups");
        // The read is bracketed by open and close on the shared database instance; each status
        // update below repeats the same bracket.
        AppDatabase.getInstance().openDatabase();
        communities = AppDatabase.getInstance().getAllCommunities();
        AppDatabase.getInstance().closeDatabase();
        // Assumes getAllCommunities returns a list, not null; when it is empty, only the empty
        // view is shown and no adapter is ever set.
        if (communities.size() > 0) {
            Log.d(TAG, "onCreate: community size " + communities.size());
            emptyView.setVisibility(View.GONE);
            // The community with id "474" is left out of the list
            Community defaultCommunity = null;
            // The scan does not stop at a match, so if several entries share the id, the last one
            // is kept and only that one is removed.
            for (Community community : communities) {
                if (community.getCommunityId().equals("474")) {
                    defaultCommunity = community;
                }
            }

            if(defaultCommunity != null){
                communities.remove(defaultCommunity);
            }


            // The adapter keeps no copy and reads the communities field directly, so the removal
            // above has to happen before it is attached.
            adapter = new CommunityAdapter();

            recyclerView.setItemAnimator(new SlideInLeftAnimator());
            // SlideInLeftAnimator animates item changes, such as those raised by
            // notifyItemChanged, while the scale-in wrapper animates rows as they appear.
            recyclerView.setAdapter(new jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter(adapter));
        } else {
            Log.d(TAG, "onCreate: No Community found");
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this screen; PostListActivity is then started with
        // a src tag, and CLEAR_TOP closes any activities above an existing instance of it in the
        // task.
        super.onBackPressed();
        Intent intent = new Intent(CommunitySelector.this, PostListActivity.class);
        intent.putExtra("src", "CommunitySelector");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    private class CommunityAdapter extends RecyclerView.Adapter<CommunityAdapter.CommunityViewHolder> {

        @Override
        public void onBindViewHolder(CommunityViewHolder holder, int position) {
            // Each row reads its community by index from the shared, already filtered list.
            holder.nameText.setText(communities.get(position).getTag());
            holder.descText.setText(communities.get(position).getAbout());
            holder.followerText.setText(String.valueOf(communities.get(position).getCountFollower()));
            holder.postText.setText(communities.get(position).getCountPost() + " Posts");
            ShapeDrawable oval = new ShapeDrawable(new OvalShape());
            oval.getShape().resize(45f, 45f);


            // Wrapping before the read keeps the index in the range 0 to 7.
            if (colorIndex == colors.length) {
                colorIndex = 0;
            }
            oval.getPaint().setColor(Color.parseColor(colors[colorIndex]));
            colorIndex++;
            holder.iconLayout.setBackgroundDrawable(oval);
            // The first character of the tag is the icon letter; substring needs a tag at least
            // one character long.
            holder.initialText.setText(communities.get(position).getTag().substring(0, 1));
            if (communities.get(position).getCheckedStatus() == 1) {
                holder.selectorImage.setImageResource(R.drawable.check_box_selected_black);
            } else {
                holder.selectorImage.setImageResource(R.drawable.check_box_unselected);
            }

            // The checkbox and the info area both toggle the same row and capture the position
            // given at bind time.
            holder.selectorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateCommunityStatus(position, holder.selectorImage);
                }
            });

            holder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateCommunityStatus(position, holder.selectorImage);
                }
            });

            holder.iconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon opens the community's profile and passes its id and tag; this
                    // screen is not finished, so back returns to it.
                    Intent intent = new Intent(CommunitySelector.this, CommunityProfile.class);
                    intent.putExtra("community_id", communities.get(position).getCommunityId());
                    intent.putExtra("tag", communities.get(position).getTag());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            });

            holder.viewPostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same extras and flags as the back path, plus the chosen community's id and
                    // tag, and this screen finishes.
                    Intent intent = new Intent(CommunitySelector.this, PostListActivity.class);
                    intent.putExtra("src", "CommunitySelector");
                    intent.putExtra("community_id", communities.get(position).getCommunityId());
                    intent.putExtra("tag", communities.get(position).getTag());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
                }
            });

        }

        @Override
        public int getItemCount() {
            // The count follows the shared list, so it already excludes the removed community.
            return communities.size();
        }

        @Override
        public CommunityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_item, parent, false);
            CommunityViewHolder communityViewHolder = new CommunityViewHolder(view);
            return communityViewHolder;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        /**
         * Looks up the child views of community_item once per holder so each bind only sets their
         * content.
         */
        class CommunityViewHolder extends RecyclerView.ViewHolder {
            TextView nameText, descText, followerText, postText, initialText;
            Button viewPostButton;
            RelativeLayout iconLayout, infoLayout;
            ImageView selectorImage;

            public CommunityViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tvCommunityName);
                descText = itemView.findViewById(R.id.tvCommunityDesc);
                followerText = itemView.findViewById(R.id.tvCommunityFollower);
                postText = itemView.findViewById(R.id.tvCommunityPost);
                initialText = itemView.findViewById(R.id.tvCommunityText);
                iconLayout = itemView.findViewById(R.id.rlCommunityIcon);
                infoLayout = itemView.findViewById(R.id.rlCommunityInfo);
                selectorImage = itemView.findViewById(R.id.ivSelector);
                viewPostButton = itemView.findViewById(R.id.btnViewPost);
            }
        }

        /**
         * A status of 1 means enabled and is set to 0; any other value is set to 1. In each branch
         * the model, the checkbox image and the database row are updated in that order, with a
         * toast naming the tag.
         */
        private void updateCommunityStatus(int position, ImageView imageview) {
            Log.d(TAG, "updateCommunityStatus: ");
            if (communities.get(position).getCheckedStatus() == 1) {
                Toast.makeText(CommunitySelector.this, communities.get(position).getTag() + " Posts disabled", Toast.LENGTH_SHORT).show();
                communities.get(position).setCheckedStatus(0);
                imageview.setImageResource(R.drawable.check_box_unselected);
                AppDatabase.getInstance().openDatabase();
                AppDatabase.getInstance().updateCommunityStatus(communities.get(position).getCommunityId(), false);
                AppDatabase.getInstance().closeDatabase();
            } else {
                Toast.makeText(CommunitySelector.this, communities.get(position).getTag() + " Posts enabled", Toast.LENGTH_SHORT).show();
                communities.get(position).setCheckedStatus(1);
                imageview.setImageResource(R.drawable.check_box_selected_black);
                AppDatabase.getInstance().openDatabase();
                AppDatabase.getInstance().updateCommunityStatus(communities.get(position).getCommunityId(), true);
                AppDatabase.getInstance().closeDatabase();
            }
            // Rebinding the row redraws it from the updated model; the rebind also takes the next
            // palette colour, so the icon colour can change.
            adapter.notifyItemChanged(position);
        }
    }
}
