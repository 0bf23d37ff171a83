/*
 * Shows the exam list as a two-column grid of coloured tiles read from AppDatabase, and sends a
 * tapped tile either to that exam's screen or to a sync screen. onCreate binds the views, then
 * loadExamsFromDb opens the database, reads the header text and the exam list into examList,
 * closes the database, filters out one exam and attaches the adapter inside an animation wrapper.
 * The inner ExamAdapter reads examList from the activity for its count and for every bind, so the
 * list must be set before the adapter is created. Each tap opens the database again to record the
 * open time and to check whether synced content exists.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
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

import com.nortazo.api.Exam;
import com.nortazo.careerflite.R;
import com.nortazo.database.AppDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ExamActivity extends Activity {
    private static final String logTag = ExamActivity.class.getSimpleName();
    private TextView centerText;
    private ExamActivity.ExamAdapter examAdapter;
    /**
     * Filled only by loadExamsFromDb and shared with ExamAdapter, which indexes into it by adapter
     * position; the adapter is only built once this is non-null and non-empty, so getItemCount
     * never reads a null list.
     */
    private List<Exam> examList;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window feature requests
        // once content has been added.
        requestWindowFeature(1);
        setContentView(R.layout.exam_fragment_new);
        // initViews must run first, since loadExamsFromDb writes into centerText and recyclerView
        // and would hit null fields otherwise.
        this.initViews();
        this.setupContent();
    }

    private void initViews() {
        this.centerText = (TextView) this.findViewById(R.id.center_text2);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        // Two tiles per row; the tile colour in bindExam follows the adapter position, not the row
        // or column.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    private void setupContent() {
        this.loadExamsFromDb();
    }

    @Override
    public void onBackPressed() {
        this.finish();
        // The transition override takes effect only when called right after finish, so it stays
        // after that call.
        this.overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    private void loadExamsFromDb() {
        Log.d(logTag, "loadExamFromDb: ");
        // All reads happen between open and close, and the list is processed only after the
        // database is closed again.
        AppDatabase.getInstance().openDatabase();
        // The screen title comes from the database, not from string resources.
        centerText.setText(AppDatabase.getInstance().getHomeElementName("225"));
        this.examList = AppDatabase.getInstance().getExams("exam", false);
        AppDatabase.getInstance().closeDatabase();
        // On a null or empty list no adapter is set, so the grid stays empty and the header card
        // keeps its layout default.
        if (this.examList != null && this.examList.size() > 0) {
            // the scholarship exam (id 100023) is not listed on this screen
            Exam removedExam = null;
            // The whole list is scanned and only the last matching entry is remembered, so one
            // entry is removed even if several carry the id.
            Iterator iterator = this.examList.iterator();

            while (iterator.hasNext()) {
                Exam scholarshipExam = (Exam) iterator.next();
                if (scholarshipExam.getExamId() == 100023) {
                    removedExam = scholarshipExam;
                }
            }

            if (removedExam != null) {
                // List.remove(Object) drops the first element equal to removedExam, which leaves
                // examList one shorter before the adapter ever reads it.
                this.examList.remove(removedExam);
                Log.d(logTag, "loadExamFromDb: scholarship exam removed");
            }

            // The adapter is created only after filtering, so positions in bindExam line up with
            // the trimmed list.
            this.examAdapter = new ExamActivity.ExamAdapter();
            this.recyclerView.setItemAnimator(new ScaleInAnimator());
            // The wrapper delegates counts and binding to examAdapter and adds a scale-in effect
            // when tiles first appear, while ScaleInAnimator handles later item changes.
            this.recyclerView.setAdapter(new ScaleInAnimationAdapter(this.examAdapter));
            // The header card is driven by three strings stored in the "user" preferences file,
            // each defaulting to an empty string when absent.
            SharedPreferences sp = getSharedPreferences("user", 0);
            // Only the first title decides whether the card shows; when it is present, empty
            // second or third titles are shown as blank text.
            if (!sp.getString("exam_header_title1", "").isEmpty()) {
                TextView tvTitle1 = (TextView) findViewById(R.id.tvTitle1);
                TextView tvTitle2 = (TextView) findViewById(R.id.tvTitle2);
                TextView tvTitle3 = (TextView) findViewById(R.id.tvTitle3);
                tvTitle1.setText(sp.getString("exam_header_title1", ""));
                tvTitle2.setText(sp.getString("exam_header_title2", ""));
                tvTitle3.setText(sp.getString("exam_header_title3", ""));
            } else {
                // With no first title the whole card is removed from the layout rather than left
                // blank.
                findViewById(R.id.cv).setVisibility(View.GONE);
            }

        } else {
            Log.d(logTag, "loadExamFromDb: No exam available");
        }
    }

    /**
     * Binds each entry of the activity's examList to a tile: title texts, a background colour
     * picked by position, an icon picked by exam id, and a click handler that routes by sync
     * state.
     */
    private class ExamAdapter extends RecyclerView.Adapter<ExamActivity.ExamAdapter.ExamViewHolder> {

        @Override
        public void onBindViewHolder(ExamActivity.ExamAdapter.ExamViewHolder holder, int position) {
            // All binding work lives in bindExam so the click handler and styling stay in one
            // place.
            this.bindExam(holder, position);
        }

        @Override
        public ExamActivity.ExamAdapter.ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.inflateItemView(parent, viewType);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public int getItemCount() {
            // Reads the activity's list directly, so any change to examList must be followed by a
            // notify call on this adapter.
            return ExamActivity.this.examList.size();
        }

        public void bindExam(ExamActivity.ExamAdapter.ExamViewHolder holder, int position) {
            // The first title is always set; the subtitle line is hidden entirely when the second
            // title is null or empty, so tiles without it stay compact.
            holder.titleText.setText(ExamActivity.this.examList.get(position).getExamTitle1());
            if (ExamActivity.this.examList.get(position).getExamTitle2() != null && !ExamActivity.this.examList.get(position).getExamTitle2().isEmpty()) {
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.subtitleText.setText(ExamActivity.this.examList.get(position).getExamTitle2());
            } else {
                holder.subtitleText.setVisibility(View.GONE);
            }

            // Reset on every bind because case 99999 hides the icon, and a recycled holder would
            // otherwise keep it hidden for a normal exam.
            holder.iconView.setVisibility(View.VISIBLE);

            // Eight colours cycle by position: for example, position 10 gives 10 % 8 = 2 and the
            // tile gets "#FB6060", and position 8 starts again at "#8063C5".
            String[] colorList = new String[]{"#8063C5", "#2B9ABB", "#FB6060", "#88CC45", "#FFB937", "#52BBDB", "#8A4B9E", "#F36A43"};
            int i = position % 8;
            holder.container.setBackgroundColor(Color.parseColor(colorList[i]));

            // The icon is chosen by exam id, with many ids sharing one drawable; any id not listed
            // here, including gaps such as 6 or 100050, falls to the default branch.
            switch (ExamActivity.this.examList.get(position).getExamId()) {
                case 1:
                    holder.iconView.setImageResource(R.drawable.ic_psa_9th_11th);
                    break;
                case 2:
                    holder.iconView.setImageResource(R.drawable.ic_psa_9th_11th);
                    break;
                case 3:
                    holder.iconView.setImageResource(R.drawable.ic_ntse);
                    break;
                case 4:
                    holder.iconView.setImageResource(R.drawable.ic_ca_cpt);
                    break;
                case 5:
                    holder.iconView.setImageResource(R.drawable.ic_cs_found);
                    break;
                case 7:
                    holder.iconView.setImageResource(R.drawable.ic_bba);
                    break;
                case 8:
                    holder.iconView.setImageResource(R.drawable.ic_cmat);
                    break;
                case 9:
                    holder.iconView.setImageResource(R.drawable.ic_gre);
                    break;
                case 10:
                    holder.iconView.setImageResource(R.drawable.ic_toefl);
                    break;
                case 15:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 16:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 17:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 18:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 19:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 20:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 21:
                    holder.iconView.setImageResource(R.drawable.ic_clat);
                    break;
                case 22:
                    holder.iconView.setImageResource(R.drawable.ic_cbse);
                    break;
                case 23:
                    holder.iconView.setImageResource(R.drawable.ic_cbse);
                    break;
                case 24:
                    holder.iconView.setImageResource(R.drawable.ic_sat);
                    break;
                case 25:
                    holder.iconView.setImageResource(R.drawable.ic_cbse);
                    break;
                case 26:
                    holder.iconView.setImageResource(R.drawable.ic_toefl);
                    break;
                case 27:
                    holder.iconView.setImageResource(R.drawable.ic_mppsc);
                    break;
                case 28:
                    holder.iconView.setImageResource(R.drawable.ic_cbse);
                    break;
                case 29:
                    holder.iconView.setImageResource(R.drawable.ic_cbse);
                    break;
                case 30:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 31:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 32:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 33:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 34:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 35:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 36:
                    holder.iconView.setImageResource(R.drawable.ic_ipcc_group_1);
                    break;
                case 37:
                    holder.iconView.setImageResource(R.drawable.ic_ipcc_group_2);
                    break;
                case 38:
                    holder.iconView.setImageResource(R.drawable.ic_final_group);
                    break;
                case 39:
                    holder.iconView.setImageResource(R.drawable.ic_final_group);
                    break;
                case 99999:
                    // this tile shows the app name as text instead of an icon
                    holder.container.setMinimumHeight(80);
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.iconView.setVisibility(View.GONE);
                    // The comparison is between two equal literals, so this branch always runs and
                    // the text after it is never reached.
                    if ("MCLTest".equals("MCLTest")) {
                        holder.titleText.setText("Career Flite");
                        break;
                    }
                    holder.titleText.setText("MCLTest");
                    break;
                case 100000:
                    holder.iconView.setImageResource(R.drawable.ic_iit_jee);
                    break;
                case 100001:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 100002:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 100003:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 100004:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 100005:
                    holder.iconView.setImageResource(R.drawable.ic_cbse);
                    break;
                case 100006:
                    holder.iconView.setImageResource(R.drawable.ic_cbse);
                    break;
                case 100007:
                    holder.iconView.setImageResource(R.drawable.ic_cbse);
                    break;
                case 100008:
                    holder.iconView.setImageResource(R.drawable.ic_act);
                    break;
                case 100009:
                    holder.iconView.setImageResource(R.drawable.ic_ielts);
                    break;
                case 100010:
                    holder.iconView.setImageResource(R.drawable.ic_gmat);
                    break;
                case 100011:
                    holder.iconView.setImageResource(R.drawable.ic_cbse);
                    break;
                case 100012:
                    holder.iconView.setImageResource(R.drawable.ic_olympiad_6th);
                    break;
                case 100013:
                    holder.iconView.setImageResource(R.drawable.ic_olympiad_7th);
                    break;
                case 100014:
                    holder.iconView.setImageResource(R.drawable.ic_olympiad_8th);
                    break;
                case 100015:
                    holder.iconView.setImageResource(R.drawable.ic_icse_9th);
                    break;
                case 100016:
                    holder.iconView.setImageResource(R.drawable.ic_icse_10th);
                    break;
                case 100017:
                    holder.iconView.setImageResource(R.drawable.ic_isc_11th);
                    break;
                case 100018:
                    holder.iconView.setImageResource(R.drawable.ic_isc_12th);
                    break;
                case 100019:
                    holder.iconView.setImageResource(R.drawable.ic_vocabulary);
                    break;
                case 100020:
                    holder.iconView.setImageResource(R.drawable.ic_grammer);
                    break;
                case 100021:
                    holder.iconView.setImageResource(R.drawable.ic_verbal_ability);
                    break;
                case 100022:
                    holder.iconView.setImageResource(R.drawable.ic_reading_comp);
                    break;
                case 100024:
                    holder.iconView.setImageResource(R.drawable.ic_12th_science);
                    break;
                case 100025:
                    holder.iconView.setImageResource(R.drawable.ic_11th_science);
                    break;
                case 100026:
                    holder.iconView.setImageResource(R.drawable.ic_fundamental_of_accounts);
                    break;
                case 100027:
                    holder.iconView.setImageResource(R.drawable.ic_mercantile_law);
                    break;
                case 100028:
                    holder.iconView.setImageResource(R.drawable.ic_general_economics);
                    break;
                case 100029:
                    holder.iconView.setImageResource(R.drawable.ic_quantitude_aptit);
                    break;
                case 100030:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 100031:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 100032:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 100033:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 100034:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 100035:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 100036:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 100037:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 100038:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 100039:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 100040:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 100041:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 100042:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 100043:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 100044:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 100045:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 100046:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 100047:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 100048:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 100049:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 100051:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 100052:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 100053:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 100054:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 100055:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 100056:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 100057:
                    holder.iconView.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 100058:
                    holder.iconView.setImageResource(R.drawable.ic_a_hin);
                    break;
                case 100059:
                    holder.iconView.setImageResource(R.drawable.ic_davv_cet);
                    break;
                default:
                    // Unknown ids get a taller minimum height and a generic icon, so new exams
                    // still show a tile without a matching case.
                    holder.container.setMinimumHeight(100);
                    holder.iconView.setImageResource(R.drawable.ic_cbse);
            }

            // A fresh listener is set on each bind, replacing the one left by a recycled holder;
            // it keeps the position passed to this bind and reads the exam at that index when
            // tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(ExamActivity.logTag, "onClick :" + ExamActivity.this.examList.get(position).getExamId() + "  " + ExamActivity.this.examList.get(position).getExamName());

                    // The database is opened on each tap so the counts reflect any sync done since
                    // the screen was built.
                    AppDatabase.getInstance().openDatabase();
                    long testCount = AppDatabase.getInstance().getTestCount();
                    long appReadingCount = AppDatabase.getInstance().getAppReadingCount();

                    // The open time is written in local time as year-month-day hour:minute:second,
                    // before the route is chosen, so it is recorded even when the user is sent to
                    // sync instead.
                    AppDatabase.getInstance().updateLastOpenDate(String.valueOf(ExamActivity.this.examList.get(position).getExamId()),
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    AppDatabase.getInstance().closeDatabase();

                    // content must be synced before an exam can be opened
                    if (testCount > 0L && appReadingCount > 0L) {
                        Intent i;
                        i = new Intent(ExamActivity.this, ExamContainer.class);
                        // The id is passed as a String, and the empty src means ExamContainer
                        // takes its normal path rather than the notification one.
                        i.putExtra("exam_id", String.valueOf(ExamActivity.this.examList.get(position).getExamId()));
                        i.putExtra("type", "");
                        i.putExtra("subcategory", "");
                        i.putExtra("src", "");
                        ExamActivity.this.startActivity(i);
                        ExamActivity.this.overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    } else {
                        Intent i = new Intent(ExamActivity.this, TargetSyncActivity.class);
                        ExamActivity.this.startActivity(i);
                        ExamActivity.this.overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }
                }
            });
        }

        public ExamActivity.ExamAdapter.ExamViewHolder inflateItemView(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, since RecyclerView attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_item_new, parent, false);
            return new ExamActivity.ExamAdapter.ExamViewHolder(view);
        }

        /**
         * Caches the four tile views once per inflated item so bindExam avoids repeated lookups.
         */
        class ExamViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            TextView titleText;
            TextView subtitleText;
            ImageView iconView;

            public ExamViewHolder(View itemView) {
                super(itemView);
                this.container = (RelativeLayout) itemView.findViewById(R.id.rlExamContainer);
                this.titleText = (TextView) itemView.findViewById(R.id.tvTitle1);
                this.subtitleText = (TextView) itemView.findViewById(R.id.tvTitle2);
                this.iconView = (ImageView) itemView.findViewById(R.id.ivExamIcon);
            }
        }
    }
}
