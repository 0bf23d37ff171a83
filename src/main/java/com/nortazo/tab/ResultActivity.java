/*
 * Shows the outcome of a finished test: a pie chart and summary counts built from intent extras,
 * plus a scrollable list of every question taken from the list held in ContentCache. onCreate
 * draws the chart, loads that list into questionResults, fills the counts and attaches
 * ResultAdapter; ResultAdapter and ResultPagerAdapter both read questionResults by position.
 * Tapping a row's question text calls showResultPopup, which opens a dialog whose ViewPager pages
 * through all questions starting at the tapped one, each page marking the correct and chosen
 * options through highlightAnswer. Pressing back clears the cached list and returns to a screen
 * chosen from the "src" and "activity" extras.
 */
package com.nortazo.tab;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortazo.ExamContainer;
import com.nortazo.ScholarshipContainer;
import com.nortazo.api.Question;
import com.nortazo.careerflite.R;
import com.nortazo.helper.ContentCache;
import com.nortazo.helper.DataSync;
import com.nortazo.helper.HtmlImageGetter;
import com.nortazo.helper.HtmlRenderer;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

public class ResultActivity extends AppCompatActivity {

    /**
     * Log tag taken from the class's simple name, so every log line here is prefixed with
     * "ResultActivity".
     */
    private final String TAG = ResultActivity.class.getSimpleName();

    /**
     * Shared by both adapters and indexed by their positions; it stays null until loadResults
     * runs, so nothing may call getItemCount or getCount before onCreate has loaded it.
     */
    private List<Question> questionResults = null;
    private TextView headerView = null;
    private TextView totalQuestionsView = null;
    private TextView totalTimeView = null;
    private TextView correctView = null;
    private TextView wrongView = null;

    /**
     * Chooses the return screen from the launching intent, which must carry "src" and, when "src"
     * is not "Scholarship", also "activity", since both are compared with equals directly.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: ");
        // The cached question list is cleared before leaving in every branch, so this screen
        // cannot be rebuilt from the same cache afterwards.
        ContentCache.clearSecondaryList();
        // Scholarship results go back to ScholarshipContainer; CLEAR_TOP reuses an existing
        // instance in the back stack and drops the screens above it.
        if (getIntent().getStringExtra("src").equals("Scholarship")) {
            Intent back = new Intent(this, ScholarshipContainer.class);
            back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(back);
            finish();
            // Called after finish so the slide-back animation applies to this activity's exit.
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
        } else if (getIntent().getStringExtra("activity").equals("Examlist") || getIntent().getStringExtra("activity").equals("TestListFragment") || getIntent().getStringExtra("activity").equals("CareerQueryResponse")) {
            finish();
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);

        } else {
            Log.d(TAG, "onBackPressed: update test list ");
            Intent back = new Intent(this, ExamContainer.class);
            back.putExtra("type", getIntent().getExtras().getString("type"));
            back.putExtra("subcategory", getIntent().getExtras().getString("subcategory"));
            back.putExtra("exam_id", getIntent().getExtras().getString("exam_id"));
            back.putExtra("activity", getIntent().getExtras().getString("activity"));
            // "src" is forwarded too so the chain of back navigations keeps knowing where the test
            // started.
            back.putExtra("src", getIntent().getStringExtra("src"));
            back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(back);
            finish();
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Forward slide animation, the counterpart of the slide-back used in onBackPressed.
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        // Window features must be requested before setContentView adds content, otherwise the
        // framework throws, so this order cannot change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_result);
        // The chart only needs intent extras, so it can be drawn before the question list is
        // loaded.
        setupChart();
        // Must run before the adapter is attached below, because ResultAdapter reads
        // questionResults as soon as the RecyclerView lays out.
        loadResults();

        totalQuestionsView = (TextView) findViewById(R.id.totalques);
        totalTimeView = (TextView) findViewById(R.id.totaltime);
        correctView = (TextView) findViewById(R.id.right);
        wrongView = (TextView) findViewById(R.id.cross);
        TextView text2 = (TextView) findViewById(R.id.center_text2);

        text2.setText(R.string.result_info);

        // Each count is shown as the raw extra string plus a unit, e.g. "tot_ques" of "20" becomes
        // "20 Questions".
        totalQuestionsView.setText(getIntent().getStringExtra("tot_ques") + " Questions");
        totalTimeView.setText(getIntent().getStringExtra("tot_time") + " Minutes");
        correctView.setText(getIntent().getStringExtra("tot_correct") + " Correct");
        wrongView.setText(getIntent().getStringExtra("tot_wrong") + " Incorrect");

        // Only results from a scholarship test trigger DataSync.syncPosts, using the application
        // context so the call does not hold this activity.
        if (getIntent().getStringExtra("src").equals("Scholarship")) {
            DataSync.syncPosts(getApplicationContext());
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.resultlist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter takes no data of its own; it reads the outer questionResults field on every
        // call.
        ResultAdapter resultAdapter = new ResultAdapter();
        recyclerView.setAdapter(resultAdapter);
    }

    /**
     * Draws a three-slice pie of correct, incorrect and unattempted questions from the
     * "tot_correct", "tot_wrong" and "tot_ques" extras, which must all parse as numbers.
     */
    private void setupChart() {
        PieChart chart = (PieChart) findViewById(R.id.chart);

        List<PieEntry> entries = new ArrayList<>();

        float us = Float.parseFloat(getIntent().getStringExtra("tot_correct"));
        float cn = Float.parseFloat(getIntent().getStringExtra("tot_wrong"));
        // Questions neither correct nor wrong were not attempted
        float id = Float.parseFloat(getIntent().getStringExtra("tot_ques")) - (us + cn);
        // The order of entries matters because the colors array below is applied in the same
        // order.
        entries.add(new PieEntry(us, "Correct"));
        entries.add(new PieEntry(cn, "Incorrect"));
        entries.add(new PieEntry(id, "Not Attempted"));

        PieDataSet set = new PieDataSet(entries, "");
        set.setValueTextColor(Color.DKGRAY);

        // Teal, indigo and yellow pair in order with Correct, Incorrect and Not Attempted.
        int colors[] = {getResources().getColor(R.color.material_teal_400), getResources().getColor(R.color.material_indigo_A200), getResources().getColor(R.color.material_light_yellow_A400)};
        set.setColors(colors);

        // Slice labels are hidden; the legend carries the category names instead.
        chart.setDrawEntryLabels(false);

        PieData data = new PieData(set);
        chart.setDrawEntryLabels(false);
        chart.setDrawMarkers(false);
        // Clicks, rotation and tap highlighting are all turned off so the chart is purely a static
        // summary.
        chart.setClickable(false);
        chart.setRotationEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        // Both radii are percentages of the pie radius; the transparent ring (45) sits just
        // outside the hole (40).
        chart.setTransparentCircleRadius(45f);
        chart.setHoleRadius(40f);
        // Fully transparent ARGB hole, so the layout background shows through the centre where
        // center_text2 is set in onCreate.
        chart.setHoleColor(0x00000000);


        com.github.mikephil.charting.components.Legend l = chart.getLegend();
        // Legend text uses a light color and is centred under the chart.
        l.setTextColor(getResources().getColor(R.color.cardview_light_background));
        l.setHorizontalAlignment(com.github.mikephil.charting.components.Legend.LegendHorizontalAlignment.CENTER);

        chart.setData(data);
        chart.setDescription(null);
        // With percent values the earlier example shows 60%, 25% and 15% instead of 12, 5 and 3.
        chart.setUsePercentValues(true);
        // Forces a redraw now that data and styling are in place.
        chart.invalidate();
    }

    /**
     * Lists one row per entry of questionResults, showing number, rendered question text, a status
     * icon and a dropdown icon.
     */
    public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ItemViewHolder> {
        public ResultAdapter() {
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.parentitem, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {

            // Correctness here is a plain string comparison of the correct option and the user's
            // response.
            if (questionResults.get(position).getCorrectOption().equals(questionResults.get(position).getUserResponse())) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(R.drawable.right);
            }
            if (questionResults.get(position).getQuesStatus().equals("incorrect")) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(R.drawable.cross);
            }
            // Unattempted questions keep the status slot's space but show no icon.
            if (questionResults.get(position).getQuesStatus().equals("not attempt")) {
                holder.statusView.setVisibility(View.INVISIBLE);

            }
            // Numbering is one-based, so position 0 shows "Q1".
            holder.questionNumberView.setText("Q" + (position + 1));

            // The question HTML is rendered with images fetched through HtmlImageGetter into this
            // TextView, then trailing newlines are stripped so the row does not end with blank
            // lines.
            holder.questionNameView.setText(trimTrailingNewlines(Html.fromHtml(
                    questionResults.get(position).getQuesDescription(),
                    new HtmlImageGetter(holder.questionNameView, ResultActivity.this), null)));

            // The listener captures this bind's position, so the popup opens on the question this
            // row currently shows.
            holder.questionNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showResultPopup(position);
                }
            });

            // The same correct-versus-response comparison picks one of two dropdown icons for the
            // row.
            if (questionResults.get(position).getCorrectOption().equals(questionResults.get(position).getUserResponse())) {
                holder.dropdownView.setImageResource(R.drawable.arro_drop_down);
            } else {
                holder.dropdownView.setImageResource(R.drawable.arro_drop_down01);
            }


        }

        @Override
        public int getItemCount() {
            // Row count follows the cached list, so an empty list shows no rows.
            return questionResults.size();
        }

        /**
         * Caches the row's four views so binding does not search the layout again.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView statusView;
            private ImageView dropdownView;
            private TextView questionNumberView;
            private TextView questionNameView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                questionNumberView = (TextView) itemView.findViewById(R.id.questionnumber);
                dropdownView = (ImageView) itemView.findViewById(R.id.correctdropdown);
                questionNameView = (TextView) itemView.findViewById(R.id.quetionname);
                statusView = (ImageView) itemView.findViewById(R.id.status);
            }
        }
    }


    /**
     * Builds one page per question for the popup ViewPager, showing the question, its options and
     * the explanation with the right and chosen answers marked.
     */
    private class ResultPagerAdapter extends PagerAdapter {
        /**
         * These view fields are shared and overwritten on each instantiateItem, so they always
         * point at the most recently built page, not necessarily the visible one.
         */
        TextView questionNumberView;
        TextView questionText;
        WebView questionWebView;
        TextView explanationText;
        WebView explanationWebView;
        RelativeLayout option1Layout, option2Layout, option3Layout, option4Layout, option5Layout;
        ImageView option1Status, option2Status, option3Status, option4Status, option5Status;
        RadioButton radio1, radio2, radio3, radio4, radio5;

        /**
         * Used only to get a LayoutInflater for each page.
         */
        Context context;

        ResultPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // One page per question, matching the list adapter's rows.
            return questionResults.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root view as its key, so identity comparison is
            // enough.
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.result_popup_dialog_view, container, false);
            questionNumberView = (TextView) view.findViewById(R.id.tvQuestionNumber);
            questionText = (TextView) view.findViewById(R.id.textViewQuestion);
            questionWebView = (WebView) view.findViewById(R.id.webView);
            explanationText = (TextView) view.findViewById(R.id.tvExplanation);
            explanationWebView = (WebView) view.findViewById(R.id.wvExplanation);
            option1Layout = (RelativeLayout) view.findViewById(R.id.rlOption1);
            option2Layout = (RelativeLayout) view.findViewById(R.id.rlOption2);
            option3Layout = (RelativeLayout) view.findViewById(R.id.rlOption3);
            option4Layout = (RelativeLayout) view.findViewById(R.id.rlOption4);
            option5Layout = (RelativeLayout) view.findViewById(R.id.rlOption5);
            option1Status = (ImageView) view.findViewById(R.id.ivOption1Status);
            option2Status = (ImageView) view.findViewById(R.id.ivOption2Status);
            option3Status = (ImageView) view.findViewById(R.id.ivOption3Status);
            option4Status = (ImageView) view.findViewById(R.id.ivOption4Status);
            option5Status = (ImageView) view.findViewById(R.id.ivOption5Status);
            radio1 = (RadioButton) view.findViewById(R.id.rb1);
            radio2 = (RadioButton) view.findViewById(R.id.rb2);
            radio3 = (RadioButton) view.findViewById(R.id.rb3);
            radio4 = (RadioButton) view.findViewById(R.id.rb4);
            radio5 = (RadioButton) view.findViewById(R.id.rb5);

            // After loading, report the page size to the page's resize script
            explanationWebView.getSettings().setJavaScriptEnabled(true);
            explanationWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    view.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height, document.body.getBoundingClientRect().width)");
                    super.onPageFinished(view, url);
                }
            });
            // The question WebView gets the same resize callback as the explanation WebView.
            questionWebView.getSettings().setJavaScriptEnabled(true);
            questionWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    view.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height, document.body.getBoundingClientRect().width)");
                    super.onPageFinished(view, url);
                }
            });

            // Same one-based numbering as the list rows.
            questionNumberView.setText("Q" + (position + 1));

            // Options 1 to 4 are always rendered; only option 5 may be absent.
            HtmlRenderer.setButtonContent(questionResults.get(position).getOption1(), radio1);
            HtmlRenderer.setButtonContent(questionResults.get(position).getOption2(), radio2);
            HtmlRenderer.setButtonContent(questionResults.get(position).getOption3(), radio3);
            HtmlRenderer.setButtonContent(questionResults.get(position).getOption4(), radio4);
            // A null or empty fifth option hides its whole row, so questions with four choices
            // show four.
            if (questionResults.get(position).getOption5() == null || questionResults.get(position).getOption5().isEmpty()) {
                option5Layout.setVisibility(View.GONE);
            } else {
                HtmlRenderer.setButtonContent(questionResults.get(position).getOption5(), radio5);
            }
            // Called here, after the option texts are set and before this page is added, while the
            // shared fields still refer to this page's views.
            highlightAnswer(position);

            // HtmlRenderer is given both a TextView and a WebView for the explanation and for the
            // question.
            HtmlRenderer.setContent(questionResults.get(position).getQuesExplanation(), explanationText, explanationWebView);
            HtmlRenderer.setContent(questionResults.get(position).getQuesDescription(), questionText, questionWebView);
            // The page root gets its position as its view id.
            view.setId(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }


        /**
         * Removes the page that instantiateItem added, using the view returned as the key.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * First marks the correct option, then, for attempted questions, marks a wrong choice;
         * finally locks all five radios. Example: correct "3", response "1", status "incorrect":
         * option 3 gets a tick and a green tint, option 1 gets a cross and the bar_color tint, and
         * both are set checked.
         */
        private void highlightAnswer(int position) {
            // The correct option must parse as an integer; values outside 1 to 5 fall to default
            // and leave the status icons and radios as inflated.
            switch (Integer.parseInt(questionResults.get(position).getCorrectOption())) {
                // Each case resets all five status icons and check states, so only the correct
                // option starts ticked and checked.
                case 1:
                    option1Status.setImageResource(R.drawable.right);
                    option2Status.setImageResource(android.R.color.transparent);
                    option3Status.setImageResource(android.R.color.transparent);
                    option4Status.setImageResource(android.R.color.transparent);
                    option5Status.setImageResource(android.R.color.transparent);
                    radio1.setChecked(true);
                    radio2.setChecked(false);
                    radio3.setChecked(false);
                    radio4.setChecked(false);
                    radio5.setChecked(false);
                    // setButtonTintList exists only from API 21, so older devices keep the default
                    // radio color and only get the highlight color.
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        radio1.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor
                                (ResultActivity.this, R.color.green)));
                    }
                    radio1.setHighlightColor(getResources().getColor(R.color.green));
                    break;
                case 2:
                    option1Status.setImageResource(android.R.color.transparent);
                    option2Status.setImageResource(R.drawable.right);
                    option3Status.setImageResource(android.R.color.transparent);
                    option4Status.setImageResource(android.R.color.transparent);
                    option5Status.setImageResource(android.R.color.transparent);
                    radio1.setChecked(false);
                    radio2.setChecked(true);
                    radio3.setChecked(false);
                    radio4.setChecked(false);
                    radio5.setChecked(false);
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        radio2.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor
                                (ResultActivity.this, R.color.green)));
                    }
                    radio2.setHighlightColor(getResources().getColor(R.color.green));
                    break;
                case 3:
                    option1Status.setImageResource(android.R.color.transparent);
                    option2Status.setImageResource(android.R.color.transparent);
                    option3Status.setImageResource(R.drawable.right);
                    option4Status.setImageResource(android.R.color.transparent);
                    option5Status.setImageResource(android.R.color.transparent);
                    radio1.setChecked(false);
                    radio2.setChecked(false);
                    radio3.setChecked(true);
                    radio4.setChecked(false);
                    radio5.setChecked(false);
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        radio3.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor
                                (ResultActivity.this, R.color.green)));
                    }
                    radio3.setHighlightColor(getResources().getColor(R.color.green));
                    break;
                case 4:
                    option1Status.setImageResource(android.R.color.transparent);
                    option2Status.setImageResource(android.R.color.transparent);
                    option3Status.setImageResource(android.R.color.transparent);
                    option4Status.setImageResource(R.drawable.right);
                    option5Status.setImageResource(android.R.color.transparent);
                    radio1.setChecked(false);
                    radio2.setChecked(false);
                    radio3.setChecked(false);
                    radio4.setChecked(true);
                    radio5.setChecked(false);
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        radio4.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor
                                (ResultActivity.this, R.color.green)));
                    }
                    radio4.setHighlightColor(getResources().getColor(R.color.green));
                    break;
                case 5:
                    option1Status.setImageResource(android.R.color.transparent);
                    option2Status.setImageResource(android.R.color.transparent);
                    option3Status.setImageResource(android.R.color.transparent);
                    option4Status.setImageResource(android.R.color.transparent);
                    option5Status.setImageResource(R.drawable.right);
                    radio1.setChecked(false);
                    radio2.setChecked(false);
                    radio3.setChecked(false);
                    radio4.setChecked(false);
                    radio5.setChecked(true);
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        radio5.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor
                                (ResultActivity.this, R.color.green)));
                    }
                    radio5.setHighlightColor(getResources().getColor(R.color.green));
                    break;
                default:
                    break;
            }

            // Unattempted questions stop here, leaving only the correct answer marked.
            if (!questionResults.get(position).getQuesStatus().equals("not attempt")) {
                // The response is parsed only for attempted questions, so an unattempted one may
                // carry a response that is not a number.
                switch (Integer.parseInt(questionResults.get(position).getUserResponse())) {
                    case 1:
                        // A response equal to the correct option is skipped, keeping its green
                        // tick rather than overwriting it with a cross.
                        if (!questionResults.get(position).getCorrectOption()
                                .equals(questionResults.get(position).getUserResponse())) {
                            option1Status.setImageResource(R.drawable.cross);
                            radio1.setChecked(true);
                            if (android.os.Build.VERSION.SDK_INT >= 21) {
                                radio1.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor
                                        (ResultActivity.this, R.color.bar_color)));
                            }
                            radio1.setHighlightColor(getResources().getColor(R.color.bar_color));
                        }
                        break;
                    case 2:
                        if (!questionResults.get(position).getCorrectOption()
                                .equals(questionResults.get(position).getUserResponse())) {
                            option2Status.setImageResource(R.drawable.cross);
                            radio2.setChecked(true);
                            if (android.os.Build.VERSION.SDK_INT >= 21) {
                                radio2.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor
                                        (ResultActivity.this, R.color.bar_color)));
                            }
                            radio2.setHighlightColor(getResources().getColor(R.color.bar_color));
                        }
                        break;
                    case 3:
                        if (!questionResults.get(position).getCorrectOption()
                                .equals(questionResults.get(position).getUserResponse())) {
                            option3Status.setImageResource(R.drawable.cross);
                            radio3.setChecked(true);
                            if (android.os.Build.VERSION.SDK_INT >= 21) {
                                radio3.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor
                                        (ResultActivity.this, R.color.bar_color)));
                            }
                            radio3.setHighlightColor(getResources().getColor(R.color.bar_color));
                        }
                        break;
                    case 4:
                        if (!questionResults.get(position).getCorrectOption()
                                .equals(questionResults.get(position).getUserResponse())) {
                            option4Status.setImageResource(R.drawable.cross);
                            radio4.setChecked(true);
                            if (android.os.Build.VERSION.SDK_INT >= 21) {
                                radio4.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor
                                        (ResultActivity.this, R.color.bar_color)));
                            }
                            radio4.setHighlightColor(getResources().getColor(R.color.bar_color));
                        }
                        break;
                    case 5:
                        if (!questionResults.get(position).getCorrectOption()
                                .equals(questionResults.get(position).getUserResponse())) {
                            option5Status.setImageResource(R.drawable.cross);
                            radio5.setChecked(true);
                            if (android.os.Build.VERSION.SDK_INT >= 21) {
                                radio5.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor
                                        (ResultActivity.this, R.color.bar_color)));
                            }
                            radio5.setHighlightColor(getResources().getColor(R.color.bar_color));
                        }
                        break;
                    // Responses outside 1 to 5 add no mark.
                    default:
                        break;
                }
            }
            // All radios are made unclickable so the review cannot change the shown answers.
            radio1.setClickable(false);
            radio2.setClickable(false);
            radio3.setClickable(false);
            radio4.setClickable(false);
            radio5.setClickable(false);
        }

    }

    /**
     * Opens a dialog that pages through all questions, starting at the given zero-based position.
     */
    public void showResultPopup(int pos) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the dialog closes it, in addition to the close button.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.result_popup);
        // The dialog style's animations are set on the window attributes before show.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation1;

        final ViewPager mViewPager = (ViewPager) dialog.findViewById(R.id.vpResultDialog);
        ImageButton closebtn = (ImageButton) dialog.findViewById(R.id.close);
        closebtn.setVisibility(View.VISIBLE);

        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        // A fresh ResultPagerAdapter is built for each popup; setCurrentItem must follow
        // setAdapter so the pager has pages to move to.
        mViewPager.setAdapter(new ResultPagerAdapter(this));
        mViewPager.setCurrentItem(pos);
        dialog.show();


    }

    /**
     * Takes the question list from ContentCache; onCreate calls this before attaching the list
     * adapter.
     */
    public void loadResults() {
        Log.d(TAG, "setChildData");
        questionResults = ContentCache.getSecondaryList();
    }

    /**
     * Removes every trailing '\n', since the Spanned that Html.fromHtml returns usually ends in
     * paragraph newlines; e.g. "abc\n\n" becomes "abc".
     */
    private CharSequence trimTrailingNewlines(CharSequence charSequence) {
        // Empty input is returned unchanged, and input made only of newlines ends up empty.
        if (charSequence.length() > 0) {
            while (charSequence.length() > 0 && charSequence.charAt(charSequence.length() - 1) == '\n') {
                // subSequence keeps the Spanned styling of the remaining text.
                charSequence = charSequence.subSequence(0, charSequence.length() - 1);

            }
        }
        return charSequence;
    }
}
