/*
 * Shows the quizzes stored in the local database as a two-column grid of coloured tiles, with a
 * heading also read from the database. Tapping a tile checks two database counts: if both are
 * positive, it opens ExamContainer with that quiz's exam id; otherwise it opens
 * TargetSyncActivity. The adapter reads quizItems directly, so the list is loaded once in onCreate
 * before the adapter is attached.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import com.nortazo.api.Exam;
import com.nortazo.careerflite.R;
import com.nortazo.database.AppDatabase;

import java.util.List;

public class Quiz extends Activity{
    private static final String TAG = Quiz.class.getSimpleName();

    private RecyclerView recyclerView;
    Intent intent = null;
    private QuizAdapter adapter;

    private TextView  centerText;
    /**
     * Filled once by loadQuizzes. The adapter indexes it by position.
     */
    private List<Exam> quizItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.exam_fragment);

        bindViews();
        init();
    }


    private void bindViews(){
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Two tiles per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        centerText = (TextView) findViewById(R.id.center_text2);
    }

    private void init() {
        loadQuizzes();

    }

    //load all quizzes from database
    private void loadQuizzes() {
        // The database is opened only around the reads and closed straight after, before any view
        // work.
        Log.d(TAG, "loadExamFromDb: ");

        AppDatabase.getInstance().openDatabase();
        // The heading text is the home element stored under the key "226".
        centerText.setText(AppDatabase.getInstance().getHomeElementName("226"));
        quizItems = AppDatabase.getInstance().getExams("quiz", false);
        AppDatabase.getInstance().closeDatabase();

        // An adapter is attached only when there are quizzes, so getItemCount never runs on a null
        // or empty list. With none, the grid stays empty.
        if (quizItems != null && quizItems.size() > 0) {
            adapter = new QuizAdapter();
            recyclerView.setItemAnimator(new SlideInLeftAnimator());
            // QuizAdapter is wrapped so tiles slide in from the bottom as they bind, and the item
            // animator slides in changes from the left.
            recyclerView.setAdapter(new jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter(adapter));
        } else {
            Log.d(TAG, "loadExamFromDb: No Quiz available");
        }
    }


    /**
     * Binds each quiz to a tile: title, optional subtitle, a background colour picked by position,
     * and an icon picked by exam id.
     */
    private class QuizAdapter extends RecyclerView.Adapter{

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((QuizViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public int getItemCount() {
            return quizItems.size();
        }


        /**
         * The subtitle row is hidden when the second title is null or empty, so one-line tiles do
         * not keep a blank gap.
         */
        public void bindItem(QuizViewHolder holder, final int position) {
            holder.titleText.setText(quizItems.get(position).getExamTitle1());

            if (quizItems.get(position).getExamTitle2() != null && !quizItems.get(position).getExamTitle2().isEmpty()) {
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.subtitleText.setText(quizItems.get(position).getExamTitle2());
            }else {
                holder.subtitleText.setVisibility(View.GONE);
            }

            holder.iconView.setVisibility(View.VISIBLE);

            final String[] bgColors = new String[]{"#8063C5", "#2B9ABB", "#FB6060", "#88CC45", "#FFB937", "#52BBDB", "#8A4B9E", "#F36A43"};
            // Colours cycle every eight tiles. For example, position 10 gives 10 % 8 = 2, which is
            // "#FB6060".
            holder.container.setBackgroundColor(Color.parseColor(bgColors[position%8]));

            // Only the eight listed exam ids set an icon here. Any other id leaves the image view
            // as it already is.
            switch (quizItems.get(position).getExamId()) {

                case 11:
                    holder.iconView.setImageResource(R.drawable.ic_gk_quiz_);
                    break;

                case 12:
                    holder.iconView.setImageResource(R.drawable.ic_puzzle_);
                    break;

                case 13:
                    holder.iconView.setImageResource(R.drawable.ic_technical_quiz);
                    break;

                case 14:
                    holder.iconView.setImageResource(R.drawable.ic_aptitute_test);
                    break;

                case 40:
                    holder.iconView.setImageResource(R.drawable.ic_finance_quiz);
                    break;

                case 41:
                    holder.iconView.setImageResource(R.drawable.ic_corporate_quiz);
                    break;

                case 42:
                    holder.iconView.setImageResource(R.drawable.ic_quiz_banking_awareness);
                    break;

                case 43:
                    holder.iconView.setImageResource(R.drawable.ic_quiz_marketing_awareness);
                    break;

            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick :");
                    // The counts are read at tap time rather than bind time, so they reflect the
                    // database as it is when the tile is pressed.
                    AppDatabase.getInstance().openDatabase();
                    long pkTestCount = AppDatabase.getInstance().getTestCount();
                    long appContentCount = AppDatabase.getInstance().getAppReadingCount();
                    AppDatabase.getInstance().closeDatabase();

                    // Both counts must be above zero to open the quiz. Otherwise the user is sent
                    // to the sync screen.
                    if (pkTestCount > 0  &&  appContentCount > 0){
                        Intent intent = new Intent(Quiz.this, ExamContainer.class);
                        // The exam id is passed as a string, and the other three extras are always
                        // "".
                        intent.putExtra("exam_id", String.valueOf(quizItems.get(position).getExamId()));
                        intent.putExtra("type", "");
                        intent.putExtra("subcategory", "");
                        intent.putExtra("src", "");
                        startActivity(intent);

                        //animate opening activity transition
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }else {
                        Intent intent = new Intent(Quiz.this, TargetSyncActivity.class);
                        startActivity(intent);
                        //animate opening activity transition
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }
                }
            });
        }

        public QuizViewHolder createHolder(ViewGroup parent, int viewType) {
            // The tile is inflated with its parent for layout params but not attached, because
            // RecyclerView adds it itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_item_new, parent, false);
            return new QuizViewHolder(view);
        }

        /**
         * Holds the tile's container, both titles and the icon, looked up once per inflated view.
         */
        class QuizViewHolder extends RecyclerView.ViewHolder{
            RelativeLayout container;
            TextView titleText, subtitleText;
            ImageView iconView;

            public QuizViewHolder(View itemView) {
                super(itemView);
                container = (RelativeLayout) itemView.findViewById(R.id.rlExamContainer);
                titleText = (TextView) itemView.findViewById(R.id.tvTitle1);
                subtitleText = (TextView) itemView.findViewById(R.id.tvTitle2);
                iconView = (ImageView) itemView.findViewById(R.id.ivExamIcon);
            }
        }
    }
}
