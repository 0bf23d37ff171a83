/*
 * Shows a fixed set of knowledge tiles from the TILES table in a two-column grid and sends each
 * tap to one of two screens. The adapter reads title and icon by position, and openTile reads
 * title, category and target flag from the same row. So the row order is both the display order
 * and the tap mapping. The heading is the home element's name from the local database, or a string
 * resource when that name is empty.
 */
package com.nortazo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

import com.nortazo.careerflite.R;
import com.nortazo.database.AppDatabase;

/**
 * Knowledge Zone (home element 229): a two-column grid of knowledge tiles. English, vocabulary and
 * current affairs open KnowledgeContainer with their category; the other tiles open the
 * server-paged ContentListActivity for their category.
 */
public class KnowledgeActivity extends AppCompatActivity {
    /**
     * Also sent to the target screens, as "src" or "activity", with the value "KnowledgeActivity".
     */
    private static final String TAG = KnowledgeActivity.class.getSimpleName();

    /**
     * One row per tile: title, category, icon, and whether it opens KnowledgeContainer (true) or
     * ContentListActivity (false). Categories are the ones those two screens switch on.
     */
    private static final Object[][] TILES = {
            {"English", "english_tips", R.drawable.english_tips_icon, true},
            {"Vocabulary", "VOCAB", R.drawable.vocabulary_icon, true},
            {"Current Affairs", "CA_ENG", R.drawable.current_affairs_icon, true},
            {"International Affairs", "CA_INTL_ENG", R.drawable.current_affairs_icon, true},
            {"GD & PI", "GD_PI", R.drawable.general_knowledge_icon, false},
            {"Financial Affairs", "FINANCIAL_AFFAIRS", R.drawable.general_knowledge_icon, false},
            {"Banking Terminologies", "BANKING_TERMINOLOGY", R.drawable.general_knowledge_icon, false},
            {"Computer Terminologies", "COMPUTER_TERMINOLOGY", R.drawable.general_knowledge_icon, false},
            {"Commerce Terminologies", "COMMERCE_TERMINOLOGY", R.drawable.general_knowledge_icon, false},
            {"Science Terminologies", "SCIENCE_TERMINOLOGY", R.drawable.general_knowledge_icon, false},
    };

    private TextView centerText;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_fragment);
        Log.d(TAG, "onCreate: ");
        centerText = (TextView) findViewById(R.id.center_text2);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Two columns: rows 0 and 1 of TILES share the first grid row, rows 2 and 3 the second,
        // and so on.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        // The heading is the home element's own name, as the home tile shows it.
        AppDatabase.getInstance().openDatabase();
        // The database is opened just for this read and closed right after.
        String title = AppDatabase.getInstance().getHomeElementName("229");
        AppDatabase.getInstance().closeDatabase();
        // An empty name falls back to the knowledge_zone string.
        centerText.setText(title.isEmpty() ? getString(R.string.knowledge_zone) : title);

        // ScaleInAnimator animates item changes; the wrapping ScaleInAnimationAdapter scales each
        // tile in as it binds.
        recyclerView.setItemAnimator(new ScaleInAnimator());
        recyclerView.setAdapter(new ScaleInAnimationAdapter(new TileAdapter()));
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    private void openTile(int position) {
        String title = (String) TILES[position][0];
        String category = (String) TILES[position][1];
        Log.d(TAG, "openTile: " + title + " " + category);
        Intent intent;
        // The fourth column picks the target. Both branches pass TAG, under "src" for
        // KnowledgeContainer and under "activity" for ContentListActivity, and only
        // KnowledgeContainer also gets the title as "exam_name".
        if ((Boolean) TILES[position][3]) {
            intent = new Intent(this, KnowledgeContainer.class);
            intent.putExtra("src", TAG);
            intent.putExtra("exam_name", title);
            intent.putExtra("category", category);
        } else {
            intent = new Intent(this, ContentListActivity.class);
            intent.putExtra("category", category);
            intent.putExtra("activity", TAG);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
    }

    private class TileAdapter extends RecyclerView.Adapter<TileAdapter.TileViewHolder> {

        @Override
        public TileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_item_new, parent, false);
            return new TileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TileViewHolder holder, final int position) {
            // The eight colours cycle by position: tile 3 gets "#88CC45", and tile 9 wraps to 9 %
            // 8 = 1, "#2B9ABB".
            String[] colors = {"#8063C5", "#2B9ABB", "#FB6060", "#88CC45", "#FFB937", "#52BBDB", "#8A4B9E", "#F36A43"};
            holder.container.setBackgroundColor(Color.parseColor(colors[position % 8]));
            holder.titleText.setText((String) TILES[position][0]);
            // Visibility is set on every bind because holders are recycled between positions.
            holder.subtitleText.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource((Integer) TILES[position][2]);
            // The listener keeps the bind-time position, which stays correct because TILES never
            // changes.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTile(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // One grid cell per TILES row, ten in all.
            return TILES.length;
        }

        class TileViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            TextView titleText, subtitleText;
            ImageView iconView;

            TileViewHolder(View itemView) {
                super(itemView);
                container = (RelativeLayout) itemView.findViewById(R.id.rlExamContainer);
                titleText = (TextView) itemView.findViewById(R.id.tvTitle1);
                subtitleText = (TextView) itemView.findViewById(R.id.tvTitle2);
                iconView = (ImageView) itemView.findViewById(R.id.ivExamIcon);
            }
        }
    }
}
