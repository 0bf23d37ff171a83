/*
 * Runs a timed multiple-choice test screen. Questions come from the primary list in ContentCache
 * and are shown one at a time, and the chosen option for each is kept in the answers list as a
 * string from "0" (unanswered) to "5". onCreate starts the countdown from the "time" extra and
 * then calls initViews, initData and setClickListeners in that order, because the later two use
 * the views that initViews looks up. Every tap goes through optionClickListener: option taps go to
 * onOptionSelected and showOptionAndAdvance, which may move on through showNextQuestion, while
 * previous, next and submit move the index or send the answers. submitTestResult posts all answers
 * as one "id#answer|..." string through Retrofit and, depending on the server's flag, marks the
 * test attempted in AppDatabase and opens the result or scholarship screen. The back key and the
 * end of the timer both lead through dialogs to either leaving or submitting.
 */
package com.nortazo.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.ExpandableListResult;
import com.nortazo.ScholarshipContainer;
import com.nortazo.helper.ContentCache;
import com.nortazo.helper.HtmlImageGetter;
import com.nortazo.helper.AppHelper;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.database.AppDatabase;
import com.nortazo.api.Question;
import com.nortazo.api.ApiService;
import com.nortazo.api.TestResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * All test state lives in plain fields that are read and written without locking. Click listeners,
 * the CountDownTimer callbacks, the delayed Handler runnable and the Retrofit callbacks all run on
 * the main thread, so questionIndex and answers are only touched from there.
 */
public class StartTestActivity extends Activity {
	private static final String TAG = StartTestActivity.class.getSimpleName();
	private TextView centerText = null, testHeadingText = null;
	private TextView questionNumberText = null;
	ListView optionsList = null;
	ScrollView scrollView = null;
	private Button submitButton = null;
	/**
	 * Zero-based position of the question on screen, used as an index into both questions and
	 * answers. It starts at 0 and is changed only by the previous, next and swipe-arrow handling.
	 */
	int questionIndex = 0;
	/**
	 * Holds the same list object that ContentCache.getPrimaryList() returns; it is assigned in
	 * initData and stays null before that.
	 */
	List<Question> questions = null;
	/**
	 * One string per cached question: "0" means unanswered and "1" to "5" means that option number
	 * was chosen. onCreate fills it with "0" for each entry of the cached list, so slot i belongs
	 * to question i; getQuesAttemptedConcatString depends on that pairing.
	 */
	ArrayList<String> answers = null;
	ImageView previousButton = null, nextButton = null;
	/**
	 * The question, progress and clock texts plus the five option texts; every navigation step
	 * rewrites them with the question at questionIndex.
	 */
	private TextView remainingQuestionText, remainingTimeText, questionText,
	optionText1, optionText2, optionText3, optionText4, optionText5;
	String testId;
	/**
	 * Test length in milliseconds. The "time" extra is read in minutes and multiplied by 60,000,
	 * so "30" gives 1,800,000. Because it is an int, limits above 35,791 minutes no longer fit.
	 */
	int timeLimitMillis = 0;
	/**
	 * Denominator of the "n/total" progress text. It is parsed from the "question" extra and is
	 * not derived from the size of the question list.
	 */
	int totalQuestions = 0;
	/**
	 * The countdown for this screen. It is created and started in onCreate and cancelled on
	 * submit, on exit and in onDestroy.
	 */
	public ExamCountDownTimer timer = null;
	/**
	 * The submission request, kept in a field so that the back dialog and the finish dialog can
	 * cancel it. It is null until submitTestResult runs.
	 */
	Call<TestResult> submitCall = null;
	/**
	 * Check box and arrow icon for each option. The chosen option shows select_check_box and
	 * swap_next_arrow, and the others show check_box and swap_arrow. Tapping an arrow also moves
	 * on to the next question.
	 */
	ImageView optionCheck1, optionCheck2, optionCheck3,optionCheck4, optionCheck5,
	swapArrow1, swapArrow2, swapArrow3, swapArrow4, swapArrow5;
	/**
	 * Clickable rows for the five options. Their background shows the selection (select for the
	 * chosen row, select1 for the others), and row 5 is hidden when a question has no fifth
	 * option.
	 */
	RelativeLayout optLayout1, optLayout2, optLayout3, optLayout4, optLayout5;

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, otherwise Android rejects
		// it; this removes the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Applies the forward slide animation to entering this screen; the exit paths use the
		// slide_back pair instead.
		overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
		setContentView(R.layout.activity_start_test);

		// keep the screen on during the test
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The "time" and "question" extras must hold integer strings. Integer.parseInt throws
		// NumberFormatException on a missing or non-numeric extra, before any view has been set
		// up.
		timeLimitMillis = Integer.parseInt(getIntent().getStringExtra("time")); // in
		// min
		timeLimitMillis = timeLimitMillis * 60 * 1000; // convert min to millis
		totalQuestions = Integer.parseInt(getIntent().getStringExtra("question"));
		// Ticks every 1000 ms. For a positive limit, the first tick arrives later through the main
		// thread's message queue, after onCreate has found remainingTimeText.
		timer = new ExamCountDownTimer(timeLimitMillis, 1000);
		timer.start();
		answers = new ArrayList<String>();
		// The list is sized from the same cache that initData reads, so answers.size() equals
		// questions.size() as long as the cache is not replaced while the screen is open.
		for (int i = 0; i < ContentCache.getPrimaryList().size(); i++) {
			answers.add("0");
		}
		// The test id is sent with the answers and later used to mark the test attempted in the
		// local database.
		testId = getIntent().getStringExtra("test_id");
		// Order matters: initData and setClickListeners use the view fields that initViews
		// assigns.
		initViews();
		initData();
		setClickListeners();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops later onTick and onFinish calls, so the timer does not write to
		// views or open the finish dialog after the screen is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		// Replaces the default back action with a confirmation dialog, so the test is left only
		// through that dialog's done button.
		final Dialog dialog = new Dialog(StartTestActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touching outside does not close the dialog. The back key can still cancel it, and since
		// no cancel listener is set, cancelling just dismisses it and the test keeps running.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.exit_xml);
		((TextView)dialog.findViewById(R.id.txtexit)).setText("Do you want to exit this test?");
		((TextView)dialog.findViewById(R.id.tvExitTitle)).setText("Career Flite");
		// The cancel button only closes the dialog; the done button handles leaving the test.
		Button cancelButton = (Button) dialog.findViewById(R.id.btnexitcancel);
		Button doneButton = (Button) dialog.findViewById(R.id.btnexitDone);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		doneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The timer is stopped first so that its onFinish cannot open the finish dialog on
				// a finishing activity. A submission that has already been sent is then cancelled.
				timer.cancel();
				if (submitCall != null && submitCall.isExecuted()) {
					submitCall.cancel();
				}
				// Clears the primary list in ContentCache that this screen read its questions
				// from, then finishes the screen.
				ContentCache.clearPrimaryList();
				finish();
				// Called right after finish() so that leaving plays the backward slide instead of
				// the default transition.
				overridePendingTransition(R.anim.slide_back_in,
						R.anim.slide_back_out);
			}
		});
		dialog.show();
	}

	/**
	 * Looks up every view the other methods use. It must run before initData and
	 * setClickListeners, which use these fields without null checks.
	 */
	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.scroll);
		submitButton = (Button) findViewById(R.id.submit);
		questionNumberText = (TextView) findViewById(R.id.question_number);
		centerText = (TextView) findViewById(R.id.center_text2);
		testHeadingText = (TextView) findViewById(R.id.test_heading);
		remainingQuestionText = (TextView) findViewById(R.id.remainingquestion);
		remainingTimeText = (TextView) findViewById(R.id.remainingtime);
		questionText = (TextView) findViewById(R.id.question);

		optLayout1 = (RelativeLayout) findViewById(R.id.opt_lay1);
		optLayout2 = (RelativeLayout) findViewById(R.id.opt_lay2);
		optLayout3 = (RelativeLayout) findViewById(R.id.opt_lay3);
		optLayout4 = (RelativeLayout) findViewById(R.id.opt_lay4);
		optLayout5 = (RelativeLayout) findViewById(R.id.opt_lay5);

		optionText1 = (TextView) findViewById(R.id.option_text1);
		optionText2 = (TextView) findViewById(R.id.option_text2);
		optionText3 = (TextView) findViewById(R.id.option_text3);
		optionText4 = (TextView) findViewById(R.id.option_text4);
		optionText5 = (TextView) findViewById(R.id.option_text5);

		optionCheck1 = (ImageView) findViewById(R.id.option_check1);
		optionCheck2 = (ImageView) findViewById(R.id.option_check2);
		optionCheck3 = (ImageView) findViewById(R.id.option_check3);
		optionCheck4 = (ImageView) findViewById(R.id.option_check4);
		optionCheck5 = (ImageView) findViewById(R.id.option_check5);

		
		swapArrow1 = (ImageView) findViewById(R.id.swape_arrow1);
		swapArrow2 = (ImageView) findViewById(R.id.swape_arrow2);
		swapArrow3 = (ImageView) findViewById(R.id.swape_arrow3);
		swapArrow4 = (ImageView) findViewById(R.id.swape_arrow4);
		swapArrow5 = (ImageView) findViewById(R.id.swape_arrow5);
		
		previousButton = (ImageView) findViewById(R.id.previous);
		nextButton = (ImageView) findViewById(R.id.next);
		optionsList = (ListView) findViewById(R.id.options);
	}

	/**
	 * Draws the first question (index 0): its number, HTML question text, section name, four
	 * options, the fifth option only when present, and the progress text. The previous button is
	 * hidden because there is nothing before question 1.
	 */
	private void initData() {
		Log.d(TAG, "initData: ");
		// The screen title comes from the "test_name" extra.
		centerText.setText((CharSequence) getIntent().getStringExtra("test_name"));
		previousButton.setVisibility(View.GONE);
		// initialize the view with cached data

		questions = ContentCache.getPrimaryList();
		// With an empty cache nothing is drawn and only a toast is shown.
		if (questions.size() > 0) {
			questionNumberText.setText("Q" + (questionIndex + 1));
			// Html.fromHtml renders the markup and is given an HtmlImageGetter bound to the target
			// TextView for inline images. trimTrailingNewlines then strips the newlines that
			// fromHtml leaves after block tags such as paragraphs.
			questionText.setText(trimTrailingNewlines(Html.fromHtml(
					questions.get(questionIndex).getQuesDescription(),
					new HtmlImageGetter(questionText, this), null)));
			// The section name of the current question is shown as the heading and is refreshed on
			// every move.
			testHeadingText.setText(questions.get(questionIndex)
					.getSectionName());
			optionText1.setText(trimTrailingNewlines(Html.fromHtml(questions
					.get(questionIndex).getOption1(), new HtmlImageGetter(
							optionText1, this), null)));
			optionText2.setText(trimTrailingNewlines(Html.fromHtml(questions
					.get(questionIndex).getOption2(), new HtmlImageGetter(
							optionText2, this), null)));
			optionText3.setText(trimTrailingNewlines(Html.fromHtml(questions
					.get(questionIndex).getOption3(), new HtmlImageGetter(
							optionText3, this), null)));
			optionText4.setText(trimTrailingNewlines(Html.fromHtml(questions
					.get(questionIndex).getOption4(), new HtmlImageGetter(
							optionText4, this), null)));
			// A fifth option counts as present only when it is non-null, non-empty and not the
			// literal text "null". Otherwise the whole fifth row is hidden.
			if (questions.get(questionIndex).getOption5() != null
					&& !questions.get(questionIndex).getOption5().isEmpty()
					&& !questions.get(questionIndex).getOption5().equals("null")) {
				optionText5.setText(trimTrailingNewlines(Html.fromHtml(
						questions.get(questionIndex).getOption5(),
						new HtmlImageGetter(optionText4, this), null)));
			} else {
				optLayout5.setVisibility(View.GONE);
			}
			// Progress text: at index 0 with a "question" extra of 20 this reads "1/20".
			remainingQuestionText.setText(questionIndex + 1 + "/"
					+ totalQuestions);
		} else {
			Log.d(TAG, "initData: question array size is 0 ");
			Toast.makeText(this, "Sorry no question found, Please try again." ,Toast.LENGTH_SHORT).show();
		}

	}

	private void setClickListeners() {
		// Every row, check box and arrow, plus previous, next and submit, shares the single
		// optionClickListener, which dispatches on the view id.
		previousButton.setOnClickListener(optionClickListener);
		nextButton.setOnClickListener(optionClickListener);
		submitButton.setOnClickListener(optionClickListener);
		optLayout1.setOnClickListener(optionClickListener);
		optLayout2.setOnClickListener(optionClickListener);
		optLayout3.setOnClickListener(optionClickListener);
		optLayout4.setOnClickListener(optionClickListener);
		optLayout5.setOnClickListener(optionClickListener);
		
		swapArrow1.setOnClickListener(optionClickListener);
		swapArrow2.setOnClickListener(optionClickListener);
		swapArrow3.setOnClickListener(optionClickListener);
		swapArrow4.setOnClickListener(optionClickListener);
		swapArrow5.setOnClickListener(optionClickListener);
		
		optionCheck1.setOnClickListener(optionClickListener);
		optionCheck2.setOnClickListener(optionClickListener);
		optionCheck3.setOnClickListener(optionClickListener);
		optionCheck4.setOnClickListener(optionClickListener);
		optionCheck5.setOnClickListener(optionClickListener);
	}

	/*
	 * Handles onclick events of all buttons
	 */
	View.OnClickListener optionClickListener = new View.OnClickListener() {

		// The fifteen option views (five rows, five check boxes and five arrows) all go to
		// onOptionSelected. Only previous, next and submit are handled directly here.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.opt_lay1:
				onOptionSelected(v);
				break;
			case R.id.opt_lay2:
				onOptionSelected(v);
				break;
			case R.id.opt_lay3:
				onOptionSelected(v);
				break;
			case R.id.opt_lay4:
				onOptionSelected(v);
				break;
			case R.id.opt_lay5:
				onOptionSelected(v);
				break;
			case R.id.option_check1:
				onOptionSelected(v);
				break;
			case R.id.option_check2:
				onOptionSelected(v);
				break;
			case R.id.option_check3:
				onOptionSelected(v);
				break;
			case R.id.option_check4:
				onOptionSelected(v);
				break;
			case R.id.option_check5:
				onOptionSelected(v);
				break;
			case R.id.swape_arrow1:
				onOptionSelected(v);
				break;
			case R.id.swape_arrow2:
				onOptionSelected(v);
				break;
			case R.id.swape_arrow3:
				onOptionSelected(v);
				break;
			case R.id.swape_arrow4:
				onOptionSelected(v);
				break;
			case R.id.swape_arrow5:
				onOptionSelected(v);
				break;
			case R.id.previous:
				Log.v(TAG, "previous btn Clicked");
				// On question 1 there is nothing to go back to, so only the buttons are reset:
				// previous and submit are hidden and next is shown.
				if (questionIndex == 0) {
					System.out.println("counter=0");
					previousButton.setVisibility(View.GONE);
					submitButton.setVisibility(View.GONE);
					nextButton.setVisibility(View.VISIBLE);
				} else {
					// The page scrolls to the top, and row 5 is shown again in case the question
					// being left had hidden it. Further down it is hidden again if the new
					// question has no fifth option.
					scrollView.scrollTo(0, 0);
					optLayout5.setVisibility(View.VISIBLE);
					questionIndex--;
					Log.d(TAG, "onClick: Counter " + questionIndex);
					// Example: stepping back from index 3 to 2 with a total of 20 shows "3/20".
					remainingQuestionText.setText(questionIndex + 1 + "/"+ totalQuestions);
					previousButton.setVisibility(View.VISIBLE);
					// Going back never lands on the last question, so submit is hidden and next is
					// shown.
					submitButton.setVisibility(View.GONE);
					nextButton.setVisibility(View.VISIBLE);
					// Landing on question 1 hides previous again, matching the state initData sets
					// up.
					if (questionIndex == 0)
						previousButton.setVisibility(View.GONE);
					// The outer loop only acts at i == questionIndex, and the inner j loop only
					// runs the body when the stored answer is one of "0" to "5". Those are the
					// only values this class stores, so the redraw runs once per press.
					for (int i = 0; i < answers.size(); i++) {
						System.out.println("counter  previous" + questionIndex);
						if (i == questionIndex) {
							for (int j = 0; j <= 5; j++) {
								if (answers.get(questionIndex).equals("" + j)) {

									// Stored answer 1 to 5 highlights that row, its check box and
									// its arrow. "0" goes to default, which resets all five
									// options to unselected.
									switch (Integer.parseInt(answers
											.get(questionIndex))) {
									case 1:
										
										
										optionCheck1.setImageResource(R.drawable.select_check_box);
										optionCheck2.setImageResource(R.drawable.check_box);
										optionCheck3.setImageResource(R.drawable.check_box);
										optionCheck4.setImageResource(R.drawable.check_box);
										optionCheck5.setImageResource(R.drawable.check_box);
										
										swapArrow1.setImageResource(R.drawable.swap_next_arrow);
										swapArrow2.setImageResource(R.drawable.swap_arrow);
										swapArrow3.setImageResource(R.drawable.swap_arrow);
										swapArrow4.setImageResource(R.drawable.swap_arrow);
										swapArrow5.setImageResource(R.drawable.swap_arrow);

										optLayout1.setBackgroundResource(R.color.select);
										optLayout2.setBackgroundResource(R.color.select1);
										optLayout3.setBackgroundResource(R.color.select1);
										optLayout4.setBackgroundResource(R.color.select1);
										optLayout5.setBackgroundResource(R.color.select1);

										break;
									case 2:
										optLayout1.setBackgroundResource(R.color.select1);
										optLayout2.setBackgroundResource(R.color.select);
										optLayout3.setBackgroundResource(R.color.select1);
										optLayout4.setBackgroundResource(R.color.select1);
										optLayout5.setBackgroundResource(R.color.select1);

										optionCheck1.setImageResource(R.drawable.check_box);
										optionCheck2.setImageResource(R.drawable.select_check_box);
										optionCheck3.setImageResource(R.drawable.check_box);
										optionCheck4.setImageResource(R.drawable.check_box);
										optionCheck5.setImageResource(R.drawable.check_box);
										
										swapArrow1.setImageResource(R.drawable.swap_arrow);
										swapArrow2.setImageResource(R.drawable.swap_next_arrow);
										swapArrow3.setImageResource(R.drawable.swap_arrow);
										swapArrow4.setImageResource(R.drawable.swap_arrow);
										swapArrow5.setImageResource(R.drawable.swap_arrow);
										

										break;
									case 3:

										optionCheck1.setImageResource(R.drawable.check_box);
										optionCheck2.setImageResource(R.drawable.check_box);
										optionCheck3.setImageResource(R.drawable.select_check_box);
										optionCheck4.setImageResource(R.drawable.check_box);
										optionCheck5.setImageResource(R.drawable.check_box);
										
										optLayout1.setBackgroundResource(R.color.select1);
										optLayout2.setBackgroundResource(R.color.select1);
										optLayout3.setBackgroundResource(R.color.select);
										optLayout4.setBackgroundResource(R.color.select1);
										optLayout5.setBackgroundResource(R.color.select1);
										swapArrow1.setImageResource(R.drawable.swap_arrow);
										swapArrow2.setImageResource(R.drawable.swap_arrow);
										swapArrow3.setImageResource(R.drawable.swap_next_arrow);
										swapArrow4.setImageResource(R.drawable.swap_arrow);
										swapArrow5.setImageResource(R.drawable.swap_arrow);

										break;
									case 4:

										optionCheck1.setImageResource(R.drawable.check_box);
										optionCheck2.setImageResource(R.drawable.check_box);
										optionCheck3.setImageResource(R.drawable.check_box);
										optionCheck4.setImageResource(R.drawable.select_check_box);
										optionCheck5.setImageResource(R.drawable.check_box);
										
										optLayout1.setBackgroundResource(R.color.select1);
										optLayout2.setBackgroundResource(R.color.select1);
										optLayout3.setBackgroundResource(R.color.select1);
										optLayout4.setBackgroundResource(R.color.select);
										optLayout5.setBackgroundResource(R.color.select1);
										
										swapArrow1.setImageResource(R.drawable.swap_arrow);
										swapArrow2.setImageResource(R.drawable.swap_arrow);
										swapArrow3.setImageResource(R.drawable.swap_arrow);
										swapArrow4.setImageResource(R.drawable.swap_next_arrow);
										swapArrow5.setImageResource(R.drawable.swap_arrow);

										break;
									case 5:

										optionCheck1.setImageResource(R.drawable.check_box);
										optionCheck2.setImageResource(R.drawable.check_box);
										optionCheck3.setImageResource(R.drawable.check_box);
										optionCheck4.setImageResource(R.drawable.check_box);
										optionCheck5.setImageResource(R.drawable.select_check_box);
										
										optLayout1.setBackgroundResource(R.color.select1);
										optLayout2.setBackgroundResource(R.color.select1);
										optLayout3.setBackgroundResource(R.color.select1);
										optLayout4.setBackgroundResource(R.color.select1);
										optLayout5.setBackgroundResource(R.color.select);
										
										swapArrow1.setImageResource(R.drawable.swap_arrow);
										swapArrow2.setImageResource(R.drawable.swap_arrow);
										swapArrow3.setImageResource(R.drawable.swap_arrow);
										swapArrow4.setImageResource(R.drawable.swap_arrow);
										swapArrow5.setImageResource(R.drawable.swap_next_arrow);

										break;
									default:
										optLayout1.setBackgroundResource(R.color.select1);
										optLayout2.setBackgroundResource(R.color.select1);
										optLayout3.setBackgroundResource(R.color.select1);
										optLayout4.setBackgroundResource(R.color.select1);
										optLayout5.setBackgroundResource(R.color.select1);
										
										optionCheck1.setImageResource(R.drawable.check_box);
										optionCheck2.setImageResource(R.drawable.check_box);
										optionCheck3.setImageResource(R.drawable.check_box);
										optionCheck4.setImageResource(R.drawable.check_box);
										optionCheck5.setImageResource(R.drawable.check_box);
										
										swapArrow1.setImageResource(R.drawable.swap_arrow);
										swapArrow2.setImageResource(R.drawable.swap_arrow);
										swapArrow3.setImageResource(R.drawable.swap_arrow);
										swapArrow4.setImageResource(R.drawable.swap_arrow);
										swapArrow5.setImageResource(R.drawable.swap_arrow);

										break;
									}
									// The question and option texts are redrawn after the
									// selection state, using the same HTML rendering and newline
									// trimming as initData.
									questionNumberText.setText("Q"+ (questionIndex + 1));
									questionText.setText(trimTrailingNewlines(Html.fromHtml(questions
											.get(questionIndex).getQuesDescription(),
											new HtmlImageGetter(questionText, StartTestActivity.this), null)));
									testHeadingText.setText(questions.get(
											questionIndex).getSectionName());
									Log.v(TAG, "Setting value in options");
									Log.d(TAG,
											"onClick: option1 : "
													+ questions.get(
															questionIndex)
															.getOption1());
									optionText1.setText(trimTrailingNewlines(Html.fromHtml(questions
											.get(questionIndex).getOption1(), new HtmlImageGetter(
													optionText1, StartTestActivity.this), null)));
									optionText2.setText(trimTrailingNewlines(Html.fromHtml(questions
											.get(questionIndex).getOption2(), new HtmlImageGetter(
													optionText2, StartTestActivity.this), null)));
									optionText3.setText(trimTrailingNewlines(Html.fromHtml(questions
											.get(questionIndex).getOption3(), new HtmlImageGetter(
													optionText3, StartTestActivity.this), null)));
									optionText4.setText(trimTrailingNewlines(Html.fromHtml(questions
											.get(questionIndex).getOption4(), new HtmlImageGetter(
													optionText4, StartTestActivity.this), null)));
									// The fifth option is shown or its row hidden using the same
									// non-null, non-empty, not-"null" test as initData.
									if (questions.get(questionIndex).getOption5() != null
											&& !questions.get(questionIndex).getOption5()
													.isEmpty()
											&& !questions.get(questionIndex)
													.getOption5().equals("null")) {
										optionText5.setText(trimTrailingNewlines(Html.fromHtml(
												questions.get(questionIndex)
														.getOption5(),
														new HtmlImageGetter(optionText5, StartTestActivity.this),
														null)));
									} else {
										optLayout5.setVisibility(View.GONE);
									}

								}
							}
						}
					}
				}
				break;
			// Moves forward one question. counter is the 1-based number of the question now shown,
			// and when it equals the list size the next button is replaced by submit. Example with
			// 5 questions: pressing at index 3 gives index 4 and counter 5, so submit appears.
			case R.id.next:
				Log.v(TAG, "next btn Clicked");
				if (questionIndex > questions.size()) {
					questionIndex--;
					previousButton.setVisibility(View.VISIBLE);
					nextButton.setVisibility(View.GONE);
					submitButton.setVisibility(View.VISIBLE);
				} else {

					// Each move starts at the top of the page and shows row 5 again, before the
					// new question decides whether to hide it.
					scrollView.scrollTo(0, 0);
					previousButton.setVisibility(View.VISIBLE);
					optLayout5.setVisibility(View.VISIBLE);
					questionIndex++;
					int counter = questionIndex + 1;
					Log.d(TAG, "onClick: counter " + counter);
					if (counter == questions.size()) {
						submitButton.setVisibility(View.VISIBLE);
						nextButton.setVisibility(View.GONE);
					}
					System.out.println("counter  next" + questionIndex + "  "
							+ questions.size());
					// Pressing next on the last question makes questionIndex equal the list size.
					// The index is stepped back so it stays valid, and only row 5 and the buttons
					// are refreshed. With 5 questions, index 4 becomes 5, equals the size and
					// returns to 4.
					if (questions.size() == questionIndex) {
						questionIndex--;
						if (questions.get(questionIndex).getOption5() == null
								|| questions.get(questionIndex).getOption5().isEmpty()
								|| questions.get(questionIndex).getOption5().equals("null"))
							optLayout5.setVisibility(View.GONE);
						else {
							optionText5.setText(trimTrailingNewlines(Html.fromHtml(
									questions.get(questionIndex).getOption5(),
									new HtmlImageGetter(optionText4, StartTestActivity.this), null)));
						}
						previousButton.setVisibility(View.VISIBLE);
						nextButton.setVisibility(View.GONE);
						submitButton.setVisibility(View.VISIBLE);

					} else {
						// The progress text is updated only when the move really happened.
						remainingQuestionText.setText(questionIndex + 1 + "/"
								+ totalQuestions);

						// The button choice is repeated for each answer slot with the same
						// counter, so it ends the same as a single check. The question redraw
						// happens only at the slot for questionIndex.
						for (int i = 0; i < answers.size(); i++) {
							previousButton.setVisibility(View.VISIBLE);
							if (counter == questions.size()) {
								submitButton.setVisibility(View.VISIBLE);
								nextButton.setVisibility(View.GONE);
							} else {
								nextButton.setVisibility(View.VISIBLE);
								submitButton.setVisibility(View.GONE);
							}

							if (i == questionIndex) {
								for (int j = 0; j <= 5; j++) {
									if (answers.get(questionIndex).equals("" + j)) {

										// The previously stored answer for the new question is
										// restored here, so coming back to an answered question
										// shows its selection again.
										switch (Integer.parseInt(answers
												.get(questionIndex))) {
										case 1:

											optionCheck1.setImageResource(R.drawable.select_check_box);
											optionCheck2.setImageResource(R.drawable.check_box);
											optionCheck3.setImageResource(R.drawable.check_box);
											optionCheck4.setImageResource(R.drawable.check_box);
											optionCheck5.setImageResource(R.drawable.check_box);

											swapArrow1.setImageResource(R.drawable.swap_next_arrow);
											swapArrow2.setImageResource(R.drawable.swap_arrow);
											swapArrow3.setImageResource(R.drawable.swap_arrow);
											swapArrow4.setImageResource(R.drawable.swap_arrow);
											swapArrow5.setImageResource(R.drawable.swap_arrow);

											optLayout1.setBackgroundResource(R.color.select);
											optLayout2.setBackgroundResource(R.color.select1);
											optLayout3.setBackgroundResource(R.color.select1);
											optLayout4.setBackgroundResource(R.color.select1);
											optLayout5.setBackgroundResource(R.color.select1);

											break;
										case 2:
											optLayout1.setBackgroundResource(R.color.select1);
											optLayout2.setBackgroundResource(R.color.select);
											optLayout3.setBackgroundResource(R.color.select1);
											optLayout4.setBackgroundResource(R.color.select1);
											optLayout5.setBackgroundResource(R.color.select1);

											optionCheck1.setImageResource(R.drawable.check_box);
											optionCheck2.setImageResource(R.drawable.select_check_box);
											optionCheck3.setImageResource(R.drawable.check_box);
											optionCheck4.setImageResource(R.drawable.check_box);
											optionCheck5.setImageResource(R.drawable.check_box);

											swapArrow1.setImageResource(R.drawable.swap_arrow);
											swapArrow2.setImageResource(R.drawable.swap_next_arrow);
											swapArrow3.setImageResource(R.drawable.swap_arrow);
											swapArrow4.setImageResource(R.drawable.swap_arrow);
											swapArrow5.setImageResource(R.drawable.swap_arrow);
											
											break;
										case 3:

											optLayout1.setBackgroundResource(R.color.select1);
											optLayout2.setBackgroundResource(R.color.select1);
											optLayout3.setBackgroundResource(R.color.select);
											optLayout4.setBackgroundResource(R.color.select1);
											optLayout5.setBackgroundResource(R.color.select1);

											optionCheck1.setImageResource(R.drawable.check_box);
											optionCheck2.setImageResource(R.drawable.check_box);
											optionCheck3.setImageResource(R.drawable.select_check_box);
											optionCheck4.setImageResource(R.drawable.check_box);
											optionCheck5.setImageResource(R.drawable.check_box);
											
											swapArrow1.setImageResource(R.drawable.swap_arrow);
											swapArrow2.setImageResource(R.drawable.swap_arrow);
											swapArrow3.setImageResource(R.drawable.swap_next_arrow);
											swapArrow4.setImageResource(R.drawable.swap_arrow);
											swapArrow5.setImageResource(R.drawable.swap_arrow);

											break;
										case 4:
											optLayout1.setBackgroundResource(R.color.select1);
											optLayout2.setBackgroundResource(R.color.select1);
											optLayout3.setBackgroundResource(R.color.select1);
											optLayout4.setBackgroundResource(R.color.select);
											optLayout5.setBackgroundResource(R.color.select1);

											optionCheck1.setImageResource(R.drawable.check_box);
											optionCheck2.setImageResource(R.drawable.check_box);
											optionCheck3.setImageResource(R.drawable.check_box);
											optionCheck4.setImageResource(R.drawable.select_check_box);
											optionCheck5.setImageResource(R.drawable.check_box);
											
											swapArrow1.setImageResource(R.drawable.swap_arrow);
											swapArrow2.setImageResource(R.drawable.swap_arrow);
											swapArrow3.setImageResource(R.drawable.swap_arrow);
											swapArrow4.setImageResource(R.drawable.swap_next_arrow);
											swapArrow5.setImageResource(R.drawable.swap_arrow);

											break;
										case 5:
											optLayout1.setBackgroundResource(R.color.select1);
											optLayout2.setBackgroundResource(R.color.select1);
											optLayout3.setBackgroundResource(R.color.select1);
											optLayout4.setBackgroundResource(R.color.select1);
											optLayout5.setBackgroundResource(R.color.select);
											
											optionCheck1.setImageResource(R.drawable.check_box);
											optionCheck2.setImageResource(R.drawable.check_box);
											optionCheck3.setImageResource(R.drawable.check_box);
											optionCheck4.setImageResource(R.drawable.check_box);
											optionCheck5.setImageResource(R.drawable.select_check_box);
											
											swapArrow1.setImageResource(R.drawable.swap_arrow);
											swapArrow2.setImageResource(R.drawable.swap_arrow);
											swapArrow3.setImageResource(R.drawable.swap_arrow);
											swapArrow4.setImageResource(R.drawable.swap_arrow);
											swapArrow5.setImageResource(R.drawable.swap_next_arrow);

											break;
										default:
											optLayout1.setBackgroundResource(R.color.select1);
											optLayout2.setBackgroundResource(R.color.select1);
											optLayout3.setBackgroundResource(R.color.select1);
											optLayout4.setBackgroundResource(R.color.select1);
											optLayout5.setBackgroundResource(R.color.select1);
											
											optionCheck1.setImageResource(R.drawable.check_box);
											optionCheck2.setImageResource(R.drawable.check_box);
											optionCheck3.setImageResource(R.drawable.check_box);
											optionCheck4.setImageResource(R.drawable.check_box);
											optionCheck5.setImageResource(R.drawable.check_box);
											
											swapArrow1.setImageResource(R.drawable.swap_arrow);
											swapArrow2.setImageResource(R.drawable.swap_arrow);
											swapArrow3.setImageResource(R.drawable.swap_arrow);
											swapArrow4.setImageResource(R.drawable.swap_arrow);
											swapArrow5.setImageResource(R.drawable.swap_arrow);

											break;
										}
										Log.d(TAG,"onClick: Option 2 : "+ questions.get(questionIndex).getOption2());
										questionNumberText.setText("Q"
												+ (questionIndex + 1));
										// The question text is rebuilt for the new index, with
										// inline images loaded through an HtmlImageGetter for this
										// TextView.
										questionText.setText(trimTrailingNewlines(Html.fromHtml(questions
												.get(questionIndex)
												.getQuesDescription(),
												new HtmlImageGetter(questionText,
														StartTestActivity.this), null)));
										testHeadingText.setText(questions.get(
												questionIndex).getSectionName());
										optionText1.setText(trimTrailingNewlines(Html.fromHtml(questions
												.get(questionIndex).getOption1(),
												new HtmlImageGetter(optionText1,StartTestActivity.this), null)));
										optionText2.setText(trimTrailingNewlines(Html.fromHtml(questions
												.get(questionIndex).getOption2(),
												new HtmlImageGetter(optionText2,StartTestActivity.this), null)));
										optionText3.setText(trimTrailingNewlines(Html.fromHtml(questions
												.get(questionIndex).getOption3(),
												new HtmlImageGetter(optionText3,StartTestActivity.this), null)));
										optionText4.setText(trimTrailingNewlines(Html.fromHtml(questions
												.get(questionIndex).getOption4(),
												new HtmlImageGetter(optionText4,StartTestActivity.this), null)));
										// The fifth row stays visible only when the new question
										// has a real fifth option.
										if (questions.get(questionIndex)
												.getOption5() != null
												&& !questions.get(questionIndex)
														.getOption5().isEmpty()
												&& !questions.get(questionIndex)
														.getOption5()
														.equals("null")) {
											optionText5.setText(trimTrailingNewlines(Html
													.fromHtml(
															questions.get(
																	questionIndex)
																	.getOption5(),
															new HtmlImageGetter(
																	optionText4,StartTestActivity.this),
															null)));
										} else {
											optLayout5.setVisibility(View.GONE);
										}

									}
								}

							}

						}
					}
				}
				break;

			case R.id.submit:
				// Submission starts only when AppHelper reports a network connection. Otherwise an
				// alert is shown and the timer keeps running, so the user can try again.
				if (AppHelper.isNetworkAvailable(StartTestActivity.this)) {
					submitTestResult();

				} else {
					showAlertDialog("Network", "No Network Connection");
				}

				break;
			}

		}

	};

	/*
	 * It will check the box to selected and fade the which are unselected
	 */
	private void onOptionSelected(View view) {

		// Every option view follows one rule for its option number n. If the question is
		// unanswered or holds another answer, row n is highlighted and n is stored. Tapping the
		// already chosen option on a row or check box clears it back to "0". Backgrounds are set
		// here, and the icons are set by showOptionAndAdvance from the stored answer.
		switch (view.getId()) {

		case R.id.opt_lay1:

			// Unanswered question: row 1 is highlighted and the other rows are dimmed to select1.
			if (answers.get(questionIndex).equals("0")) {

				optLayout1.setBackgroundResource(R.color.select);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				// The answer is stored before calling showOptionAndAdvance, because that method
				// draws the icons from answers and not from its string argument.
				answers.set(questionIndex, "1");
				showOptionAndAdvance("1", view);


			} else if (!answers.get(questionIndex).equals("1")) {
				// A different option was chosen before: the selection moves to row 1 and replaces
				// the old answer.
				optLayout1.setBackgroundResource(R.color.select);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);
				answers.set(questionIndex, "1");
				showOptionAndAdvance("1", view);

			
			} else {
				// Same option tapped again: all rows go back to select1 and the question becomes
				// unanswered, for example "1" followed by a tap on row 1 gives "0".
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "0");
				showOptionAndAdvance("0", view);

				
			}
			break;
		case R.id.opt_lay2:

			// Same three cases for option 2: first choice, change of choice, or a repeat tap that
			// clears the answer.
			if (answers.get(questionIndex).equals("0")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "2");
				showOptionAndAdvance("2", view);

			} else if (!answers.get(questionIndex).equals("2")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);
				answers.set(questionIndex, "2");
				showOptionAndAdvance("2", view);


			} else {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "0");
				showOptionAndAdvance("0", view);

			}
			break;
		case R.id.opt_lay3:

			// Same three cases for option 3: first choice, change of choice, or a repeat tap that
			// clears the answer.
			if (answers.get(questionIndex).equals("0")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "3");
				showOptionAndAdvance("3", view);

			} else if (!answers.get(questionIndex).equals("3")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "3");
				showOptionAndAdvance("3", view);

			} else {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "0");
				showOptionAndAdvance("0", view);

			}
			break;
		case R.id.opt_lay4:

			// Same three cases for option 4: first choice, change of choice, or a repeat tap that
			// clears the answer.
			if (answers.get(questionIndex).equals("0")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "4");
				showOptionAndAdvance("4", view);

			} else if (!answers.get(questionIndex).equals("4")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select);
				optLayout5.setBackgroundResource(R.color.select1);
				answers.set(questionIndex, "4");
				showOptionAndAdvance("4", view);


			} else {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "0");
				showOptionAndAdvance("0", view);

			}
			break;
		case R.id.opt_lay5:

			// Same three cases for option 5. This row is only reachable when the question has a
			// visible fifth option.
			if (answers.get(questionIndex).equals("0")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select);

				answers.set(questionIndex, "5");
				showOptionAndAdvance("5", view);

			} else if (!answers.get(questionIndex).equals("5")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select);
				answers.set(questionIndex, "5");
				showOptionAndAdvance("5", view);


			} else {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "0");
				showOptionAndAdvance("0", view);

			}
			break;

		case R.id.option_check1:

			// The check boxes follow exactly the same rules as the rows, so tapping either the
			// icon or the row has the same effect.
			if (answers.get(questionIndex).equals("0")) {

				optLayout1.setBackgroundResource(R.color.select);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "1");
				showOptionAndAdvance("1", view);


			} else if (!answers.get(questionIndex).equals("1")) {
				optLayout1.setBackgroundResource(R.color.select);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);
				answers.set(questionIndex, "1");
				showOptionAndAdvance("1", view);


			} else {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "0");
				showOptionAndAdvance("0", view);

			}
			break;
		case R.id.option_check2:

			if (answers.get(questionIndex).equals("0")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "2");
				showOptionAndAdvance("2", view);

			} else if (!answers.get(questionIndex).equals("2")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);
				answers.set(questionIndex, "2");
				showOptionAndAdvance("2", view);


			} else {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "0");
				showOptionAndAdvance("0", view);

			}
			break;
		case R.id.option_check3:

			if (answers.get(questionIndex).equals("0")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "3");
				showOptionAndAdvance("3", view);

			} else if (!answers.get(questionIndex).equals("3")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "3");
				showOptionAndAdvance("3", view);

			} else {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "0");
				showOptionAndAdvance("0", view);

			}
			break;
		case R.id.option_check4:

			if (answers.get(questionIndex).equals("0")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "4");
				showOptionAndAdvance("4", view);

			} else if (!answers.get(questionIndex).equals("4")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select);
				optLayout5.setBackgroundResource(R.color.select1);
				answers.set(questionIndex, "4");
				showOptionAndAdvance("4", view);


			} else {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "0");
				showOptionAndAdvance("0", view);

			}
			break;
		case R.id.option_check5:

			if (answers.get(questionIndex).equals("0")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select);

				answers.set(questionIndex, "5");
				showOptionAndAdvance("5", view);

			} else if (!answers.get(questionIndex).equals("5")) {
				System.out.println("heeyyyyyyy");
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select);
				answers.set(questionIndex, "5");
				showOptionAndAdvance("5", view);


			} else {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "0");
				showOptionAndAdvance("0", view);

			}
			break;
			
		// Arrow taps never clear an answer. Both the unanswered branch and the already-"1" branch
		// store "1", and showOptionAndAdvance then moves to the next question after a short delay.
		case R.id.swape_arrow1:

			if (answers.get(questionIndex).equals("0")) {

				optLayout1.setBackgroundResource(R.color.select);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "1");
				showOptionAndAdvance("1", view);

			}else if (answers.get(questionIndex).equals("1")) {

				optLayout1.setBackgroundResource(R.color.select);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "1");
				showOptionAndAdvance("1", view);

			} else if (!answers.get(questionIndex).equals("1")) {
				optLayout1.setBackgroundResource(R.color.select);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);
				answers.set(questionIndex, "1");
				showOptionAndAdvance("1", view);

			
			} else {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "0");
				showOptionAndAdvance("0", view);

				
			}
			break;
		case R.id.swape_arrow2:

			// Arrow 2: stores "2" whether the question was unanswered, already "2" or held another
			// answer, then advances.
			if (answers.get(questionIndex).equals("0")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "2");
				showOptionAndAdvance("2", view);

			}else if (answers.get(questionIndex).equals("2")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "2");
				showOptionAndAdvance("2", view);

			} else if (!answers.get(questionIndex).equals("2")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);
				answers.set(questionIndex, "2");
				showOptionAndAdvance("2", view);


			} else {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "0");
				showOptionAndAdvance("0", view);

			}
			break;
		case R.id.swape_arrow3:

			// Arrow 3: stores "3" whether the question was unanswered, already "3" or held another
			// answer, then advances.
			if (answers.get(questionIndex).equals("0")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "3");
				showOptionAndAdvance("3", view);

			}else if (answers.get(questionIndex).equals("3")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "3");
				showOptionAndAdvance("3", view);

			}  else if (!answers.get(questionIndex).equals("3")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "3");
				showOptionAndAdvance("3", view);

			} else {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "0");
				showOptionAndAdvance("0", view);

			}
			break;
		case R.id.swape_arrow4:

			// Arrow 4: stores "4" whether the question was unanswered, already "4" or held another
			// answer, then advances.
			if (answers.get(questionIndex).equals("0")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "4");
				showOptionAndAdvance("4", view);

			}else if (answers.get(questionIndex).equals("4")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "4");
				showOptionAndAdvance("4", view);

			}  else if (!answers.get(questionIndex).equals("4")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select);
				optLayout5.setBackgroundResource(R.color.select1);
				answers.set(questionIndex, "4");
				showOptionAndAdvance("4", view);


			} else {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "0");
				showOptionAndAdvance("0", view);

			}
			break;
		case R.id.swape_arrow5:

			// Arrow 5: stores "5" whether the question was unanswered, already "5" or held another
			// answer, then advances.
			if (answers.get(questionIndex).equals("0")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select);

				answers.set(questionIndex, "5");
				showOptionAndAdvance("5", view);

			}else if (answers.get(questionIndex).equals("5")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select);

				answers.set(questionIndex, "5");
				showOptionAndAdvance("5", view);

			} else if (!answers.get(questionIndex).equals("5")) {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select);
				answers.set(questionIndex, "5");
				showOptionAndAdvance("5", view);


			} else {
				optLayout1.setBackgroundResource(R.color.select1);
				optLayout2.setBackgroundResource(R.color.select1);
				optLayout3.setBackgroundResource(R.color.select1);
				optLayout4.setBackgroundResource(R.color.select1);
				optLayout5.setBackgroundResource(R.color.select1);

				answers.set(questionIndex, "0");
				showOptionAndAdvance("0", view);

			}
			break;
		}
	}

	/*
	 * Shows the selected option
	 */
	private void showOptionAndAdvance(String option, final View view) {
		// Redraws the check boxes and arrows from the answer stored at questionIndex: "0" clears
		// all five, and "1" to "5" marks only that option. Row backgrounds are left to the caller
		// in onOptionSelected.
		for (int i = 0; i < answers.size(); i++) {
			if (i == questionIndex) 
			{
				System.out.println("counter    "+ answers.get(questionIndex));

				for (int j = 0; j <= 5; j++) 
				{
					if (answers.get(questionIndex).equals("" + j)) 
					{

						switch (Integer.parseInt(answers.get(questionIndex))) 
						{
						// "0" appears here after a repeat tap has cleared the answer, so every
						// icon goes back to unselected.
						case 0:
							optionCheck1.setImageResource(R.drawable.check_box);
							optionCheck2.setImageResource(R.drawable.check_box);
							optionCheck3.setImageResource(R.drawable.check_box);
							optionCheck4.setImageResource(R.drawable.check_box);
							optionCheck5.setImageResource(R.drawable.check_box);
							
							swapArrow1.setImageResource(R.drawable.swap_arrow);
							swapArrow2.setImageResource(R.drawable.swap_arrow);
							swapArrow3.setImageResource(R.drawable.swap_arrow);
							swapArrow4.setImageResource(R.drawable.swap_arrow);
							swapArrow5.setImageResource(R.drawable.swap_arrow);

							break;
						case 1:

							optionCheck1.setImageResource(R.drawable.select_check_box);
							optionCheck2.setImageResource(R.drawable.check_box);
							optionCheck3.setImageResource(R.drawable.check_box);
							optionCheck4.setImageResource(R.drawable.check_box);
							optionCheck5.setImageResource(R.drawable.check_box);

							swapArrow1.setImageResource(R.drawable.swap_next_arrow);
							swapArrow2.setImageResource(R.drawable.swap_arrow);
							swapArrow3.setImageResource(R.drawable.swap_arrow);
							swapArrow4.setImageResource(R.drawable.swap_arrow);
							swapArrow5.setImageResource(R.drawable.swap_arrow);


							break;
						case 2:

							optionCheck1.setImageResource(R.drawable.check_box);
							optionCheck2.setImageResource(R.drawable.select_check_box);
							optionCheck3.setImageResource(R.drawable.check_box);
							optionCheck4.setImageResource(R.drawable.check_box);
							optionCheck5.setImageResource(R.drawable.check_box);
							
							swapArrow1.setImageResource(R.drawable.swap_arrow);
							swapArrow2.setImageResource(R.drawable.swap_next_arrow);
							swapArrow3.setImageResource(R.drawable.swap_arrow);
							swapArrow4.setImageResource(R.drawable.swap_arrow);
							swapArrow5.setImageResource(R.drawable.swap_arrow);

							break;
						case 3:

							optionCheck1.setImageResource(R.drawable.check_box);
							optionCheck2.setImageResource(R.drawable.check_box);
							optionCheck3.setImageResource(R.drawable.select_check_box);
							optionCheck4.setImageResource(R.drawable.check_box);
							optionCheck5.setImageResource(R.drawable.check_box);
							
							swapArrow1.setImageResource(R.drawable.swap_arrow);
							swapArrow2.setImageResource(R.drawable.swap_arrow);
							swapArrow3.setImageResource(R.drawable.swap_next_arrow);
							swapArrow4.setImageResource(R.drawable.swap_arrow);
							swapArrow5.setImageResource(R.drawable.swap_arrow);

							break;
						case 4:

							optionCheck1.setImageResource(R.drawable.check_box);
							optionCheck2.setImageResource(R.drawable.check_box);
							optionCheck3.setImageResource(R.drawable.check_box);
							optionCheck4.setImageResource(R.drawable.select_check_box);
							optionCheck5.setImageResource(R.drawable.check_box);
							
							swapArrow1.setImageResource(R.drawable.swap_arrow);
							swapArrow2.setImageResource(R.drawable.swap_arrow);
							swapArrow3.setImageResource(R.drawable.swap_arrow);
							swapArrow4.setImageResource(R.drawable.swap_next_arrow);
							swapArrow5.setImageResource(R.drawable.swap_arrow);

							break;
						case 5:
							System.out.println("heeyyyyyyy11111");
							optionCheck1.setImageResource(R.drawable.check_box);
							optionCheck2.setImageResource(R.drawable.check_box);
							optionCheck3.setImageResource(R.drawable.check_box);
							optionCheck4.setImageResource(R.drawable.check_box);
							optionCheck5.setImageResource(R.drawable.select_check_box);
							
							swapArrow1.setImageResource(R.drawable.swap_arrow);
							swapArrow2.setImageResource(R.drawable.swap_arrow);
							swapArrow3.setImageResource(R.drawable.swap_arrow);
							swapArrow4.setImageResource(R.drawable.swap_arrow);
							swapArrow5.setImageResource(R.drawable.swap_next_arrow);

							break;

						default:				
							break;
						}
					}
				}
			}
		}
		 
		// After 100 ms, and only when the tapped view is one of the five arrows, the screen moves
		// to the next question. The delay leaves the selection drawn above visible briefly before
		// the next question replaces it.
		try
		{
		// Handler() is created on the main thread, so the runnable also runs there and can change
		// views and questionIndex.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				switch (view.getId()) {
        case R.id.swape_arrow1:
	showNextQuestion();
	break;
case R.id.swape_arrow2:
		showNextQuestion();
	break;
case R.id.swape_arrow3:
	showNextQuestion();
	break;
case R.id.swape_arrow4:
	showNextQuestion();
	break;
case R.id.swape_arrow5:
	showNextQuestion();
	break;
				}
			}
		}, 100);
		}
		catch(Exception e)
		{

		}
	}

	/*
	 * Moves to the next question after a swipe arrow is chosen
	 */
	void showNextQuestion()
	{
		// Same forward step as the next button, reached from an arrow tap. It advances
		// questionIndex, replaces next with submit on the last question and redraws the new
		// question with its stored answer. Example with 3 questions: an arrow at index 1 goes to
		// index 2, counter is 3, and submit appears.
		if (questionIndex > questions.size()) {
			questionIndex--;
			previousButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
			submitButton.setVisibility(View.VISIBLE);
		} else {

			// The page scrolls to the top and row 5 is shown again before the new question is
			// checked for a fifth option.
			scrollView.scrollTo(0, 0);
			previousButton.setVisibility(View.VISIBLE);
			optLayout5.setVisibility(View.VISIBLE);
			questionIndex++;
			int counter = questionIndex + 1;
			System.out.println("counttt  " + counter);
			if (counter == questions.size()) {
				System.out.println("heyyyyyyyyyy");
				submitButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.GONE);
			}

			System.out.println("counter  next" + questionIndex);
			// An arrow on the last question pushes the index to the list size. It is stepped back
			// so the same question stays on screen, and only row 5 and the buttons are refreshed;
			// for 3 questions, index 2 goes to 3 and back to 2.
			if (questions.size() == questionIndex) {
				questionIndex--;
				if (questions.get(questionIndex).getOption5() == null
						|| questions.get(questionIndex).getOption5().isEmpty()
						|| questions.get(questionIndex).getOption5().equals("null"))
					optLayout5.setVisibility(View.GONE);
				else {
					optionText5.setText(trimTrailingNewlines(Html.fromHtml(
							questions.get(questionIndex).getOption5(),
							new HtmlImageGetter(optionText4, StartTestActivity.this), null)));
				}
				previousButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.GONE);
				submitButton.setVisibility(View.VISIBLE);
			} else {
				// Progress text for the new question, e.g. index 2 of a 20-question test gives
				// "3/20".
				remainingQuestionText.setText(questionIndex + 1 + "/"
						+ totalQuestions);
				// As in the next button handler, the button check repeats per slot with the same
				// result, and the redraw runs only at the slot for questionIndex.
				for (int i = 0; i < answers.size(); i++) {
					if (counter == questions.size()) {

						System.out.println("heyyyyyyyyyy");
						submitButton.setVisibility(View.VISIBLE);
						nextButton.setVisibility(View.GONE);

					} else {

						nextButton.setVisibility(View.VISIBLE);
						submitButton.setVisibility(View.GONE);

					}

					if (i == questionIndex) {
						for (int j = 0; j <= 5; j++) {
							if (answers.get(questionIndex).equals("" + j)) {

								// Restores the stored selection of the question being entered, so
								// a question answered earlier shows its choice again.
								switch (Integer.parseInt(answers
										.get(questionIndex))) {
								case 1:

									optionCheck1.setImageResource(R.drawable.select_check_box);
									optionCheck2.setImageResource(R.drawable.check_box);
									optionCheck3.setImageResource(R.drawable.check_box);
									optionCheck4.setImageResource(R.drawable.check_box);
									optionCheck5.setImageResource(R.drawable.check_box);

									swapArrow1.setImageResource(R.drawable.swap_next_arrow);
									swapArrow2.setImageResource(R.drawable.swap_arrow);
									swapArrow3.setImageResource(R.drawable.swap_arrow);
									swapArrow4.setImageResource(R.drawable.swap_arrow);
									swapArrow5.setImageResource(R.drawable.swap_arrow);

									optLayout1.setBackgroundResource(R.color.select);
									optLayout2.setBackgroundResource(R.color.select1);
									optLayout3.setBackgroundResource(R.color.select1);
									optLayout4.setBackgroundResource(R.color.select1);
									optLayout5.setBackgroundResource(R.color.select1);

									break;
								case 2:
									optLayout1.setBackgroundResource(R.color.select1);
									optLayout2.setBackgroundResource(R.color.select);
									optLayout3.setBackgroundResource(R.color.select1);
									optLayout4.setBackgroundResource(R.color.select1);
									optLayout5.setBackgroundResource(R.color.select1);

									optionCheck1.setImageResource(R.drawable.check_box);
									optionCheck2.setImageResource(R.drawable.select_check_box);
									optionCheck3.setImageResource(R.drawable.check_box);
									optionCheck4.setImageResource(R.drawable.check_box);
									optionCheck5.setImageResource(R.drawable.check_box);

									swapArrow1.setImageResource(R.drawable.swap_arrow);
									swapArrow2.setImageResource(R.drawable.swap_next_arrow);
									swapArrow3.setImageResource(R.drawable.swap_arrow);
									swapArrow4.setImageResource(R.drawable.swap_arrow);
									swapArrow5.setImageResource(R.drawable.swap_arrow);

									break;
								case 3:

									optLayout1.setBackgroundResource(R.color.select1);
									optLayout2.setBackgroundResource(R.color.select1);
									optLayout3.setBackgroundResource(R.color.select);
									optLayout4.setBackgroundResource(R.color.select1);
									optLayout5.setBackgroundResource(R.color.select1);


									optionCheck1.setImageResource(R.drawable.check_box);
									optionCheck2.setImageResource(R.drawable.check_box);
									optionCheck3.setImageResource(R.drawable.select_check_box);
									optionCheck4.setImageResource(R.drawable.check_box);
									optionCheck5.setImageResource(R.drawable.check_box);
									
									swapArrow1.setImageResource(R.drawable.swap_arrow);
									swapArrow2.setImageResource(R.drawable.swap_arrow);
									swapArrow3.setImageResource(R.drawable.swap_next_arrow);
									swapArrow4.setImageResource(R.drawable.swap_arrow);
									swapArrow5.setImageResource(R.drawable.swap_arrow);

									break;
								case 4:
									optLayout1.setBackgroundResource(R.color.select1);
									optLayout2.setBackgroundResource(R.color.select1);
									optLayout3.setBackgroundResource(R.color.select1);
									optLayout4.setBackgroundResource(R.color.select);
									optLayout5.setBackgroundResource(R.color.select1);

									optionCheck1.setImageResource(R.drawable.check_box);
									optionCheck2.setImageResource(R.drawable.check_box);
									optionCheck3.setImageResource(R.drawable.check_box);
									optionCheck4.setImageResource(R.drawable.select_check_box);
									optionCheck5.setImageResource(R.drawable.check_box);
									
									swapArrow1.setImageResource(R.drawable.swap_arrow);
									swapArrow2.setImageResource(R.drawable.swap_arrow);
									swapArrow3.setImageResource(R.drawable.swap_arrow);
									swapArrow4.setImageResource(R.drawable.swap_next_arrow);
									swapArrow5.setImageResource(R.drawable.swap_arrow);

									break;
								case 5:
									optLayout1.setBackgroundResource(R.color.select1);
									optLayout2.setBackgroundResource(R.color.select1);
									optLayout3.setBackgroundResource(R.color.select1);
									optLayout4.setBackgroundResource(R.color.select1);
									optLayout5.setBackgroundResource(R.color.select);

									optionCheck1.setImageResource(R.drawable.check_box);
									optionCheck2.setImageResource(R.drawable.check_box);
									optionCheck3.setImageResource(R.drawable.check_box);
									optionCheck4.setImageResource(R.drawable.check_box);
									optionCheck5.setImageResource(R.drawable.select_check_box);
									
									swapArrow1.setImageResource(R.drawable.swap_arrow);
									swapArrow2.setImageResource(R.drawable.swap_arrow);
									swapArrow3.setImageResource(R.drawable.swap_arrow);
									swapArrow4.setImageResource(R.drawable.swap_arrow);
									swapArrow5.setImageResource(R.drawable.swap_next_arrow);

									break;
								default:
									optLayout1.setBackgroundResource(R.color.select1);
									optLayout2.setBackgroundResource(R.color.select1);
									optLayout3.setBackgroundResource(R.color.select1);
									optLayout4.setBackgroundResource(R.color.select1);
									optLayout5.setBackgroundResource(R.color.select1);
									
									optionCheck1.setImageResource(R.drawable.check_box);
									optionCheck2.setImageResource(R.drawable.check_box);
									optionCheck3.setImageResource(R.drawable.check_box);
									optionCheck4.setImageResource(R.drawable.check_box);
									optionCheck5.setImageResource(R.drawable.check_box);
									
									swapArrow1.setImageResource(R.drawable.swap_arrow);
									swapArrow2.setImageResource(R.drawable.swap_arrow);
									swapArrow3.setImageResource(R.drawable.swap_arrow);
									swapArrow4.setImageResource(R.drawable.swap_arrow);
									swapArrow5.setImageResource(R.drawable.swap_arrow);

									break;
								}
								// The texts are redrawn after the icons, with the same HTML
								// rendering and newline trimming used everywhere else.
								questionNumberText.setText("Q"
										+ (questionIndex + 1));
								questionText.setText(trimTrailingNewlines(Html.fromHtml(questions
										.get(questionIndex)
										.getQuesDescription(),
										new HtmlImageGetter(questionText,
												StartTestActivity.this), null)));
								testHeadingText.setText(questions.get(
										questionIndex).getSectionName());
								optionText1.setText(trimTrailingNewlines(Html.fromHtml(questions
										.get(questionIndex).getOption1(),
										new HtmlImageGetter(optionText1,
												StartTestActivity.this), null)));
								optionText2.setText(trimTrailingNewlines(Html.fromHtml(questions
										.get(questionIndex).getOption2(),
										new HtmlImageGetter(optionText2,StartTestActivity.this), null)));
								optionText3.setText(trimTrailingNewlines(Html.fromHtml(questions
										.get(questionIndex).getOption3(),
										new HtmlImageGetter(optionText3,StartTestActivity.this), null)));
								optionText4.setText(trimTrailingNewlines(Html.fromHtml(questions
										.get(questionIndex).getOption4(),
										new HtmlImageGetter(optionText4,StartTestActivity.this), null)));
								// Shows the fifth option for the new question, or hides its row
								// when the option is null, empty or the text "null".
								if (questions.get(questionIndex).getOption5() != null
										&& !questions.get(questionIndex)
												.getOption5().isEmpty()
										&& !questions.get(questionIndex)
												.getOption5().equals("null")) {
									optionText5.setText(trimTrailingNewlines(Html.fromHtml(questions
											.get(questionIndex).getOption5(),
											new HtmlImageGetter(optionText4,StartTestActivity.this), null)));
								} else {
									optLayout5.setVisibility(View.GONE);
								}

							}
						}

					}

				}
			}
		}
	}

	/*
	 * It will submit test result after exam in finished manually or by timer
	 */
	private void submitTestResult() {
		// Stops the timer, so a manual submit ends the countdown; a later failure does not restart
		// it.
		Log.d(TAG, "submitTestResult: ");
		timer.cancel();
		// The user id and registration id come from the "user" preferences and default to empty
		// strings when they are absent.
		SharedPreferences settings = getSharedPreferences("user", 0);
		String userId = settings.getString("user_id", "");
		String regId = settings.getString("gcm_id","");

		// An indeterminate progress dialog stays up until one of the callbacks dismisses it.
		final MaterialDialog progressDialog = new MaterialDialog.Builder
				(this)
				.title("Submitting Test")
				.content(R.string.please_wait)
				.progress(true, 0)
				.show();


		// Read, write and connect timeouts are each 300 seconds for this single request.
		okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder()
				.readTimeout(300L, TimeUnit.SECONDS)
				.writeTimeout(300L, TimeUnit.SECONDS)
				.connectTimeout(300L,TimeUnit.SECONDS)
				.build();


		// Builds a client for the configured base URL with Gson conversion and sends the user id,
		// test id, answer string and registration id. The call is kept in submitCall so the exit
		// paths can cancel it.
		submitCall = new Retrofit.Builder().baseUrl(BaseUrl.BASEURL.getUrl())
				.addConverterFactory(GsonConverterFactory.create())
				.client(client)
				.build().create(ApiService.class)
				.submitOtsResult(userId, testId, getQuesAttemptedConcatString(),regId);

		// enqueue runs the request off the main thread, and Retrofit on Android delivers
		// onResponse or onFailure back on the main thread, so both callbacks can touch views.
		submitCall.enqueue(new Callback<TestResult>() {
			@Override
			public void onResponse(Call<TestResult> call,Response<TestResult> response) 
			{
				Log.d(TAG, "onResponse: ");
				if(response.isSuccessful())
				{
					Log.d(TAG, "onResponse: result submit successfully ");
					// The body of a successful response is the parsed TestResult. Its flag selects
					// one of three outcomes: "1", "already attempt", or anything else.
					TestResult result = response.body();

					if(result.getFlag().equals("1")){

						//After result submission update the post sync date
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
						SharedPreferences settings = getSharedPreferences("user", 0);
						SharedPreferences.Editor editor = settings.edit();
						String currentDateandTime = sdf.format(new Date(System.currentTimeMillis()));
						editor.putString("post_sync_date",currentDateandTime);
						editor.apply(); //finally save it.

						// The database is opened, updated and closed in that order to mark this
						// test id as attempted.
						AppDatabase.getInstance().openDatabase();
						AppDatabase.getInstance().updateTestAttemptedStatus(testId);
						AppDatabase.getInstance().closeDatabase();
						Log.d(TAG, "onResponse: source : "+getIntent().getStringExtra("src"));

						// The "src" extra must be set, because equals is called on it here.
						// "Scholarship" syncs posts and shows the message dialog; any other value
						// opens the result list.
						if(getIntent().getStringExtra("src").equals("Scholarship")){
							Log.d(TAG, "onResponse: Source scholarship :");
							com.nortazo.helper.DataSync.syncPosts(getApplicationContext());
							showMessageBox();
						}else{

							Log.d(TAG, "onResponse: Do not print this if src scholarship");
							// The questions returned by the server go to the secondary cache for
							// the result screen, and their count becomes the tot_ques extra.
							List questions = result.getQuestions();
							ContentCache.setSecondaryList(questions);

							Toast.makeText(StartTestActivity.this, "Test submitted", Toast.LENGTH_SHORT).show();
							// Forwards the test's own extras together with the correct, wrong and
							// earned figures from the server to ExpandableListResult.
							Intent intent = new Intent(StartTestActivity.this,
									ExpandableListResult.class);
							intent.putExtra("tot_ques",""+ questions.size());
							intent.putExtra("tot_time",""+ getIntent().getStringExtra("time"));
							intent.putExtra("type",getIntent().getStringExtra("type"));
							intent.putExtra("subcategory",getIntent().getStringExtra("subcategory"));
							intent.putExtra("exam_id",getIntent().getStringExtra("exam_id"));
							intent.putExtra("activity",getIntent().getStringExtra("activity"));
							intent.putExtra("tot_correct", result.getTotalCorrect());
							intent.putExtra("tot_wrong", result.getTotalIncorrect());
							intent.putExtra("earn_amount", result.getEarnAmount());
							intent.putExtra("test_id", testId);
							intent.putExtra("src",getIntent().getStringExtra("src"));
							startActivity(intent);
							// Finishes before the progress dialog is handled below. After this,
							// isFinishing() is true and the dismiss step there is skipped.
							finish();
							overridePendingTransition(R.anim.slide_for_in,R.anim.slide_for_out);
						}

					}
					else if(result.getFlag().equals("already attempt")){
						// The server reports an earlier submission, so the test is still marked
						// attempted locally, but the screen stays open.
						Toast.makeText(StartTestActivity.this, "Result already submitted", Toast.LENGTH_SHORT).show();
						AppDatabase.getInstance().openDatabase();
						AppDatabase.getInstance().updateTestAttemptedStatus(testId);
						AppDatabase.getInstance().closeDatabase();
					}else {
						Toast.makeText(StartTestActivity.this, "Error In Result submission ", Toast.LENGTH_SHORT).show();
					}


					//dismiss progress bar
					if(!StartTestActivity.this.isFinishing()){
						if((progressDialog != null) && progressDialog.isShowing())
							progressDialog.dismiss();
					}


				}else {
					// A non-2xx HTTP status logs the code and message. The user gets a toast and
					// can press submit again, although the timer stays stopped.
					Log.w(TAG, "onResponse: result submission failed : "+ response.code() +" "+response.message() );
					if(!StartTestActivity.this.isFinishing()){
						Toast.makeText(StartTestActivity.this, "Something went wrong, Please try again. ", Toast.LENGTH_SHORT).show();
						if((progressDialog != null) && progressDialog.isShowing())
							progressDialog.dismiss();
					}

				}
			}

			@Override
			public void onFailure(Call<TestResult> call, Throwable t) {
				// Network errors, timeouts and cancelled calls arrive here. The toast and
				// dismissal happen only when the screen is not already finishing.
				Log.e(TAG, "onFailure: result submission : "+   t.getMessage());
				if(!StartTestActivity.this.isFinishing()){
					Toast.makeText(StartTestActivity.this, "Something went wrong, Please try again. ", Toast.LENGTH_SHORT).show();
					if((progressDialog != null) && progressDialog.isShowing())
						progressDialog.dismiss();
				}
			}
		});

	}

	/*
	 * Concats the selected answer paper and return the string
	 */
	private String getQuesAttemptedConcatString() {
		// Pairs each answer slot with the question id at the same index, written as id#answer and
		// joined by "|". For example, ids 11 and 12 with answers "2" and "0" give "11#2|12#0".
		// Unanswered questions are sent with 0, so every question appears in the string.
		Log.d(TAG, "getQuesAttemptedConcatString: ");
		String concat = "";
		// Walks answers, not questions, so the length of answers sets how many entries are built.
		for (int j = 0; j < answers.size(); j++) {
			if (answers.get(j).equals("0"))
				concat = concat + questions.get(j).getQuesId() + "#0" + "|";
			else
				concat = concat + questions.get(j).getQuesId() + "#"
						+ answers.get(j) + "|";
		}
		// Drops the final "|" separator; with zero answers concat stays empty.
		if (concat.length() > 0)
			concat = concat.substring(0, concat.length() - 1);
		Log.d(TAG, "getQuesAttemptedConcatString: concat string : "+concat);
		return concat;
	}

	/*
	 * Shows dialog box after result of Scholarship is submitted
	 */
	public void showMessageBox() {
		// Shown after a scholarship submission. Its OK button and cancelling it with back both
		// open ScholarshipContainer with FLAG_ACTIVITY_CLEAR_TOP and finish this screen.
		Log.d(TAG, "showMessageBox: ");
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.message);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Sets the enter and exit animation style on the dialog window's attributes before it is
		// shown.
		lp.windowAnimations = R.style.dialog_animation1;
		TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
		TextView msg = (TextView) dialog.findViewById(R.id.tvMessage);
		Button ok = (Button) dialog.findViewById(R.id.btnOk);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(StartTestActivity.this,
						ScholarshipContainer.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing ScholarshipContainer to the front and
				// removes the activities stacked above it, instead of adding another copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_back_in,
						R.anim.slide_back_out);
			}
		});
		// Touching outside is disabled, so this listener handles the back key and leads to the
		// same place as OK.
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Intent intent = new Intent(StartTestActivity.this,
						ScholarshipContainer.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_back_in,
						R.anim.slide_back_out);

			}
		});
		// The title is always result_info, and the body is chosen from two message strings.
		title.setText(R.string.result_info);
		List<Long> testIdList = Arrays.asList(2009l, 2016l);
		long testId = 1030;
		if (testIdList.contains(testId)) {
			msg.setText(R.string.aptitude_result_info);
		} else {
			msg.setText(R.string.scholarship_result_info);
		}
		dialog.show();
	}

	/*
	 * shows dialog when the timer finishes, to submit the result or leave the test
	 */
	public void showFinishExamDialog() {
		// Opened by the timer's onFinish. Submit sends the answers, while the cancel button and
		// the back key both stop the timer, cancel a submission that was already sent, and leave
		// without submitting.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.finishexamdialog);
		// canceldialog leaves the test and submitdialog submits it. Outside touches are disabled,
		// so one of these or the back key is needed to close it.
		Button canceldialog = (Button) dialog.findViewById(R.id.canceldialog);
		Button submitdialog = (Button) dialog.findViewById(R.id.submitdialog);
		canceldialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The timer has already finished by now; the cancel is kept so this path matches
				// the other exits.
				timer.cancel();
				if (submitCall != null && submitCall.isExecuted()) {
					submitCall.cancel();
				}
				finish();
				overridePendingTransition(R.anim.slide_back_in,
						R.anim.slide_back_out);
			}
		});
		submitdialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Goes through the same submitTestResult as the submit button, so the result and
				// progress handling are the same as for a manual submit.
				submitTestResult();
			}
		});
		dialog.show();
		// Registered after show(); it only runs on a later cancel, so the order does not matter.
		// It mirrors the cancel button so that the back key also leaves without submitting.
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				d.dismiss();
				timer.cancel();
				if (submitCall != null && submitCall.isExecuted()) {
					submitCall.cancel();
				}
				finish();
				overridePendingTransition(R.anim.slide_back_in,
						R.anim.slide_back_out);
			}
		});
	}

	/*
	 * All view options are trimed(removes the new line spacing) and returned
	 * the trimed string
	 */
	private CharSequence trimTrailingNewlines(CharSequence charSequence) {
		// Removes every trailing '\n' one at a time, so "A\n\n" becomes "A". Other whitespace and
		// leading newlines stay, and an empty input is returned unchanged.
		if (charSequence.length() > 0) {
			// subSequence keeps any styling spans that Html.fromHtml attached to the remaining
			// characters.
			while (charSequence.charAt(charSequence.length() - 1) == '\n') {
				charSequence = charSequence.subSequence(0,
						charSequence.length() - 1);
			}
		}
		return charSequence;
	}

	/**
	 * Shows a simple modal message. It is not cancelable, so it closes only through the Ok button,
	 * which just dismisses it.
	 */
	public void showAlertDialog(String title, String msg) {
		Log.d(TAG, "showAlertDialog");

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);

		alertDialogBuilder
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * Drives the on-screen clock and ends the test: onTick updates remainingTimeText every
	 * interval, and onFinish hands over to showFinishExamDialog.
	 */
	private class ExamCountDownTimer extends CountDownTimer {

		/**
		 * startTime is the total length in milliseconds and interval the tick period; here they
		 * are timeLimitMillis and 1000.
		 */
		public ExamCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}
		@Override
		public void onFinish() {
			// Replaces the clock text with "Completed." and then opens the dialog that lets the
			// user submit or leave.
			remainingTimeText.setText("Completed.");
			timer.cancel();
			showFinishExamDialog();
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Formats minutes and seconds after removing whole hours, so anything past an hour
			// wraps around. 3,725,000 ms (1 h 2 min 5 s) shows "02:05", and 90,000 ms shows
			// "01:30".
			String hms = String.format(Locale.ENGLISH,"%02d:%02d", TimeUnit.MILLISECONDS
							.toMinutes(millisUntilFinished)
							- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
									.toHours(millisUntilFinished)),
					TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
									.toMinutes(millisUntilFinished)));

			System.out.println(hms);
			// The clock text is rewritten on every tick.
			remainingTimeText.setText(hms);
		}
	}

}
