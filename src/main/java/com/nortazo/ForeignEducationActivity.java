/*
 * Shows a two-column grid of entries read from the local database, with the screen title taken
 * from a database lookup. Each cell gets a background colour cycled by position and an icon chosen
 * by the entry's exam id. A tap checks how many readings are stored locally. If there are any,
 * ForeignEducationContainer opens with a category string mapped from the same exam id. Otherwise
 * TargetSyncActivity opens. All database reads run synchronously on the main thread, both in
 * onCreate and on each tap.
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

public class ForeignEducationActivity extends Activity {
    /**
     * Also passed as the "src" extra when the container screen is opened.
     */
    private static final String TAG = ForeignEducationActivity.class.getSimpleName();

    private TextView titleText;

    private RecyclerView recyclerView;
    private ExamAdapter adapter;
    private List<Exam> examList;
    Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exam_fragment);
        initViews();
        initData();

    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.center_text2);
        // initialize RecyclerView and set layout manager
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Two columns, filled left to right, so positions 0 and 1 share the first row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    private void initData() {
        Log.d(TAG, "initData");

        loadExamsFromDb();

    }

    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    private void loadExamsFromDb() {
        Log.d(TAG, "loadFEFromDb: ");
        //fetch data from local database
        AppDatabase.getInstance().openDatabase(); //open db
        //set the title like EXAMS/JOBS
        titleText.setText(AppDatabase.getInstance().getHomeElementName("231"));
        // The title read and this list read both happen between the open and close calls. "fe" and
        // false are passed straight to getExams.
        examList = AppDatabase.getInstance().getExams("fe", false);

        AppDatabase.getInstance().closeDatabase(); //close db connection
        // A null or empty result leaves the grid without an adapter, so it shows nothing. Only a
        // log line records this.
        if (examList != null && examList.size() > 0) {
            //loaded data in adapter and set to recyclerview
            adapter = new ExamAdapter();
            recyclerView.setItemAnimator(new SlideInLeftAnimator());
            // The scale-in wrapper animates cells as they first appear. SlideInLeftAnimator covers
            // later item changes.
            recyclerView.setAdapter(new jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter(adapter));

        } else {
            Log.d(TAG, "loadExamFromDb: No exam available");
        }

    }

    private class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.ExamViewHolder> {
        @Override
        public void onBindViewHolder(ExamViewHolder examViewHolder, int i) {
            bindExamViewHolder(examViewHolder, i);

        }

        class ExamViewHolder extends RecyclerView.ViewHolder {
            TextView titleText, subtitleText;
            ImageView iconView;
            RelativeLayout container;

            public ExamViewHolder(View itemView) {
                super(itemView);
                container = (RelativeLayout) itemView.findViewById(R.id.rlExamContainer);
                titleText = (TextView) itemView.findViewById(R.id.tvTitle1);
                subtitleText = (TextView) itemView.findViewById(R.id.tvTitle2);
                iconView = (ImageView) itemView.findViewById(R.id.ivExamIcon);
            }
        }

        public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.exam_item_new, parent, false);
            ExamViewHolder vh = new ExamViewHolder(v);
            return vh;
        }

        /**
         * The subtitle is hidden with GONE when the second title is null or empty. Its visibility
         * is set in both branches because recycled holders keep whatever state they had last.
         */
        public void bindExamViewHolder(final ExamViewHolder holder, final int position) {

            holder.titleText.setText(examList.get(position).getExamTitle1());
            if (examList.get(position).getExamTitle2() != null && !examList.get(position).getExamTitle2().isEmpty()) {
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.subtitleText.setText(examList.get(position).getExamTitle2());
            } else
                holder.subtitleText.setVisibility(View.GONE);
            // The icon is made visible on every bind, for the same recycling reason.
            holder.iconView.setVisibility(View.VISIBLE);
            String[] colors = {"#8063C5", "#2B9ABB", "#FB6060", "#88CC45", "#FFB937", "#52BBDB", "#8A4B9E", "#F36A43"};
            // The colour depends on position, not on the exam. For example, position 9 gives 9 % 8
            // = 1, the second colour, so the colours repeat every eight cells.
            holder.container.setBackgroundColor(Color.parseColor(colors[position % colors.length]));

            // Ids 20001 to 20014 each get their own drawable. Any other id falls to the default
            // icon.
            switch (examList.get(position).getExamId()) {
                case 20001:
                    holder.iconView.setImageResource(R.drawable.ic_foreign_exam_info);
                    break;
                case 20002:
                    holder.iconView.setImageResource(R.drawable.ic_uk_);
                    break;
                case 20003:
                    holder.iconView.setImageResource(R.drawable.ic_canada_);
                    break;
                case 20004:
                    holder.iconView.setImageResource(R.drawable.ic_others);
                    break;
                case 20005:
                    holder.iconView.setImageResource(R.drawable.ic_usa);
                    break;
                case 20006:
                    holder.iconView.setImageResource(R.drawable.ic_uae_);
                    break;
                case 20007:
                    holder.iconView.setImageResource(R.drawable.ic_india_);
                    break;
                case 20008:
                    holder.iconView.setImageResource(R.drawable.ic_singapore_);
                    break;
                case 20009:
                    holder.iconView.setImageResource(R.drawable.ic_hongkong_);
                    break;
                case 20010:
                    holder.iconView.setImageResource(R.drawable.ic_europe_);
                    break;
                case 20011:
                    holder.iconView.setImageResource(R.drawable.ic_nz);
                    break;
                case 20012:
                    holder.iconView.setImageResource(R.drawable.ic_australia_);
                    break;
                case 20013:
                    holder.iconView.setImageResource(R.drawable.ic_university_updates_);
                    break;
                case 20014:
                    holder.iconView.setImageResource(R.drawable.ic_fe_scholarship);
                    break;
                default:
                    holder.iconView.setImageResource(R.drawable.ic_grammer);
                    break;

            }

            // The reading count is read again on every tap, with the database opened and closed
            // around that one query.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick :");
                    AppDatabase.getInstance().openDatabase();
                    long appReadingCount = AppDatabase.getInstance().getAppReadingCount();
                    AppDatabase.getInstance().closeDatabase();
                    // At least one stored reading opens the container screen. A count of zero
                    // opens the sync screen instead, with the forward slide animation.
                    if (appReadingCount > 0) {
                        Intent intent = new Intent(ForeignEducationActivity.this, ForeignEducationContainer.class);
                        // Uses the same id range as the icon switch. An id outside that range
                        // sends an empty category.
                        switch (examList.get(position).getExamId()) {
                            case 20001:
                                intent.putExtra("category", "FE_USA");
                                break;
                            case 20002:
                                intent.putExtra("category", "FE_UK");
                                break;
                            case 20003:
                                intent.putExtra("category", "FE_CANADA");
                                break;
                            case 20004:
                                intent.putExtra("category", "FE_OTHERS");
                                break;
                            case 20005:
                                intent.putExtra("category", "FE_USAINFO");
                                break;
                            case 20006:
                                intent.putExtra("category", "FE_UAE");
                                break;
                            case 20007:
                                intent.putExtra("category", "FE_INDIA");
                                break;
                            case 20008:
                                intent.putExtra("category", "FE_SINGAPORE");
                                break;
                            case 20009:
                                intent.putExtra("category", "FE_HONGKONG");
                                break;
                            case 20010:
                                intent.putExtra("category", "FE_EUROPE");
                                break;
                            case 20011:
                                intent.putExtra("category", "FE_NEWZEALAND");
                                break;
                            case 20012:
                                intent.putExtra("category", "FE_AUSTRALIA");
                                break;
                            case 20013:
                                intent.putExtra("category", "FE_UNIUPDATES");
                                break;
                            case 20014:
                                intent.putExtra("category", "FE_SCHOLARSHIP");
                                break;
                            default:
                                intent.putExtra("category", "");
                                break;
                        }

                        // The subcategory is always empty when sent from this screen.
                        intent.putExtra("subcategory", "");
                        intent.putExtra("src", TAG);
                        // Started without overridePendingTransition, unlike the sync branch, so
                        // the default transition plays.
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ForeignEducationActivity.this, TargetSyncActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The adapter is created only after examList is found non-null and non-empty.
            return examList.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }

}
