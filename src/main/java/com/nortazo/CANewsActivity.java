/*
 * Pages through the current-affairs items of one category, starting at the position passed in the
 * intent. The items are read once from AppDatabase in onCreate and shared by the inner pager
 * adapter and both listeners. The adapter renders each item's HTML content into its own page. The
 * previous and next image buttons step the ViewPager, and the page-change listener keeps the
 * position label and button visibility in step with the page shown.
 */
package com.nortazo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortazo.api.AppReading;
import com.nortazo.careerflite.R;
import com.nortazo.database.AppDatabase;
import com.nortazo.helper.AppHelper;
import com.nortazo.helper.HtmlImageGetter;

import java.util.List;

public class CANewsActivity extends AppCompatActivity{
    private static final String LOG_TAG = CANewsActivity.class.getSimpleName();
    private ImageView nextButton,previousButton;
    /**
     * Zero-based index of the page shown; it starts from the intent's "position" extra (default 0)
     * and is updated in onPageSelected.
     */
    private int currentPosition=0;
    private TextView positionInfo;
    /**
     * Loaded once in onCreate; getCount and every boundary check read its size.
     */
    private List<AppReading> newsItems;
    private ViewPager pager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canews);
        bindViews();
        String category=getIntent().getStringExtra("category");
        currentPosition=getIntent().getIntExtra("position",0);
        Log.d(LOG_TAG,"onCreate:  position:"+currentPosition);
        AppDatabase.getInstance().openDatabase();
        // The database is opened and closed just around this one read.
        newsItems=AppDatabase.getInstance().getCurrentAffairsByCategory(category);
        AppDatabase.getInstance().closeDatabase();

        setListeners();
        // Shows the zero-based index, so the first of 5 items reads "0 of 5".
        positionInfo.setText((currentPosition)+" of "+newsItems.size());
        Log.d(LOG_TAG,"initData: "+currentPosition+"   "+newsItems.size());
        // With 5 items, position 0 hides previous, position 4 hides next, and positions 1 to 3
        // show both.
        if(currentPosition==0){
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }else if(currentPosition==newsItems.size()-1){
            nextButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.VISIBLE);
        }else{
            nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);
        }

        NewsPagerAdapter pagerAdapter=new NewsPagerAdapter(CANewsActivity.this);
        pager.setAdapter(pagerAdapter);
        // The adapter must be set first, since setCurrentItem selects among the adapter's pages.
        pager.setCurrentItem(currentPosition);
    }

    private void bindViews(){
        TextView titleText = (TextView) findViewById(R.id.center_text2);
        titleText.setText(getResources().getString(R.string.current_affairs));
        titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vocabulary_icon, 0, 0, 0);
        titleText.setCompoundDrawablePadding(5);
        positionInfo=(TextView) findViewById(R.id.tvPositionInfo);
        nextButton=(ImageView) findViewById(R.id.next);
        previousButton=(ImageView) findViewById(R.id.previous);
        pager=(ViewPager) findViewById(R.id.viewPagerCA);
    }

    private void setListeners(){
        Log.d(LOG_TAG,"setListeners:  ");
        nextButton.setOnClickListener(navClickListener);
        previousButton.setOnClickListener(navClickListener);
        pager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onBackPressed() {
        Log.d(LOG_TAG,"onBackPressed");
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    /**
     * Besides moving the pager, the buttons repeat the same visibility rules as onPageSelected, so
     * both paths leave the buttons in the same state.
     */
    View.OnClickListener navClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.previous:
                    Log.d(LOG_TAG,"previous button clicked :position=" + currentPosition);
                    // ViewPager clamps the index, so stepping back from page 0 stays on page 0.
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                    if (pager.getCurrentItem() == 0) {
                        previousButton.setVisibility(View.GONE);
                        nextButton.setVisibility(View.VISIBLE);
                    } else {
                        previousButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.next:
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    // The check reads the pager after the move, so reaching the last index hides
                    // next.
                    if (pager.getCurrentItem() == newsItems.size() - 1) {
                        nextButton.setVisibility(View.GONE);
                        previousButton.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.setVisibility(View.VISIBLE);
                        previousButton.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Fires for both swipes and button taps, so the label is updated only here.
            currentPosition=position;
            positionInfo.setText((currentPosition)+" of "+newsItems.size());
            if (pager.getCurrentItem() == 0) {
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            }else if(pager.getCurrentItem() == newsItems.size() - 1) {
                nextButton.setVisibility(View.GONE);
                previousButton.setVisibility(View.VISIBLE);
            }else{
                nextButton.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
            }
        }
    };

    private class NewsPagerAdapter extends PagerAdapter {
        Context context;
        TextView contentView;
        NewsPagerAdapter(Context context){
            this.context=context;
        }
        @Override
        public int getCount() {
            return newsItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself as its key, so an identity check is
            // enough.
            return view==((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view=inflater.inflate(R.layout.item_current_affairs,container,false);
            // contentView is reassigned for every page created, so it only ever refers to the most
            // recently built page.
            contentView=(TextView)view.findViewById(R.id.tvContent);

            // HtmlImageGetter loads the images for <img> tags, no tag handler is given, and the
            // result goes through AppHelper.trimTrailingNewlines before it is shown.
            contentView.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(newsItems.get(position).getContent(),
                    new HtmlImageGetter(contentView,CANewsActivity.this), null)));


            // Each page view gets its position as its id.
            view.setId(position);
            ((ViewPager)container).addView(view,0);
            return view;
        }

        /**
         * Removes the page view added in instantiateItem when the pager drops that page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }
    }
}
