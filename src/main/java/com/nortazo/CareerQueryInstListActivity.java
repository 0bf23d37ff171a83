/*
 * Lists career-query tags read from the local database, each with its comment count, as animated
 * cards with a colored initial badge. loadData opens the database, builds one map per tag with
 * "inst_name" and "comment_count", then closes the database. It either attaches the adapter or
 * shows the no-record text. Tapping a card opens CareerQueryResponse for that tag. The header
 * button opens CareerExpertProfile.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import com.nortazo.database.AppDatabase;
import com.nortazo.careerflite.R;
import com.nortazo.edudiscussion.CareerExpertProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CareerQueryInstListActivity extends Activity {
    private RecyclerView recyclerView;
    private TextView titleText, noRecordText;
    private static final String TAG = CareerQueryInstListActivity.class.getSimpleName();
    private List<HashMap<String, String>> list;
    private ImageButton addButton;
    /**
     * Badge colors, used in turn as rows are bound.
     */
    String colors[] = {"#8063C5", "#2B9ABB", "#FB6060", "#88CC45", "#FFB937", "#52BBDB", "#8A4B9E", "#F36A43"};

    /**
     * Index of the next badge color. It advances on every bind rather than per row, so a row can
     * get a different color when it is rebound after scrolling.
     */
    private int colorIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView((R.layout.career_query_inst_recycler_list));
        initViews();
        loadData();
        setListeners();

    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        titleText = (TextView) findViewById(R.id.tvCenterText);
        noRecordText = (TextView) findViewById(R.id.norecord);
        addButton = (ImageButton) findViewById(R.id.ibCreatePost);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        RelativeLayout rlRecyclerView = (RelativeLayout) findViewById(R.id.rlRecyclerView);
        rlRecyclerView.setBackgroundColor(this.getResources().getColor(R.color.post_bg));

    }

    /**
     * The database is opened before the tag and count queries and closed after the loop, so every
     * count query runs while it is open.
     */
    private void loadData() {
        addButton.setImageResource(R.drawable.user_image);
        addButton.setVisibility(View.VISIBLE);
        titleText.setText("Counseling by Brightpath Team");
        list = new ArrayList<>();
        AppDatabase.getInstance().openDatabase();
        List<String> inst = AppDatabase.getInstance().getCareerQueryTags();

        for (String s : inst
                ) {
            Log.d(TAG, "initData: tag :" + s);
            HashMap<String, String> map = new HashMap<>();
            map.put("inst_name", s);
            // Each tag costs one extra count query, so the number of queries grows with the number
            // of tags.
            map.put("comment_count", String.valueOf(AppDatabase.getInstance().getCareerCommentsCountByTag(s)));
            list.add(map);
        }

        AppDatabase.getInstance().closeDatabase();

        // The adapter is attached only when at least one tag exists. With no tags the recycler
        // view stays empty and the no-record text is shown instead.
        if (list.size() > 0) {
            Log.d(TAG, "onCreate: community size " + list.size());
            noRecordText.setVisibility(View.GONE);
            InstListAdapter instListAdapter = new InstListAdapter();

            recyclerView.setItemAnimator(new SlideInLeftAnimator());
            // The list adapter is wrapped in ScaleInAnimationAdapter before it is attached. SlideInLeftAnimator sets the item animator.
            final ScaleInAnimationAdapter mWrappedAdapter = new ScaleInAnimationAdapter(instListAdapter);
            recyclerView.setAdapter(mWrappedAdapter);


        } else {
            Log.d(TAG, "onCreate: No Commuity found");
            noRecordText.setVisibility(View.VISIBLE);
        }

    }

    private void setListeners() {
        addButton.setOnClickListener(addClickListener);
    }

    /**
     * Only the header button is registered with this listener, so the switch handles just its id.
     */
    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibCreatePost: {

                    Intent intent = new Intent(CareerQueryInstListActivity.this, CareerExpertProfile.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    break;

                }
            }

        }
    };

    /**
     * Binds rows straight from the activity's list field, so that list must not be replaced while
     * the adapter is attached.
     */
    private class InstListAdapter extends RecyclerView.Adapter<InstListAdapter.InstViewHolder> {


        @Override
        public InstViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            Log.d(TAG, "onCreateViewHolder: ");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_career_query_inst_list, parent, false);

            InstViewHolder vh = new InstViewHolder(view);
            return vh;
        }


        @Override
        public void onBindViewHolder(InstViewHolder viewHolder, int position) {
            viewHolder.instNameText.setText(list.get(position).get("inst_name"));
            // The count is shown as "<n> comment" whatever the number, for example "3 comment".
            viewHolder.commentCountText.setText(list.get(position).get("comment_count") + " comment");
            ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
            // Fixes the oval's drawing size at 45 by 45 pixels for the badge behind the initial.
            mDrawable.getShape().resize(45f, 45f);
            // Wraps back to the first color after the last one. With eight colors, the ninth bind
            // uses index 0 again.
            if (colorIndex == colors.length) {
                colorIndex = 0;
            }
            mDrawable.getPaint().setColor(Color.parseColor(colors[colorIndex]));
            colorIndex++;
            // setBackground exists only from API 16 (JELLY_BEAN). Older devices use the deprecated
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                viewHolder.iconLayout.setBackgroundDrawable(mDrawable);
            } else {
                viewHolder.iconLayout.setBackground(mDrawable);
            }
            // The badge shows the tag's first character. An empty tag name would make substring
            // throw.
            viewHolder.initialText.setText(list.get(position).get("inst_name").substring(0, 1));
            // The click handler captures the position from this bind and sends that row's tag,
            // with "src" set so the next screen knows where it came from.
            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick: " + list.get(position).get("inst_name"));
                    Intent intent = new Intent(CareerQueryInstListActivity.this, CareerQueryResponse.class);
                    intent.putExtra("tag", list.get(position).get("inst_name"));
                    intent.putExtra("src", "CareerQueryInstListActivity");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            });

        }

        @Override
        public int getItemCount() {
            Log.d(TAG, "getItemCount: ");
            return list.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        class InstViewHolder extends RecyclerView.ViewHolder {

            TextView instNameText, commentCountText, initialText;
            CardView cardView;
            ImageView iconView;
            RelativeLayout iconLayout;


            public InstViewHolder(View itemView) {
                super(itemView);
                Log.d(TAG, "ViewHolder: ");

                instNameText = (TextView) itemView.findViewById(R.id.tvInstName);
                commentCountText = (TextView) itemView.findViewById(R.id.tvCommentCount);
                initialText = (TextView) itemView.findViewById(R.id.tvInstText);
                iconView = (ImageView) itemView.findViewById(R.id.ivInstIcon);
                iconLayout = (RelativeLayout) itemView.findViewById(R.id.rlInstIcon);
                cardView = (CardView) itemView.findViewById(R.id.cv);
            }
        }


    }


    /**
     * Reuses the launching intent to read "src". It must carry that extra, or equals is called on
     * null. A "gcm" launch opens LeftAndRightActivity at position 0 before this screen finishes.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        if (intent.getStringExtra("src").equals("gcm")) {
            intent = new Intent(this, LeftAndRightActivity.class);
            intent.putExtra("position", 0);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

}
