/*
 * Shows the results of a finished test: a header with totals passed in the launching intent, and a
 * list with one row per question marked right, wrong or unanswered. The questions come from the
 * secondary list in ContentCache, read once in onCreate into the questions field, which both
 * adapters index by position. Tapping a row does not expand it; it opens a dialog with a pager of
 * per-question pages, starting at the tapped one, showing every option, the correct answer, a
 * wrong pick and the explanation. Pressing back clears that cached list and, depending on the
 * 'src' and 'activity' extras, opens a scholarship screen, simply finishes, or reopens the exam
 * screen with the same exam extras.
 */
package com.nortazo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortazo.api.Question;
import com.nortazo.careerflite.R;
import com.nortazo.helper.ContentCache;
import com.nortazo.helper.DataSync;
import com.nortazo.helper.HtmlImageGetter;

import java.util.List;

public class ExpandableListResult extends Activity {

	private final String tag = ExpandableListResult.class.getSimpleName();
	/**
	 * Questions under review, shared by both adapters; a group or page position is an index into
	 * this list, so it must be loaded before either adapter is used.
	 */
	private List<Question> questions;

	/**
	 * Reassigned on every row bound in getGroupView and on every page built by the pager adapter,
	 * so it refers to whichever view was filled last.
	 */
	TextView questionName = null;
	TextView totalQuestions = null;
	TextView totalTime = null;
	TextView correctCount = null;
	TextView wrongCount = null;

	@Override
	public void onBackPressed() {
		Log.d(tag, "onBackPressed: ");
		// The cached question list is cleared on every back press, whichever branch runs below.
		ContentCache.clearSecondaryList();
		// Expects the 'src' extra to be present, since calling equals on a missing one throws.
		// 'Scholarship' is checked before any 'activity' value.
		if (getIntent().getStringExtra("src").equals("Scholarship")) {
			Intent intent = new Intent(this, ScholarshipContainer.class);
			// With CLEAR_TOP, if a ScholarshipContainer is already in the task, the activities
			// above it are removed instead of a new copy being stacked on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			// Called after finish so this slide-back pair replaces the default closing animation;
			// every branch uses the same pair.
			overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);

		} else if (getIntent().getStringExtra("activity").equals("Examlist") || getIntent().getStringExtra("activity").equals("TestListFragment")
				|| getIntent().getStringExtra("activity").equals("CareerQueryResponse")) {
			// Reaching this test requires the 'activity' extra to be present. For these three
			// callers no new intent is sent, and finishing returns to whatever activity lies
			// beneath this one.
			finish();
			overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);

		} else {
			Log.d(tag, "onBackPressed: update test list ");
			// Any other caller gets the exam screen started again, with type, subcategory,
			// exam_id, activity and src copied through unchanged; CLEAR_TOP again drops activities
			// above an existing ExamContainer.
			Intent intent = new Intent(this, ExamContainer.class);
			intent.putExtra("type", getIntent().getExtras().getString("type"));
			intent.putExtra("subcategory", getIntent().getExtras().getString("subcategory"));
			intent.putExtra("exam_id", getIntent().getExtras().getString("exam_id"));
			intent.putExtra("activity", getIntent().getExtras().getString("activity"));
			intent.putExtra("src", getIntent().getStringExtra("src"));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "onCreate");
		// Forward slide for the opening transition; onBackPressed uses the matching reverse pair.
		overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
		// Must run before setContentView, because Android throws if a window feature is requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.expandable_list_result);

		totalQuestions = (TextView) findViewById(R.id.totalques);
		totalTime = (TextView) findViewById(R.id.totaltime);
		correctCount = (TextView) findViewById(R.id.right);
		wrongCount = (TextView) findViewById(R.id.cross);

		TextView centerText2 = (TextView) findViewById(R.id.center_text2);
		centerText2.setText(R.string.result_info);
		// Totals are read as strings straight from the intent. Because of string concatenation, a
		// missing extra shows as text, for example ": null Questions".
		totalQuestions.setText(": " + getIntent().getStringExtra("tot_ques") + " Questions");
		totalTime.setText(": " + getIntent().getStringExtra("tot_time") + " Minutes");
		correctCount.setText(": " + getIntent().getStringExtra("tot_correct") + " Correct");
		wrongCount.setText(": " + getIntent().getStringExtra("tot_wrong") + " Wrong");
		// Only scholarship results start a DataSync post sync. The 'src' extra must be present
		// here, as in onBackPressed.
		if (getIntent().getStringExtra("src").equals("Scholarship")) {
			DataSync.syncPosts(getApplicationContext());
		}
		ExpandableListView exlistView = (ExpandableListView) findViewById(R.id.resultlist);
		exlistView.setDividerHeight(2);
		// No built-in group arrow is drawn; each row sets its own drop-down icon in getGroupView.
		exlistView.setGroupIndicator(null);
		exlistView.setClickable(true);
		// Must run before the adapter is attached, since getGroupCount and getGroupView read the
		// questions field as soon as the list lays out.
		loadQuestions();
		ResultListAdapter mResultAdapter = new ResultListAdapter();
		mResultAdapter.setup((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), this);
		exlistView.setAdapter(mResultAdapter);
		exlistView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				// Opens the pager dialog at this question rather than expanding the row.
				showResultPopup(groupPosition);

				// Returning true consumes the click, so the list itself never expands or collapses
				// the group.
				return true;
			}
		});
	}

	/**
	 * Feeds the result list with one group per question and no children, since getChildrenCount
	 * returns 0. Group rows show the number, the text and a status icon, while getChildView builds
	 * the same option-by-option detail that the popup pages show.
	 */
	public class ResultListAdapter extends BaseExpandableListAdapter {

		public ResultListAdapter() {
			Log.d(tag, "MyExpandableAdapter:constructor");
		}

		public void setup(LayoutInflater inflater, Activity context) {

		}

		public Object getChild(int groupPosition, int childPosition) {

			return null;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return 0;

		}

		/**
		 * Fills the childresult layout for the question at groupPosition and ignores
		 * childPosition, so any child of a group would show the same detail. A view handed back by
		 * the list is reused instead of inflating a new one.
		 */
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();

			if (view == null) {
				view = inflater.inflate(R.layout.childresult, null);
			}

			TextView explanation = (TextView) view.findViewById(R.id.textexp);

			TextView option1 = (TextView) view.findViewById(R.id.option_text1);
			// Option text is HTML. fromHtml asks the HtmlImageGetter, which is given this
			// TextView, for any img drawable, and the newlines fromHtml leaves at the end are
			// trimmed.
			option1.setText(trimTrailingNewlines(Html.fromHtml(questions.get(groupPosition).getOption1(), new HtmlImageGetter(option1, ExpandableListResult.this),
					null)));
			TextView option2 = (TextView) view.findViewById(R.id.option_text2);
			option2.setText(trimTrailingNewlines(Html.fromHtml(questions.get(groupPosition).getOption2(), new HtmlImageGetter(option2, ExpandableListResult.this),
					null)));
			TextView option3 = (TextView) view.findViewById(R.id.option_text3);
			option3.setText(trimTrailingNewlines(Html.fromHtml(questions.get(groupPosition).getOption3(), new HtmlImageGetter(option3, ExpandableListResult.this),
					null)));
			TextView option4 = (TextView) view.findViewById(R.id.option_text4);
			option4.setText(trimTrailingNewlines(Html.fromHtml(questions.get(groupPosition).getOption4(), new HtmlImageGetter(option4, ExpandableListResult.this),
					null)));
			TextView option5 = (TextView) view.findViewById(R.id.option_text5);
			RelativeLayout op_lay5 = (RelativeLayout) view.findViewById(R.id.opt_lay5);
			// Option 5 is optional: null, an empty string or the literal text "null" all hide its
			// whole row.
			if (questions.get(groupPosition).getOption5() != null && !questions.get(groupPosition).getOption5().equals("")
					&& !questions.get(groupPosition).getOption5().equals("null")) {
				option5.setText(trimTrailingNewlines(Html.fromHtml(questions.get(groupPosition).getOption5(), new HtmlImageGetter(option5,
						ExpandableListResult.this), null)));
			} else {
				op_lay5.setVisibility(View.GONE);

			}

			RelativeLayout optLayout1 = (RelativeLayout) view.findViewById(R.id.opt_lay1);
			RelativeLayout optLayout2 = (RelativeLayout) view.findViewById(R.id.opt_lay2);
			RelativeLayout optLayout3 = (RelativeLayout) view.findViewById(R.id.opt_lay3);
			RelativeLayout optLayout4 = (RelativeLayout) view.findViewById(R.id.opt_lay4);

			ImageView optionCheck1 = (ImageView) view.findViewById(R.id.option_check1);
			ImageView optionCheck2 = (ImageView) view.findViewById(R.id.option_check2);
			ImageView optionCheck3 = (ImageView) view.findViewById(R.id.option_check3);
			ImageView optionCheck4 = (ImageView) view.findViewById(R.id.option_check4);
			ImageView optionCheck5 = (ImageView) view.findViewById(R.id.option_check5);

			ImageView swipeArrow1 = (ImageView) view.findViewById(R.id.swape_arrow1);
			ImageView swipeArrow2 = (ImageView) view.findViewById(R.id.swape_arrow2);
			ImageView swipeArrow3 = (ImageView) view.findViewById(R.id.swape_arrow3);
			ImageView swipeArrow4 = (ImageView) view.findViewById(R.id.swape_arrow4);
			ImageView swipeArrow5 = (ImageView) view.findViewById(R.id.swape_arrow5);

			explanation.setText(trimTrailingNewlines(Html.fromHtml(questions.get(groupPosition).getQuesExplanation(), new HtmlImageGetter(explanation,
					ExpandableListResult.this), null)));
			// correctoption is switched to get correct status
			switch (Integer.parseInt(questions.get(groupPosition).getCorrectOption())) {
			// Each case marks exactly one option as correct (right arrow, right_radio) and sets
			// the other four to a transparent arrow and a plain check_box, overwriting marks left
			// on a reused view. A correct option outside 1 to 5 matches no case and leaves the
			// images as they were, and a non-numeric one makes parseInt throw.
			case 1:
				swipeArrow1.setImageResource(R.drawable.right);
				swipeArrow2.setImageResource(android.R.color.transparent);
				swipeArrow3.setImageResource(android.R.color.transparent);
				swipeArrow4.setImageResource(android.R.color.transparent);
				swipeArrow5.setImageResource(android.R.color.transparent);
				optionCheck1.setImageResource(R.drawable.right_radio);
				optionCheck2.setImageResource(R.drawable.check_box);
				optionCheck3.setImageResource(R.drawable.check_box);
				optionCheck4.setImageResource(R.drawable.check_box);
				optionCheck5.setImageResource(R.drawable.check_box);
				break;
			case 2:
				swipeArrow2.setImageResource(R.drawable.right);
				swipeArrow1.setImageResource(android.R.color.transparent);
				swipeArrow3.setImageResource(android.R.color.transparent);
				swipeArrow4.setImageResource(android.R.color.transparent);
				swipeArrow5.setImageResource(android.R.color.transparent);
				optionCheck1.setImageResource(R.drawable.check_box);
				optionCheck2.setImageResource(R.drawable.right_radio);
				optionCheck3.setImageResource(R.drawable.check_box);
				optionCheck4.setImageResource(R.drawable.check_box);
				optionCheck5.setImageResource(R.drawable.check_box);
				break;
			case 3:
				swipeArrow3.setImageResource(R.drawable.right);
				swipeArrow1.setImageResource(android.R.color.transparent);
				swipeArrow2.setImageResource(android.R.color.transparent);
				swipeArrow4.setImageResource(android.R.color.transparent);
				swipeArrow5.setImageResource(android.R.color.transparent);
				optionCheck1.setImageResource(R.drawable.check_box);
				optionCheck2.setImageResource(R.drawable.check_box);
				optionCheck3.setImageResource(R.drawable.right_radio);
				optionCheck4.setImageResource(R.drawable.check_box);
				optionCheck5.setImageResource(R.drawable.check_box);
				break;
			case 4:
				swipeArrow4.setImageResource(R.drawable.right);
				swipeArrow1.setImageResource(android.R.color.transparent);
				swipeArrow2.setImageResource(android.R.color.transparent);
				swipeArrow3.setImageResource(android.R.color.transparent);
				swipeArrow5.setImageResource(android.R.color.transparent);

				optionCheck1.setImageResource(R.drawable.check_box);
				optionCheck2.setImageResource(R.drawable.check_box);
				optionCheck3.setImageResource(R.drawable.check_box);
				optionCheck4.setImageResource(R.drawable.right_radio);
				optionCheck5.setImageResource(R.drawable.check_box);
				break;
			case 5:
				swipeArrow5.setImageResource(R.drawable.right);
				swipeArrow1.setImageResource(android.R.color.transparent);
				swipeArrow2.setImageResource(android.R.color.transparent);
				swipeArrow3.setImageResource(android.R.color.transparent);
				swipeArrow4.setImageResource(android.R.color.transparent);

				optionCheck1.setImageResource(R.drawable.check_box);
				optionCheck2.setImageResource(R.drawable.check_box);
				optionCheck3.setImageResource(R.drawable.check_box);
				optionCheck4.setImageResource(R.drawable.check_box);
				optionCheck5.setImageResource(R.drawable.right_radio);

				break;
			}
			// The user's pick is read only for attempted questions, and it must then be numeric.
			// If it differs from the correct option as a string, that option switches to cross and
			// wrong_radio; a correct pick keeps the marks set above. Example: with correct "3" and
			// response "1", option 3 stays marked right and option 1 is marked wrong.
			if (!questions.get(groupPosition).getQuesStatus().equals("not attempt")) {
				switch (Integer.parseInt(questions.get(groupPosition).getUserResponse())) {
				case 1:
					if (!questions.get(groupPosition).getCorrectOption().equals(questions.get(groupPosition).getUserResponse())) {
						swipeArrow1.setImageResource(R.drawable.cross);
						optionCheck1.setImageResource(R.drawable.wrong_radio);
					}
					break;
				case 2:
					if (!questions.get(groupPosition).getCorrectOption().equals(questions.get(groupPosition).getUserResponse())) {
						swipeArrow2.setImageResource(R.drawable.cross);
						optionCheck2.setImageResource(R.drawable.wrong_radio);
					}
					break;
				case 3:
					if (!questions.get(groupPosition).getCorrectOption().equals(questions.get(groupPosition).getUserResponse())) {
						swipeArrow3.setImageResource(R.drawable.cross);
						optionCheck3.setImageResource(R.drawable.wrong_radio);
					}
					break;
				case 4:
					if (!questions.get(groupPosition).getCorrectOption().equals(questions.get(groupPosition).getUserResponse())) {
						swipeArrow4.setImageResource(R.drawable.cross);
						optionCheck4.setImageResource(R.drawable.wrong_radio);
					}
					break;
				case 5:
					if (!questions.get(groupPosition).getCorrectOption().equals(questions.get(groupPosition).getUserResponse())) {
						swipeArrow5.setImageResource(R.drawable.cross);
						optionCheck5.setImageResource(R.drawable.wrong_radio);
					}
					break;

				}
			}
			return view;
		}

		/**
		 * No group has children, so the question rows are the only entries and the details live in
		 * the popup.
		 */
		public int getChildrenCount(int groupPosition) {
			return 0;
		}

		public Object getGroup(int groupPosition) {

			return questions.get(groupPosition);
		}

		public int getGroupCount() {
			// One group per question, read from the field loaded in onCreate.
			return questions.size();
		}

		public void onGroupCollapsed(int groupPosition) {

			super.onGroupCollapsed(groupPosition);
		}

		public void onGroupExpanded(int groupPosition) {

			super.onGroupExpanded(groupPosition);
		}

		public long getGroupId(int groupPosition) {
			return 0;
		}

		/**
		 * Builds one question's row from the parentitem layout, reusing the passed view when there
		 * is one.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

			LayoutInflater inflater_indicator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (view == null) {
				view = inflater_indicator.inflate(R.layout.parentitem, null);
			}
			ImageView statusImage = (ImageView) view.findViewById(R.id.status);
			// The three checks run in order, and a later match overrides an earlier one. A
			// response equal to the correct option shows the right icon, status "incorrect"
			// switches it to the cross, and "not attempt" hides it while keeping its space.
			// Example: correct "2", response "2", with neither of those statuses, gives a visible
			// right icon.
			if (questions.get(groupPosition).getCorrectOption().equals(questions.get(groupPosition).getUserResponse())) {
				statusImage.setVisibility(View.VISIBLE);
				statusImage.setImageResource(R.drawable.right);
			}
			if (questions.get(groupPosition).getQuesStatus().equals("incorrect")) {
				statusImage.setVisibility(View.VISIBLE);
				statusImage.setImageResource(R.drawable.cross);
			}
			if (questions.get(groupPosition).getQuesStatus().equals("not attempt")) {
				statusImage.setVisibility(View.INVISIBLE);

			}

			TextView questionNumber = (TextView) view.findViewById(R.id.questionnumber);
			ImageView correctDropDownIcon = (ImageView) view.findViewById(R.id.correctdropdown);
			questionName = (TextView) view.findViewById(R.id.quetionname);
			// Numbering is 1-based: position 0 shows Q1.
			questionNumber.setText("Q" + (groupPosition + 1));
			questionName.setText(trimTrailingNewlines(Html.fromHtml(questions.get(groupPosition).getQuesDescription(),
					new HtmlImageGetter(questionName, ExpandableListResult.this), null)));
			// The icon variant follows the same string match of response and correct option as the
			// status icon, whatever the status is.
			if (questions.get(groupPosition).getCorrectOption().equals(questions.get(groupPosition).getUserResponse())) {
				correctDropDownIcon.setImageResource(R.drawable.arro_drop_down);
			} else {
				correctDropDownIcon.setImageResource(R.drawable.arro_drop_down01);
			}

			return view;
		}

		/**
		 * Reported false because getGroupId and getChildId return 0 for every position.
		 */
		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition)

		{
			return false;
		}

	}

	/**
	 * Opens a dialog holding a swipeable pager over all questions, set to the tapped one; it
	 * closes from the close button or a touch outside it.
	 */
	public void showResultPopup(int position) {
		final Dialog dialogGlossary = new Dialog(ExpandableListResult.this);
		dialogGlossary.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogGlossary.setCanceledOnTouchOutside(true);
		dialogGlossary.setContentView(R.layout.result_popup);
		WindowManager.LayoutParams lp = dialogGlossary.getWindow().getAttributes();
		lp.windowAnimations = R.style.dialog_animation1;
		ViewPager resultPager = (ViewPager) dialogGlossary.findViewById(R.id.vpResultDialog);
		ImageButton closeButton = (ImageButton) dialogGlossary.findViewById(R.id.close);
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogGlossary.dismiss();

			}
		});
		// The adapter is set first so setCurrentItem has pages to move to. The list's group
		// position is the same index into questions that the pager uses.
		resultPager.setAdapter(new ResultPagerAdapter(ExpandableListResult.this));
		resultPager.setCurrentItem(position);

		dialogGlossary.show();

	}

	public void loadQuestions() {
		Log.d(tag, "setChildData");

		// Points questions at the list held by ContentCache; onBackPressed clears that cache when
		// the screen is left.
		questions = ContentCache.getSecondaryList();
	}

	/**
	 * Strips the trailing newlines that Html.fromHtml(...) leaves at the end
	 * of the text.
	 */
	private CharSequence trimTrailingNewlines(CharSequence source) {

		// Drops one newline per pass until the last character is something else or nothing is
		// left. Example: text ending in two newlines loses both, and an input of only newlines,
		// like an empty one, returns empty.
		while (source.length() > 0 && source.charAt(source.length() - 1) == '\n') {
			source = source.subSequence(0, source.length() - 1);
		}

		return source;
	}

	/**
	 * Supplies one page per question to the popup pager. Each page is inflated fresh, its views
	 * are stored in the fields below, and populateResult then fills them, so the fields always
	 * refer to the page built most recently.
	 */
	private class ResultPagerAdapter extends PagerAdapter {

		Context context;
		RelativeLayout optLayout1;
		RelativeLayout optLayout2;
		RelativeLayout optLayout3;
		RelativeLayout optLayout4;
		RelativeLayout optLayout5;
		
		ImageView optionCheck1;
		ImageView optionCheck2;
		ImageView optionCheck3;
		ImageView optionCheck4;
		ImageView optionCheck5;

		ImageView swipeArrow1;
		ImageView swipeArrow2;
		ImageView swipeArrow3;
		ImageView swipeArrow4;
		ImageView swipeArrow5;

		TextView option1;
		TextView option2;
		TextView option3;
		TextView option4;
		TextView option5;
		TextView explanation;
		TextView questionNumber;

		public ResultPagerAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// One page per question, matching the list's group count.
			return questions.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key object, so an identity
			// comparison is enough.
			return view == ((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with the container for layout params but not attached to it; the view is
			// added explicitly further down.
			View view = inflater.inflate(R.layout.result_popup_view, container, false);
			explanation = (TextView) view.findViewById(R.id.textexp);
			option1 = (TextView) view.findViewById(R.id.option_text1);
			option2 = (TextView) view.findViewById(R.id.option_text2);
			option3 = (TextView) view.findViewById(R.id.option_text3);
			option4 = (TextView) view.findViewById(R.id.option_text4);
			option5 = (TextView) view.findViewById(R.id.option_text5);
			questionNumber = (TextView) view.findViewById(R.id.questionnumber);
			// This writes the activity-level questionName field, which populateResult then reads.
			questionName = (TextView) view.findViewById(R.id.quetionname);
			optLayout1 = (RelativeLayout) view.findViewById(R.id.opt_lay1);
			optLayout2 = (RelativeLayout) view.findViewById(R.id.opt_lay2);
			optLayout3 = (RelativeLayout) view.findViewById(R.id.opt_lay3);
			optLayout4 = (RelativeLayout) view.findViewById(R.id.opt_lay4);
			optLayout5 = (RelativeLayout) view.findViewById(R.id.opt_lay5);
			optionCheck1 = (ImageView) view.findViewById(R.id.option_check1);
			optionCheck2 = (ImageView) view.findViewById(R.id.option_check2);
			optionCheck3 = (ImageView) view.findViewById(R.id.option_check3);
			optionCheck4 = (ImageView) view.findViewById(R.id.option_check4);
			optionCheck5 = (ImageView) view.findViewById(R.id.option_check5);
			swipeArrow1 = (ImageView) view.findViewById(R.id.swape_arrow1);
			swipeArrow2 = (ImageView) view.findViewById(R.id.swape_arrow2);
			swipeArrow3 = (ImageView) view.findViewById(R.id.swape_arrow3);
			swipeArrow4 = (ImageView) view.findViewById(R.id.swape_arrow4);
			swipeArrow5 = (ImageView) view.findViewById(R.id.swape_arrow5);
			// The page view's id is set to its position index.
			view.setId(position);
			// Must follow the lookups above, because populateResult reads only the fields just
			// assigned.
			populateResult(position);

			((ViewPager) container).addView(view, 0);
			return view;
		}

		/**
		 * Fills the page just inflated with the question at position, using the same option,
		 * option 5 and marking rules as getChildView.
		 */
		private void populateResult(int position) {
			Log.d(tag, "setResultData");

			// Same 1-based numbering as the list rows.
			questionNumber.setText("Q" + (position + 1));
			questionName.setText(trimTrailingNewlines(Html.fromHtml(questions.get(position).getQuesDescription(),
					new HtmlImageGetter(questionName, ExpandableListResult.this), null)));

			option1.setText(trimTrailingNewlines(Html.fromHtml(questions.get(position).getOption1(),
					new HtmlImageGetter(option1, ExpandableListResult.this), null)));
			option2.setText(trimTrailingNewlines(Html.fromHtml(questions.get(position).getOption2(),
					new HtmlImageGetter(option2, ExpandableListResult.this), null)));
			option3.setText(trimTrailingNewlines(Html.fromHtml(questions.get(position).getOption3(),
					new HtmlImageGetter(option3, ExpandableListResult.this), null)));
			option4.setText(trimTrailingNewlines(Html.fromHtml(questions.get(position).getOption4(),
					new HtmlImageGetter(option4, ExpandableListResult.this), null)));
			if (questions.get(position).getOption5() != null && !questions.get(position).getOption5().equals("")
					&& !questions.get(position).getOption5().equals("null")) {
				option5.setText(trimTrailingNewlines(Html.fromHtml(questions.get(position).getOption5(),
						new HtmlImageGetter(option5, ExpandableListResult.this), null)));
			} else {
				optLayout5.setVisibility(View.GONE);

			}
			explanation.setText(trimTrailingNewlines(Html.fromHtml(questions.get(position).getQuesExplanation(),
					new HtmlImageGetter(explanation, ExpandableListResult.this), null)));
			// correctoption is switched to get correct status
			switch (Integer.parseInt(questions.get(position).getCorrectOption())) {
			// One option gets the right arrow and right_radio, and the other four are reset,
			// exactly as in the list adapter.
			case 1:
				swipeArrow1.setImageResource(R.drawable.right);
				swipeArrow2.setImageResource(android.R.color.transparent);
				swipeArrow3.setImageResource(android.R.color.transparent);
				swipeArrow4.setImageResource(android.R.color.transparent);
				swipeArrow5.setImageResource(android.R.color.transparent);
				optionCheck1.setImageResource(R.drawable.right_radio);
				optionCheck2.setImageResource(R.drawable.check_box);
				optionCheck3.setImageResource(R.drawable.check_box);
				optionCheck4.setImageResource(R.drawable.check_box);
				optionCheck5.setImageResource(R.drawable.check_box);
				break;
			case 2:
				swipeArrow2.setImageResource(R.drawable.right);
				swipeArrow1.setImageResource(android.R.color.transparent);
				swipeArrow3.setImageResource(android.R.color.transparent);
				swipeArrow4.setImageResource(android.R.color.transparent);
				swipeArrow5.setImageResource(android.R.color.transparent);
				optionCheck1.setImageResource(R.drawable.check_box);
				optionCheck2.setImageResource(R.drawable.right_radio);
				optionCheck3.setImageResource(R.drawable.check_box);
				optionCheck4.setImageResource(R.drawable.check_box);
				optionCheck5.setImageResource(R.drawable.check_box);
				break;
			case 3:
				swipeArrow3.setImageResource(R.drawable.right);
				swipeArrow1.setImageResource(android.R.color.transparent);
				swipeArrow2.setImageResource(android.R.color.transparent);
				swipeArrow4.setImageResource(android.R.color.transparent);
				swipeArrow5.setImageResource(android.R.color.transparent);
				optionCheck1.setImageResource(R.drawable.check_box);
				optionCheck2.setImageResource(R.drawable.check_box);
				optionCheck3.setImageResource(R.drawable.right_radio);
				optionCheck4.setImageResource(R.drawable.check_box);
				optionCheck5.setImageResource(R.drawable.check_box);
				break;
			case 4:
				swipeArrow4.setImageResource(R.drawable.right);
				swipeArrow1.setImageResource(android.R.color.transparent);
				swipeArrow2.setImageResource(android.R.color.transparent);
				swipeArrow3.setImageResource(android.R.color.transparent);
				swipeArrow5.setImageResource(android.R.color.transparent);

				optionCheck1.setImageResource(R.drawable.check_box);
				optionCheck2.setImageResource(R.drawable.check_box);
				optionCheck3.setImageResource(R.drawable.check_box);
				optionCheck4.setImageResource(R.drawable.right_radio);
				optionCheck5.setImageResource(R.drawable.check_box);
				break;
			case 5:
				swipeArrow5.setImageResource(R.drawable.right);
				swipeArrow1.setImageResource(android.R.color.transparent);
				swipeArrow2.setImageResource(android.R.color.transparent);
				swipeArrow3.setImageResource(android.R.color.transparent);
				swipeArrow4.setImageResource(android.R.color.transparent);

				optionCheck1.setImageResource(R.drawable.check_box);
				optionCheck2.setImageResource(R.drawable.check_box);
				optionCheck3.setImageResource(R.drawable.check_box);
				optionCheck4.setImageResource(R.drawable.check_box);
				optionCheck5.setImageResource(R.drawable.right_radio);

				break;
			}
			// An unattempted question skips parsing the response; otherwise a wrong pick is
			// overlaid with cross and wrong_radio.
			if (!questions.get(position).getQuesStatus().equals("not attempt")) {
				switch (Integer.parseInt(questions.get(position).getUserResponse())) {
				case 1:
					if (!questions.get(position).getCorrectOption().equals(questions.get(position).getUserResponse())) {
						swipeArrow1.setImageResource(R.drawable.cross);
						optionCheck1.setImageResource(R.drawable.wrong_radio);
					}
					break;
				case 2:
					if (!questions.get(position).getCorrectOption().equals(questions.get(position).getUserResponse())) {
						swipeArrow2.setImageResource(R.drawable.cross);
						optionCheck2.setImageResource(R.drawable.wrong_radio);
					}
					break;
				case 3:
					if (!questions.get(position).getCorrectOption().equals(questions.get(position).getUserResponse())) {
						swipeArrow3.setImageResource(R.drawable.cross);
						optionCheck3.setImageResource(R.drawable.wrong_radio);
					}
					break;
				case 4:
					if (!questions.get(position).getCorrectOption().equals(questions.get(position).getUserResponse())) {
						swipeArrow4.setImageResource(R.drawable.cross);
						optionCheck4.setImageResource(R.drawable.wrong_radio);
					}
					break;
				case 5:
					if (!questions.get(position).getCorrectOption().equals(questions.get(position).getUserResponse())) {
						swipeArrow5.setImageResource(R.drawable.cross);
						optionCheck5.setImageResource(R.drawable.wrong_radio);
					}
					break;

				}
			}
		}

		/**
		 * Removes the page view that instantiateItem added; ViewPager calls this for pages that
		 * move out of the range it keeps.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

}
