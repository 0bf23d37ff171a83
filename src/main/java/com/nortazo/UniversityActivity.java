/*
 * Shows a fixed list of universities, built in code, as a two-column grid of coloured tiles, and
 * opens UniversityContainer for the tapped one. onCreate sets the layout, then initViews sets up
 * the grid and loadUniversities builds the Exam entries and attaches the adapter. Nothing is read
 * from storage or the network. Each tile's click sends that entry's code and hash on as the next
 * screen's extras.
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

import com.nortazo.api.Exam;
import com.nortazo.careerflite.R;

import java.util.ArrayList;
import java.util.List;

public class UniversityActivity extends Activity {
    private static final String TAG = UniversityActivity.class.getSimpleName();


    private RecyclerView recyclerView;
    /**
     * Filled by loadUniversities before the adapter is attached; the adapter reads it by position.
     */
    private List<Exam> universities;
    Intent intent = null;
    TextView centerText;
    private UniversityAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exam_fragment);
        // initViews runs first because loadUniversities attaches the adapter to recyclerView.
        initViews();
        initData();
    }

    private void initViews() {
        centerText = (TextView) findViewById(R.id.center_text2);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Two tiles per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    private void initData() {
        loadUniversities();
    }


    @Override
    public void onBackPressed() {
        // The slide-back animation set after finish applies to this exit.
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    private class UniversityAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindUniversityItem((UniversityViewHolder) holder, position);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createUniversityViewHolder(parent, viewType);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public int getItemCount() {
            return universities.size();
        }

        public void bindUniversityItem(UniversityViewHolder holder, final int position) {
            holder.titleView.setText(universities.get(position).getExamName());
            // The subtitle is shown only for a non-empty examTitle2; loadUniversities sets no
            // examTitle2 on its entries.
            if (universities.get(position).getExamTitle2() != null && !universities.get(position).getExamTitle2().isEmpty()) {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(universities.get(position).getExamTitle2());
            } else {
                holder.subtitleView.setVisibility(View.GONE);
            }
            holder.iconView.setVisibility(View.VISIBLE);
            // Colours repeat every 8 positions, so position 9 gets 9 % 8 = 1, the second colour.
            String[] bgColor = {"#8063C5", "#2B9ABB", "#FB6060", "#88CC45", "#FFB937", "#52BBDB", "#8A4B9E", "#F36A43"};
            holder.itemContainer.setBackgroundColor(Color.parseColor(bgColor[position % 8]));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick :");
                    Intent intent = new Intent(UniversityActivity.this, UniversityContainer.class);
                    // Passes getExamTitle1 as the category and getTag as inst_hash.
                    // loadUniversities stores each university's code and hash in these two fields.
                    intent.putExtra("category", universities.get(position).getExamTitle1());
                    // subcategory is always empty and src is this class's simple name.
                    intent.putExtra("subcategory", "");
                    intent.putExtra("inst_hash",universities.get(position).getTag());
                    intent.putExtra("src",TAG);
                    startActivity(intent);
                }
            });
        }


        public UniversityViewHolder createUniversityViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_item_new, parent, false);
            return new UniversityViewHolder(view);
        }


        class UniversityViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout itemContainer;
            TextView titleView;
            TextView subtitleView;
            ImageView iconView;

            public UniversityViewHolder(View itemView) {
                super(itemView);
                itemContainer = (RelativeLayout) itemView.findViewById(R.id.rlExamContainer);
                titleView = (TextView) itemView.findViewById(R.id.tvTitle1);
                subtitleView = (TextView) itemView.findViewById(R.id.tvTitle2);
                iconView = (ImageView) itemView.findViewById(R.id.ivExamIcon);
            }
        }
    }


    /**
     * Builds eleven entries with ids 101 to 111, each with status 1; the display name goes to the
     * tile title.
     */
    private void loadUniversities() {
        Log.d(TAG, "loadList: ");
        universities = new ArrayList<>();
        // The variable is reused, but each entry gets a new Exam instance, so the list holds
        // eleven distinct objects.
        Exam university = new Exam();
        university.setExamId(101);
        university.setExamName("Rajiv Gandhi Proudyogiki Vishwavidyalaya");
        university.setTag("2d5ec2c9c89a3df654861e978278d74");
        university.setExamTitle1("MP_RGTU");
        university.setStatus(1);
        universities.add(university);
        university = new Exam();
        university.setExamId(102);
        university.setExamName("Devi Ahilya University");
        university.setTag("71388617fa8400db6fe8e4407c15776");
        university.setExamTitle1("MP_DAU");
        university.setStatus(1);
        universities.add(university);
        university = new Exam();
        university.setExamId(103);
        university.setExamName("Barkatullah University");
        university.setTag("5e97e35eb5c10db1d8c17fbd4993cbf");
        university.setExamTitle1("MP_BU");
        university.setStatus(1);
        universities.add(university);
        university = new Exam();
        university.setExamId(104);
        university.setExamName("Jiwaji University");
        university.setTag("41420fc76dd721c1e4e5d89292f0c01");
        university.setExamTitle1("MP_JU");
        university.setStatus(1);
        universities.add(university);
        university = new Exam();
        university.setExamId(105);
        university.setExamName("Awadhesh Pratap Singh University");
        university.setTag("6a211f2e09fbc6244f630db14e788df");
        university.setExamTitle1("MP_APSU");
        university.setStatus(1);
        universities.add(university);
        university = new Exam();
        university.setExamId(106);
        university.setExamName("Madhya Pradesh Bhoj Open University");
        university.setTag("f05772513344e8c5b99979c311c0c96");
        university.setExamTitle1("MP_MPBOU");
        university.setStatus(1);
        universities.add(university);
        university = new Exam();
        university.setExamId(107);
        university.setExamName("Rani Durgavati University");
        university.setTag("16c69031d46667ef58fdcd0e8b30e0a");
        university.setExamTitle1("MP_RDU");
        university.setStatus(1);
        universities.add(university);
        university = new Exam();
        university.setExamId(108);
        university.setExamName("Vikram University");
        university.setTag("49ed2ef6c768f14338a001a0c3fb25f");
        university.setExamTitle1("MP_VU");
        university.setStatus(1);
        universities.add(university);
        university = new Exam();
        university.setExamId(109);
        university.setExamName("Dr. Harisingh Gour University");
        university.setTag("c802873146e86aa8946c3ae03354433");
        university.setExamTitle1("MP_HSGU");
        university.setStatus(1);
        universities.add(university);
        university = new Exam();
        university.setExamId(110);
        university.setExamName("Jawaharlal Nehru Agriculture University");
        university.setTag("0d2f14c3e86e5fe46a69fd0d7113037");
        university.setExamTitle1("MP_JNAU");
        university.setStatus(1);
        universities.add(university);
        university = new Exam();
        university.setExamId(111);
        university.setExamName("Makhanlal Chaturvedi National University of Journalism and Communication");
        university.setTag("b685807076c216b627a8ace08722bbc");
        university.setExamTitle1("MP_MCNUJC");
        university.setStatus(1);
        universities.add(university);

        // The adapter is wrapped in a scale-in animation adapter, with a fade-in animator for item
        // changes.
        if (universities != null && universities.size() > 0) {
            adapter = new UniversityAdapter();
            recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.FadeInAnimator());
            recyclerView.setAdapter(new jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter(adapter));
        } else {
            Log.d(TAG, "loadExamFromDb: No exam available");
        }

    }
}
