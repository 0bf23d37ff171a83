/*
 * Lets the signed-in user review questions one at a time for a chosen section and answer Yes or No
 * on each. onCreate reads the user id and first name from the "user" preferences, builds the
 * section dialog and the shared progress dialog, then loadSections fetches the section and test
 * lists. Picking a section stores its id, clears the topic id and calls loadQuestion, which shows
 * the returned question. Yes and No send "1" or "0" through updateQuestionStatus, and its response
 * is drawn as the next question. questionId and the selected ids are the state the three requests
 * share.
 */
package com.nortazo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.careerflite.R;
import com.nortazo.api.ApiService;
import com.nortazo.api.ExamSection;
import com.nortazo.api.Question;
import com.nortazo.config.BaseUrl;
import com.nortazo.helper.AppHelper;
import com.nortazo.helper.HtmlImageGetter;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QuestionApproveActivity extends Activity{
    private static final String TAG = QuestionApproveActivity.class.getSimpleName();
    /**
     * Assigned in onCreate before the first load, and read by the sections callback so the dialog
     * is not shown on an activity that is finishing.
     */
    Activity activity;

    private Button yesButton, noButton;
    private TextView sectionText, questionText, option1Text, option2Text, option3Text, option4Text, option5Text, explanationText;
    private RelativeLayout questionLayout, option5Layout;
    private MaterialDialog progressDialog;
    private Dialog sectionDialog;
    /**
     * sectionNames and sectionIds are parallel: index i in both comes from the same response item,
     * so a dialog row position maps straight to its id. The topic lists are filled the same way
     * from the response's tests.
     */
    private List<String> sectionNames, sectionIds, topicNames, topicIds;
    /**
     * Both stay null until a section is picked. Picking one sets the topic id to "", and that
     * value is then sent with every fetch and status update.
     */
    private String selectedSectionId, selectedTopicId;
    /**
     * questionId is null before any question loads and "" after the server reports none. The Yes
     * and No handlers refuse to send in both cases.
     */
    private String selectedSection, selectedTopicName, questionId, userId, userFirstName;
    /**
     * Only the sections request is kept in a field, so that the progress dialog's cancel listener
     * and the back key can cancel it. Question requests are not stored.
     */
    Call<ExamSection> sectionsCall = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are bound before listeners are attached, and initData creates the
        // lists and progress dialog before loadSections uses them.
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //animate enter activity
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        setContentView(R.layout.activity_approve_question);

        bindViews();
        initData();
        setListeners();

        activity = this;

        loadSections();
    }

    private void bindViews(){
        yesButton = (Button) findViewById(R.id.btnYes);
        noButton = (Button) findViewById(R.id.btnNo);
        sectionText = (TextView) findViewById(R.id.tvSection);
        questionText = (TextView) findViewById(R.id.question);
        option1Text = (TextView) findViewById(R.id.option_text1);
        option2Text = (TextView) findViewById(R.id.option_text2);
        option3Text = (TextView) findViewById(R.id.option_text3);
        option4Text = (TextView) findViewById(R.id.option_text4);
        option5Text = (TextView) findViewById(R.id.option_text5);
        explanationText = (TextView) findViewById(R.id.textexp);
        option5Layout = (RelativeLayout) findViewById(R.id.opt_lay5);
        questionLayout = (RelativeLayout) findViewById(R.id.rlQuestion);

        // The question panel stays hidden until a question with a positive id arrives.
        questionLayout.setVisibility(View.GONE);
    }

    private void initData(){
        // If the keys are missing, the user id and name fall back to "", and those values are
        // still sent with every request.
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        userFirstName = preferences.getString("user_first_name", "");
        sectionNames = new ArrayList<>();
        sectionIds = new ArrayList<>();
        topicIds = new ArrayList<>();
        topicNames = new ArrayList<>();
        // The section dialog is built once here and reused. showSectionDialog only refills and
        // shows it.
        sectionDialog = new Dialog(QuestionApproveActivity.this);
        sectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the list. It is left by its close button or by picking a
        // row.
        sectionDialog.setCanceledOnTouchOutside(false);
        sectionDialog.setContentView(R.layout.list);
        sectionDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation1;

        // One progress dialog is shared by all three requests. Each request shows it if it is
        // hidden, and each callback dismisses it.
        progressDialog = new MaterialDialog.Builder(QuestionApproveActivity.this)
                .title(R.string.loading)
                .content(R.string.please_wait)
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.d(TAG, "onCancel: ");
                        // isExecuted is true once enqueue has run. Only the sections request can
                        // be cancelled this way, because question calls are not kept.
                        if (sectionsCall != null && sectionsCall.isExecuted())
                            sectionsCall.cancel();
                    }
                })
                .build();
    }

    private void setListeners(){
        yesButton.setOnClickListener(clickListener);
        noButton.setOnClickListener(clickListener);
        sectionText.setOnClickListener(clickListener);
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btnYes:
                    Log.d(TAG, "onClick: question id : " + questionId);
                    // A question must be on screen, meaning questionId is neither null nor "",
                    // before a status is sent. Otherwise a toast is shown.
                    if (questionId != null && !questionId.isEmpty()) {
                        updateQuestionStatus("1");
                    }else {
                        Toast.makeText(QuestionApproveActivity.this, "No question available", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btnNo:
                    Log.d(TAG, "onClick: question id : " + questionId);
                    if (questionId != null && !questionId.isEmpty()) {
                        updateQuestionStatus("0");
                    }else {
                        Toast.makeText(QuestionApproveActivity.this, "No question available", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Tapping the section label reopens the list if sections are loaded, and otherwise
                // retries the fetch. Because lists are only appended to after a non-empty
                // response, this retry cannot add duplicate entries.
                case R.id.tvSection:
                    if (sectionNames.size() > 0)
                        showSectionDialog(0);
                    else
                        loadSections();
                    break;
            }
        }
    };


    @Override
    public void onBackPressed(){
        super.onBackPressed();

        // Cancelling the pending sections request stops its callback from touching views after the
        // screen is left.
        if (sectionsCall != null && sectionsCall.isExecuted())
            sectionsCall.cancel();

        finish();
        //animate exit activity
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }



    /**
     * Fetches sections and tests for the user. On success it appends them to the parallel lists
     * and opens the section dialog. On an HTTP error or network failure it hides the question
     * panel and shows a toast.
     */
    private void loadSections(){
        Log.d(TAG, "getExamSections: ");
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();

        // Five-minute timeouts apply only to this request. The question requests use Retrofit's
        // default client.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.MINUTES)
                .build();

        // A new Retrofit instance is built for each call. The user id and the fixed value 1030 are
        // the same arguments the question requests send.
        sectionsCall = new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(ApiService.class).getOtsExamSection(userId, 1030);
        sectionsCall.enqueue(new Callback<ExamSection>() {
            @Override
            public void onResponse(Call<ExamSection> call, Response<ExamSection> response) {
                Log.d(TAG, "onResponse: ");
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (response.isSuccessful()){
                    Log.d(TAG, "onResponse: success");
                    ExamSection resp = response.body();
                    // An empty section list leaves every list empty, so a later tap on the label
                    // calls loadSections again.
                    if (resp.getSections().size() > 0){
                        for (ExamSection.SectionItem item: resp.getSections()){
                            sectionIds.add(item.getSectionId());
                            sectionNames.add(item.getSectionName());
                        }

                        for (ExamSection.ExamTest item: resp.getTests()){
                            topicIds.add(item.getTestId());
                            topicNames.add(item.getTestName());
                        }

                        if (activity == null)
                            Log.d(TAG, "onResponse: activity null");
                        else {
                            // Showing a dialog on an activity that is finishing is skipped. Only a
                            // log line is written.
                            if (activity.isFinishing())
                                Log.d(TAG, "onResponse: activity finishing");
                            else
                                showSectionDialog(0);
                        }
                    }else{
                        Toast.makeText(QuestionApproveActivity.this, "No sections available", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Log.w(TAG, "onResponse: unsuccessful " + " : " + response.code() + "  " + response.message());
                    questionLayout.setVisibility(View.GONE);
                    Toast.makeText(QuestionApproveActivity.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ExamSection> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                t.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                questionLayout.setVisibility(View.GONE);
                Toast.makeText(QuestionApproveActivity.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches one question for selectedSectionId and selectedTopicId and fills the question panel.
     * A missing or non-positive id hides the panel and clears questionId.
     */
    private void loadQuestion(){
        Log.d(TAG, "loadQuestion: " + selectedSectionId);
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();

        ApiService questionService = (new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()).create(ApiService.class);

        Log.d(TAG, "loadQuestion: " + userId + " " + selectedSectionId + "  " + selectedTopicId);

        // At this point the topic id is always "", because the only caller is the section pick,
        // which clears it first.
        Call<Question> questionCall = questionService.fetchOtsQuestion(userId, 1030, selectedSectionId, selectedTopicId);
        questionCall.enqueue(new Callback<Question>() {
            @Override
            public void onResponse(Call<Question> call, Response<Question> response) {
                Log.d(TAG, "onResponse: ");
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (response.isSuccessful()){
                    Log.d(TAG, "onResponse: success");
                    Question question = response.body();

                    // The id must be a numeric string, or parseInt throws. For example, "0" takes
                    // the no-question branch and sets questionId to "", which disables Yes and No.
                    if (question.getQuesId() != null && Integer.parseInt(question.getQuesId()) > 0){
                        //populate question
                        questionLayout.setVisibility(View.VISIBLE);
                        questionId = question.getQuesId();
                        Log.d(TAG, "onResponse: ques id : " + questionId);

                        // Each field is parsed as HTML with an image getter bound to its own
                        // TextView, and trailing newlines are trimmed so the text ends flush.
                        questionText.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(question.getQuesDescription(), new HtmlImageGetter(questionText, QuestionApproveActivity.this), null)));
                        explanationText.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(question.getQuesExplanation(), new HtmlImageGetter(explanationText, QuestionApproveActivity.this), null)));
                        option1Text.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(question.getOption1(), new HtmlImageGetter(option1Text, QuestionApproveActivity.this), null)));
                        option2Text.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(question.getOption2(), new HtmlImageGetter(option2Text, QuestionApproveActivity.this), null)));
                        option3Text.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(question.getOption3(), new HtmlImageGetter(option3Text, QuestionApproveActivity.this), null)));
                        option4Text.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(question.getOption4(), new HtmlImageGetter(option4Text, QuestionApproveActivity.this), null)));

                        // The fifth option is optional. A null or empty value hides its whole row,
                        // not just the text.
                        if (question.getOption5() != null && !question.getOption5().isEmpty()) {
                            option5Layout.setVisibility(View.VISIBLE);
                            option5Text.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(question.getOption5(), new HtmlImageGetter(option5Text, QuestionApproveActivity.this), null)));
                        } else {
                            option5Layout.setVisibility(View.GONE);
                        }
                    }else {
                        Toast.makeText(QuestionApproveActivity.this, "No question available", Toast.LENGTH_SHORT).show();
                        questionLayout.setVisibility(View.GONE);
                        questionId = "";
                    }
                }else {
                    Log.w(TAG, "onResponse: unsuccessful" + response.code() + "  " + response.message());
                    questionLayout.setVisibility(View.GONE);
                    Toast.makeText(QuestionApproveActivity.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Question> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                Toast.makeText(QuestionApproveActivity.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                questionLayout.setVisibility(View.GONE);

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });

    }

    /**
     * Sends the Yes or No status for the current question along with the user, name, section and
     * topic. The response is treated as the next question and drawn exactly as in loadQuestion.
     */
    private void updateQuestionStatus(String status){
        Log.d(TAG, "updateQuesStatus: ");
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();

        ApiService questionService = (new Retrofit.Builder()
                .baseUrl(BaseUrl.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()).create(ApiService.class);

        Log.d(TAG, "updateQuesStatus: " + userId + " " + questionId + " " + userFirstName + " " + selectedSectionId + " " + status + "  " + selectedTopicId);

        // The user first name is sent as well as the id, both taken from preferences in initData.
        Call<Question> questionCall = questionService.updateOtsMobileFriendly(userId, 1030, questionId, userFirstName, selectedSectionId, status, selectedTopicId);
        questionCall.enqueue(new Callback<Question>() {
            @Override
            public void onResponse(Call<Question> call, Response<Question> response) {
                Log.d(TAG, "onResponse: ");
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (response.isSuccessful()){
                    Log.d(TAG, "onResponse: success");
                    Question question = response.body();

                    // A non-positive id means the section has no more questions, so the panel is
                    // hidden and questionId is cleared.
                    if (question.getQuesId() != null && Integer.parseInt(question.getQuesId()) > 0){
                        //populate question
                        questionLayout.setVisibility(View.VISIBLE);
                        questionId = question.getQuesId();

                        questionText.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(question.getQuesDescription(), new HtmlImageGetter(questionText, QuestionApproveActivity.this), null)));
                        explanationText.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(question.getQuesExplanation(), new HtmlImageGetter(explanationText, QuestionApproveActivity.this), null)));
                        option1Text.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(question.getOption1(), new HtmlImageGetter(option1Text, QuestionApproveActivity.this), null)));
                        option2Text.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(question.getOption2(), new HtmlImageGetter(option2Text, QuestionApproveActivity.this), null)));
                        option3Text.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(question.getOption3(), new HtmlImageGetter(option3Text, QuestionApproveActivity.this), null)));
                        option4Text.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(question.getOption4(), new HtmlImageGetter(option4Text, QuestionApproveActivity.this), null)));

                        if (question.getOption5() != null && !question.getOption5().isEmpty()) {
                            option5Layout.setVisibility(View.VISIBLE);
                            option5Text.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(question.getOption5(), new HtmlImageGetter(option5Text, QuestionApproveActivity.this), null)));
                        } else {
                            option5Layout.setVisibility(View.GONE);
                        }
                    }else {
                        Toast.makeText(QuestionApproveActivity.this, "No question available", Toast.LENGTH_SHORT).show();
                        questionLayout.setVisibility(View.GONE);
                        questionId = "";
                    }
                }else {
                    // Unlike loadQuestion, an HTTP error here leaves the current question on
                    // screen, so the same question can be answered again.
                    Log.w(TAG, "onResponse: unsuccessful : " + response.code() + "  " + response.message());
                    Toast.makeText(QuestionApproveActivity.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Question> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(QuestionApproveActivity.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * function to show section dialog
     */
    public void showSectionDialog(int section) {

        // The close handler is re-attached on every call. It only dismisses the dialog.
        ImageButton imageButton = (ImageButton) sectionDialog.findViewById(R.id.close);
        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sectionDialog.dismiss();
            }
        });
        // The list is refilled only when the dialog is closed, so a second call while it is open
        // changes nothing.
        if (!sectionDialog.isShowing()) {
            populateSectionList();
            sectionDialog.show();
        }
    }


    /**
     * Rebuilds the dialog's list from sectionNames, checks the row matching the current selection,
     * and wires each row to select that section and load a question.
     */
    public void populateSectionList() {
        Log.d(TAG, "setSectionList");
        //populate section list
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, R.layout.listitems, sectionNames);
        final ListView sectionList = (ListView) sectionDialog.findViewById(R.id.lst);
        sectionList.setAdapter(listAdapter);
        sectionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Matching is by name. If names repeat, each match is checked in turn and single-choice
        // mode keeps only the last one.
        for (int i = 0; i < sectionNames.size(); i++) {
            if (sectionNames.get(i).equals(selectedSection))
                sectionList.setItemChecked(i, true);
        }
        TextView lblHeading = (TextView) sectionDialog.findViewById(R.id.txtTitle);
        lblHeading.setText("Select section");

        sectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                sectionDialog.dismiss();
                // The row position i also indexes sectionIds, which is valid because the adapter
                // is built on sectionNames, the list parallel to sectionIds.
                String clickedItem = sectionList.getItemAtPosition(i).toString();
                sectionText.setText(clickedItem);
                selectedSection = clickedItem;

                selectedSectionId = sectionIds.get(i);
                // A new section drops any topic, so loadQuestion sends "" for it.
                selectedTopicId = "";
                selectedTopicName = "";

                loadQuestion();
            }
        });
    }
}
