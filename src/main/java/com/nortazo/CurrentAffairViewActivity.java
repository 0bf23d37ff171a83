/*
 * Shows one current-affairs article's HTML content with previous and next arrows that step through
 * every article of the same category. onCreate loads the layout, then initData reads the
 * category's articles from AppDatabase, finds the one whose hash matches the intent extra, renders
 * it and hides any arrow that is already at an end of the list. setListeners then wires both
 * arrows to navigationListener, which moves position and re-renders. The articles list and
 * position are the state shared between these steps.
 */
package com.nortazo;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nortazo.api.AppReading;
import com.nortazo.careerflite.R;
import com.nortazo.database.AppDatabase;
import com.nortazo.helper.AppHelper;
import com.nortazo.helper.HtmlImageGetter;

import java.util.List;

public class CurrentAffairViewActivity extends Activity {
    private static final String TAG = CurrentAffairViewActivity.class.getSimpleName();
    TextView contentView=null;
    TextView titleView=null;
    private TextView positionInfo;
    private ImageView nextButton;
    private ImageView previousButton;
    private ScrollView contentScroll;
    private String category;

    private String hash;
    private List<AppReading> articles;
    /**
     * Index into articles of the shown item; it stays 0 if no article's hash matches.
     */
    private int position=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.description);
        initViews();
        initData();
        setListeners();
    }

    private void initViews() {
        contentView =(TextView)findViewById(R.id.tvContent);
        titleView=(TextView)findViewById(R.id.center_text2);
        positionInfo=(TextView)findViewById(R.id.tvPositionInfo);
        nextButton=(ImageView)findViewById(R.id.next);
        previousButton=(ImageView)findViewById(R.id.previous);
        contentScroll=(ScrollView)findViewById(R.id.svContent);
    }

    private void setListeners() {
        nextButton.setOnClickListener(navigationListener);
        previousButton.setOnClickListener(navigationListener);
    }

    private void initData() {
        category=getIntent().getStringExtra("category");
        hash=getIntent().getStringExtra("hash");
        titleView.setText("Current Affairs");
        // The database is opened just for this query and closed right after it.
        AppDatabase.getInstance().openDatabase();
        articles=AppDatabase.getInstance().getCurrentAffairsByCategory(category);
        AppDatabase.getInstance().closeDatabase();
        // Every article is checked, so if several share the hash the last match is shown. Content
        // is rendered from HTML with images fetched by HtmlImageGetter and trailing newlines
        // trimmed.
        for (int i=0;i<articles.size();i++){
            AppReading appReading=articles.get(i);
            if(appReading.getHash().equals(hash)){
                contentView.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(appReading.getContent(),
                        new HtmlImageGetter(contentView, this),null)));
                position=i;
            }
        }
        // Shows position beside the total, e.g. "3 of 10" for index 3 of ten articles.
        positionInfo.setText(position+" of "+articles.size());
        Log.d(TAG, "initData: "+position+"   "+articles.size());
        // With a single article both checks hold and both arrows are hidden.
        if(position==0){
            previousButton.setVisibility(View.GONE);
        }
        if(position==(articles.size()-1)){
            nextButton.setVisibility(View.GONE);
        }
    }

    View.OnClickListener navigationListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.previous:
                    Log.d(TAG, "previous button clicked :position="+position);
                    // Stepping back always leaves a later item, so the next arrow is shown again.
                    nextButton.setVisibility(View.VISIBLE);
                    // The guard keeps position from going below 0.
                    if((articles.size()>0)&&(position>0)){
                        position--;
                        positionInfo.setText(position+" of "+articles.size());
                        contentScroll.scrollTo(0,0);
                        String content=articles.get(position).getContent();
                        contentView.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(content,
                                new HtmlImageGetter(contentView, CurrentAffairViewActivity.this),null)));
                    }
                    if(position==0){
                        previousButton.setVisibility(View.GONE);
                    }
                    break;
                case R.id.next:
                    // position is increased before the bounds check. For example, with 5 articles
                    // and position 3 it becomes 4, index 4 is shown and the next arrow is hidden
                    // because 4 is the last index.
                    position++;
                    Log.d(TAG, "next button clicked: position="+position);
                    previousButton.setVisibility(View.VISIBLE);
                    positionInfo.setText(position+" of "+articles.size());
                    if(articles.size()>position){
                        Log.d(TAG, "list size greater than position");
                        contentScroll.scrollTo(0,0);
                        String content=articles.get(position).getContent();
                        contentView.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(content,
                                new HtmlImageGetter(contentView, CurrentAffairViewActivity.this),null)));
                        if(position==(articles.size()-1)){
                            Log.d(TAG, "position greater than list size");
                            nextButton.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // finish() is followed by the reverse slide animation for leaving the screen.
        Log.d(TAG, "onBackPressed");
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
}
