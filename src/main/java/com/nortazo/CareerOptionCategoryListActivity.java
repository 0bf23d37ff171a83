/*
 * Shows career option subcategories, read from the local database, as a two-column grid of colored
 * tiles. loadCategories fills the categories list once, and CategoryAdapter reads that list both
 * to count tiles and to bind each one. On each bind, the tile's color comes from its position and
 * its icon from keywords in its lowercased name. A tap opens CareerOptionContainer with a fixed
 * category, the subcategory name, and src set to this class name.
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
import android.widget.Toast;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

import com.nortazo.database.AppDatabase;
import com.nortazo.careerflite.R;

import java.util.List;

public class CareerOptionCategoryListActivity extends AppCompatActivity {
    private static final String TAG = CareerOptionCategoryListActivity.class.getSimpleName();

    private TextView centerText;
    private RecyclerView recyclerView;
    private List<String> categories;
    private CategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
        // Reuses the exam_fragment layout, which supplies the center_text2 title and the
        // recycler_view list.
        setContentView(R.layout.exam_fragment);
        initViews();
        initTitle();
    }

    private void initViews() {
        centerText=(TextView)findViewById(R.id.center_text2);
        recyclerView=(RecyclerView)findViewById(R.id.recycler_view);
        // Two tiles per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
    }

    private void initTitle() {
        centerText.setText("Career Options");
        // The categories are loaded right after the title is set, so everything happens within
        // onCreate.
        loadCategories();
    }

    private void loadCategories() {
        Log.d(TAG, "loadCategory: ");
        AppDatabase.getInstance().openDatabase();
        // The argument is one string holding two quoted category names separated by a comma, and
        // it is passed exactly as written.
        categories = AppDatabase.getInstance().getSubCategories("'career_options','career_options_hin'");
        AppDatabase.getInstance().closeDatabase();
        for(String name:categories)
        {
            Log.d(TAG, "loadCategory: subcategory : "+name);
        }
        // With no subcategories, only a toast appears and the grid is left without an adapter.
        if(categories.size()>0) {
            adapter = new CategoryAdapter();
            recyclerView.setItemAnimator(new ScaleInAnimator());
            ScaleInAnimationAdapter wrappedAdapter = new ScaleInAnimationAdapter(adapter);
            recyclerView.setAdapter(wrappedAdapter);
        }
        else {
            Toast.makeText(this,"No career option available.",Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_back_in,R.anim.slide_back_out);

    }

    private class CategoryAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCategoryViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((CategoryViewHolder) holder, position);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        public void bindViewHolder(CategoryViewHolder holder, final int position) {
            Log.d(TAG, "onBindViewHolder: ");
            // Visibility and the default icon are set again on every bind, because holders are
            // reused for other positions.
            holder.icon.setVisibility(View.VISIBLE);
            // The eight colors repeat by position. For example, position 9 gives 9 % 8 = 1, which
            // is "#2B9ABB".
            String[] colors = {"#8063C5", "#2B9ABB", "#FB6060", "#88CC45", "#FFB937", "#52BBDB", "#8A4B9E", "#F36A43"};
            holder.container.setBackgroundColor(Color.parseColor(colors[position % 8]));
            holder.title2.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.ic_ebook);
            // An empty subcategory is labeled "Others", but a tap still passes the empty string
            // on.
            if(categories.get(position).isEmpty())
            {
                holder.title1.setText("Others");
            }
            else {
                holder.title1.setText(categories.get(position));
            }
            // The lowercased name is tested against keywords in order, and the first match wins.
            // For example, "Management and Finance" hits "finance" and gets the finance icon
            // before the later "management" check is reached. A name that matches nothing gets the
            // "others" icon.
            String name=categories.get(position).toLowerCase();
            if(name.contains("designing"))
            {
                holder.icon.setImageResource(R.drawable.ic_co_designing);
            }
            else if(name.contains("engineering"))
            {
                holder.icon.setImageResource(R.drawable.ic_co_engineering);
            }
            else if(name.contains("medical"))
            {
                holder.icon.setImageResource(R.drawable.ic_co_medical_science_and_health_care);
            }
            else if(name.contains("finance"))
            {
                holder.icon.setImageResource(R.drawable.ic_co_management_and_finance_);
            }
            else if(name.contains("environment")||name.contains("green world"))
            {
                holder.icon.setImageResource(R.drawable.ic_co_biological_science_and_environment);
            }
            else if(name.contains("physical")||name.contains("science(maths/bio)"))
            {
                holder.icon.setImageResource(R.drawable.ic_co_physical_science);
            }
            else if(name.contains("media"))
            {
                holder.icon.setImageResource(R.drawable.ic_co_media_and_mass_communication);
            }
            else if(name.contains("civil"))
            {
                holder.icon.setImageResource(R.drawable.ic_co_civil_services);
            }
            else if(name.contains("commerce"))
            {
                holder.icon.setImageResource(R.drawable.ic_co_commerce);
            }
            else if(name.contains("defence"))
            {
                holder.icon.setImageResource(R.drawable.ic_co_defence_);
            }
            else if(name.contains("agriculture"))
            {
                holder.icon.setImageResource(R.drawable.ic_co_green_world_and_agriculture);
            }
            else if(name.contains("economics"))
            {
                holder.icon.setImageResource(R.drawable.ic_co_economics_and_statistics);
            }
            else if(name.contains("psychology"))
            {
                holder.icon.setImageResource(R.drawable.ic_co_psychology_and_social_work);
            }
            else if(name.contains("law"))
            {
                holder.icon.setImageResource(R.drawable.ic_co_law_and_legal_affairs);
            }
            else if(name.contains("information technology")||name.contains("it"))
            {
                holder.icon.setImageResource(R.drawable.ic_co_information_technology);
            }
            else if(name.contains("aerospace")||name.contains("shipping"))
            {
                holder.icon.setImageResource(R.drawable.ic_co_aerospace_and_shipping);
            }
            else if(name.contains("air/naval"))
            {
                // "air/naval" names share the aerospace icon.
                holder.icon.setImageResource(R.drawable.ic_co_aerospace_and_shipping);
            }
            else if(name.contains("education")||name.contains("library"))
            {
                holder.icon.setImageResource(R.drawable.ic_co_education_training_and_library);
            }
            else if(name.contains("hotel")||name.contains("hospitality")||name.contains("management"))
            {
                holder.icon.setImageResource(R.drawable.ic_co_hotel_and_hospitality);
            }
            else {
                holder.icon.setImageResource(R.drawable.ic_co_others);

            }
            // Sends category "career_options" for every tile, together with the tapped
            // subcategory, the fixed title and src.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(CareerOptionCategoryListActivity.this,CareerOptionContainer.class);
                    i.putExtra("category","career_options");
                    i.putExtra("subcategory",categories.get(position));
                    i.putExtra("title","Career Options");
                    i.putExtra("src","CareerOptionCategoryListActivity");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_for_in,R.anim.slide_for_out);
                }
            });
        }

        public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.exam_item_new, parent, false);
            CategoryViewHolder viewHolder = new CategoryViewHolder(itemView);
            return viewHolder;
        }


        /**
         * Looks up the tile's container, two titles and icon once, when the holder is created;
         * title2 is always hidden when bound.
         */
        class CategoryViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            TextView title1, title2;
            ImageView icon;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                container = (RelativeLayout) itemView.findViewById(R.id.rlExamContainer);
                title1 = (TextView) itemView.findViewById(R.id.tvTitle1);
                title2 = (TextView) itemView.findViewById(R.id.tvTitle2);
                icon = (ImageView) itemView.findViewById(R.id.ivExamIcon);

            }
        }
    }
}
