/*
 * Lists reading items from the local database for one category, or for one category and
 * subcategory, and opens the tapped item. initData reads the launch extras. The src extra picks
 * which database query fills contentList, and a "gcm" source for career_options first triggers
 * DataSync.syncAppReading. contentList is the data behind ContentAdapter: it supplies the row
 * count, the text of each row and the target of each click. Items without a usable URL open in
 * Content by hash, and the rest open in WebArticle.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import com.nortazo.api.AppReading;
import com.nortazo.helper.AppHelper;
import com.nortazo.helper.DataSync;
import com.nortazo.database.AppDatabase;
import com.nortazo.util.DividerItemDecoration;
import com.nortazo.careerflite.R;
import com.nortazo.tab.WebArticle;

import java.util.List;

public class CareerOptionActivity extends Activity {
    private static final String TAG = CareerOptionActivity.class.getSimpleName();
    /**
     * Start as "" so that a missing optional extra still leaves a non-null string for the
     * comparisons in initData.
     */
    private String category="",src="",title="",subcategory="";
    private RecyclerView recyclerView;
    private List<AppReading> contentList;
    private ContentAdapter adapter;
    private TextView noRecordText,centerText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recycler_list);
        initViews();
        initData();
    }

    private void initViews() {
        noRecordText=(TextView)findViewById(R.id.norecord);
        centerText=(TextView)findViewById(R.id.center_text2);
        recyclerView=(RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    private void initData() {
        // Unlike the other extras, category has no fallback, so callers must always supply it.
        category=getIntent().getStringExtra("category");

        if (getIntent().hasExtra("subcategory")) {
            subcategory=getIntent().getStringExtra("subcategory");
        } else {
            subcategory="";
        }
        if (getIntent().hasExtra("src")) {
            src=getIntent().getStringExtra("src");
        } else {
            src="";
        }

        if (getIntent().hasExtra("title")) {
            title=getIntent().getStringExtra("title");
        } else {
            title="";
        }

        Log.d(TAG, "initData: "+category);
        // Sync runs only when src is "gcm" and the category is career_options, and it is started
        // before the list is loaded below.
        if(src.equals("gcm")&&category.equals("career_options"))
        {
            DataSync.syncAppReading(this);
        }
        centerText.setText(title);
        // An src equal to that class name selects the subcategory query. Any other value,
        // including "", filters by category alone.
        if(src.equals("CareerOptionCategoryListActivity"))
        {
            loadSubcategoryContent(category,subcategory);
        }
        else {
            loadContentList(category);
        }
    }

    /**
     * Opens and closes the shared database around a single query. An empty result shows the
     * no-record text and hides the list instead of attaching an adapter. The divider decoration is
     * added only when there are items, and once per onCreate.
     */
    private void loadContentList(String category) {
        Log.d(TAG, "getContentList: " + category);
        AppDatabase.getInstance().openDatabase();
        contentList = AppDatabase.getInstance().getContentListByCategory(category);
        AppDatabase.getInstance().closeDatabase();
        if (contentList.size() > 0) {
            adapter = new ContentAdapter();
            recyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider));
            // The wrapping adapter plays a slide-in animation as rows are bound, while
            // FadeInAnimator handles item changes.
            SlideInLeftAnimationAdapter wrappedAdapter = new SlideInLeftAnimationAdapter(adapter);
            FadeInAnimator animator = new FadeInAnimator();
            recyclerView.setItemAnimator(animator);
            recyclerView.setAdapter(wrappedAdapter);
        } else {
            noRecordText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
    /**
     * Same flow as loadContentList, but the query matches both the category and the subcategory.
     */
    private void loadSubcategoryContent(String category, String subcategory) {
        Log.d(TAG, "getContentList: " + category+"  "+subcategory);
        AppDatabase.getInstance().openDatabase();
        contentList = AppDatabase.getInstance().getContentListBySubcategory(category, subcategory);
        AppDatabase.getInstance().closeDatabase();
        if (contentList.size() > 0) {
            adapter = new ContentAdapter();
            recyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider));
            SlideInLeftAnimationAdapter wrappedAdapter = new SlideInLeftAnimationAdapter(adapter);
            FadeInAnimator animator = new FadeInAnimator();
            recyclerView.setItemAnimator(animator);
            recyclerView.setAdapter(wrappedAdapter);
        } else {
            noRecordText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super, then replaces the default exit animation with the
        // backward slide.
        finish();
        overridePendingTransition(R.anim.slide_back_in,R.anim.slide_back_out);
    }

    /**
     * Reads contentList from the activity directly, so the list must be loaded before this adapter
     * is attached.
     */
    private class ContentAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createContentViewHolder(parent, viewType);
        }

        public ContentViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem, parent, false);
            ContentViewHolder viewHolder = new ContentViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ContentViewHolder) holder, position);
        }

        public void bindViewHolder(ContentViewHolder holder, final int position) {
            holder.titleText.setText((contentList.get(position).getTitle()));
            // Dates are formatted through AppHelper with the "appReading" mode.
            holder.dateText.setText(AppHelper.formatDate(contentList.get(position).getAddDate(),"appReading"));
            // A new listener is set on every bind, which replaces the one left on a recycled row.
            // It captures the position at bind time.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null URL, an empty URL or the literal text "null" opens the item in
                    // Content by its hash. For example, a URL of "null" goes to Content, and any
                    // real URL goes to WebArticle.
                    if(contentList.get(position).getUrl()==null||contentList.get(position).getUrl().isEmpty()||contentList.get(position).getUrl().equals("null")) {
                        Intent intent = new Intent(CareerOptionActivity.this, Content.class);
                        intent.putExtra("id", contentList.get(position).getHash());
                        // Passes this screen's title on so the next screen can show it.
                        intent.putExtra("info_title",title);
                        intent.putExtra("activity","CareerOptionActivity");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }
                    else {
                        Intent i=new Intent(CareerOptionActivity.this,WebArticle.class);
                        i.putExtra("url",contentList.get(position).getUrl());
                        i.putExtra("info_title",title);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_for_in,R.anim.slide_for_out);

                    }
                }
            });
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public int getItemCount() {
            return contentList.size();
        }

        /**
         * Caches the row's views once, when the holder is created, so binding does not look them
         * up again.
         */
        class ContentViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            TextView dateText;
            RelativeLayout rowLayout;

            ContentViewHolder(View view) {
                super(view);
                titleText = (TextView) view.findViewById(R.id.itemcontent);
                dateText = (TextView) view.findViewById(R.id.itemdate);
                rowLayout = (RelativeLayout) view.findViewById(R.id.rlListItem);

            }
        }
    }
}
