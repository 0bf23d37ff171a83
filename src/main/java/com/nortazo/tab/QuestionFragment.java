/*
 * Shows one multiple-choice question with up to five radio-button options and reports each checked
 * option to the hosting activity, which must implement OptionSelectionListener. The question
 * arrives either through setQuestion and setIndex before display or, after the system recreates
 * the fragment, by looking up the saved "index" argument in ContentCache's primary list.
 * onCreateView binds the views and then loadOptions fills them. Question HTML with an inline image
 * goes to a WebView, whose page reports its height back through the JavaScript bridge to resize.
 * Option images are decoded from base64 and drawn beside their radio button at triple size.
 */
package com.nortazo.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nortazo.helper.AppHelper;
import com.nortazo.helper.ContentCache;
import com.nortazo.careerflite.R;
import com.nortazo.api.Question;

public class QuestionFragment extends Fragment {

    private static final String TAG = QuestionFragment.class.getSimpleName();

    Question question;
    TextView questionText;
    WebView questionWebView;
    /**
     * Index pos 0 to 4 holds the button for option number pos + 1, the number later passed to the
     * listener.
     */
    RadioButton[] optionButtons;
    RadioGroup optionGroup;
    TextView questionNumberText;
    /**
     * Zero-based position of the question; it is shown as "Q" plus one and passed unchanged to the
     * listener.
     */
    int questionIndex;
    private OptionSelectionListener listener;
    /**
     * Holds 1 to 5 once a button is checked and 0 before any check; an unmatched id leaves the
     * previous value in place.
     */
    private int selectedOption = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_question, container, false);

        questionText = (TextView) view.findViewById(R.id.textViewQuestion);
        optionButtons = new RadioButton[5];
        optionButtons[0] = (RadioButton) view.findViewById(R.id.radioButton11);
        optionButtons[1] = (RadioButton) view.findViewById(R.id.radioButton22);
        optionButtons[2] = (RadioButton) view.findViewById(R.id.radioButton33);
        optionButtons[3] = (RadioButton) view.findViewById(R.id.radioButton44);
        optionButtons[4] = (RadioButton) view.findViewById(R.id.radioButton55);
        optionGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        questionWebView = (WebView) view.findViewById(R.id.webView);
        WebSettings webSettings = questionWebView.getSettings();
        // JavaScript must be on for the script call in onPageFinished to reach the MyApp bridge.
        webSettings.setJavaScriptEnabled(true);

        questionWebView.setWebViewClient(new WebViewClient(){
            public void onPageFinished(WebView view, String url) {
                // Reports the rendered content height back to resize()
                questionWebView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");

                super.onPageFinished(view, url);
            }
        });
        questionNumberText = (TextView) view.findViewById(R.id.textViewQuestionNoIcon);
        if (question == null) {
            // Recreated by the system, so setQuestion was not called: the test's list gives it back
            questionIndex = getArguments().getInt("index");
            // If the index is past the end of the list, question stays null, loadOptions is
            // skipped and the layout keeps its unfilled text.
            if (questionIndex < ContentCache.getPrimaryList().size()) {
                question = ContentCache.getPrimaryList().get(questionIndex);
            }
        }
        if (question != null) {
            loadOptions();
        }

        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.radioButton11:
                        selectedOption = 1;
                        break;
                    case R.id.radioButton22:
                        selectedOption = 2;
                        break;
                    case R.id.radioButton33:
                        selectedOption = 3;
                        break;
                    case R.id.radioButton44:
                        selectedOption = 4;
                        break;
                    case R.id.radioButton55:
                        selectedOption = 5;
                        break;
                    default:
                        Toast.makeText(getActivity(), "No id match ", Toast.LENGTH_SHORT)
                                .show();
                }

                // The listener is assigned in onAttach, which runs before onCreateView. Checking
                // the third button on the first question reports (0, 3).
                listener.onOptionSelected(questionIndex, selectedOption);
            }
        });
        return view;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    /**
     * The index is also kept in the arguments because those survive recreation while plain fields
     * do not; onCreateView reads it back from there.
     */
    public void setIndex(int index) {
        this.questionIndex = index;
        Bundle arguments = new Bundle();
        arguments.putInt("index", index);
        setArguments(arguments);
    }

    public void onAttach(Context mContext) {
        Log.d(TAG, "onAttach: ");
        try {
            // The cast enforces that the host implements the interface; a failed cast is rethrown
            // with a message naming the context.
            listener = (OptionSelectionListener) mContext;
            Log.d(TAG, "onAttach: listener initialized");
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString()
                    + " must implement OnItemSelectedListener");
        }
        super.onAttach(mContext);
    }

    private void loadOptions() {
        setQuestionText(question.getQuesDescription());
        setOptionText(question.getOption1(), 0);
        setOptionText(question.getOption2(), 1);
        setOptionText(question.getOption3(), 2);
        setOptionText(question.getOption4(), 3);
        // Options 1 to 4 are always passed on, and setOptionText calls contains on them. Option 5
        // is optional: if it is null or empty, the fifth button is hidden.
        if (question.getOption5() != null && !question.getOption5().isEmpty())
            setOptionText(question.getOption5(), 4);
        else {
            optionButtons[4].setVisibility(View.GONE);
        }
        questionNumberText.setText("Q" + (questionIndex + 1));
    }

    private void setOptionText(String optionString, int pos) {
        // For image options, the base64 payload runs from just after ";base64," to the next double
        // quote, so the src value must be quoted.
        if (optionString.contains("data:image")) {
            String base64Image = ";base64,";
            // Cutting through the comma gives back ";base64," itself, so its length of 8 is the
            // offset from the marker to the payload.
            String imageSource = base64Image.substring(0, base64Image.indexOf(",") + 1);
            String imageBase64 = optionString.substring(optionString.indexOf(base64Image) +
                    imageSource.length(),
                    optionString.indexOf("\"", optionString.indexOf(base64Image) +
                            imageSource.length()));
            byte[] data = Base64.decode(imageBase64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Scales the image by three without filtering; for example, a 20x10 bitmap becomes
            // 60x30.
            int height = bitmap.getHeight() * 3;
            int width = bitmap.getWidth() * 3;
            Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, false);

            BitmapDrawable resizedBitmap =
                    new BitmapDrawable(getResources(), resized);
            optionButtons[pos].setCompoundDrawablesWithIntrinsicBounds(resizedBitmap, null, null, null);
            // Removes the img tag from its start through the "/>" that follows the payload's
            // closing quote; the + 2 covers those two characters.
            int startIndex = optionString.indexOf("<img");
            int endIndex = optionString.indexOf("/>", optionString.indexOf("\"", optionString.indexOf(base64Image) +
                    imageSource.length())) + 2;
            optionString = optionString.substring(0, startIndex) + optionString.substring(endIndex, optionString.length());
            // When only an empty paragraph remains, no text is set, so the button shows just the
            // image.
            if (optionString.equals("<p></p>")) {
                Log.d("QuestionFragment", "textEmpty:" + optionString);
            } else {
                optionButtons[pos].setText(AppHelper.trimTrailingNewlines(Html.fromHtml(optionString.replace("<p>", "").replace("</p>", ""))));
            }
        } else {
            optionButtons[pos].setText(AppHelper.trimTrailingNewlines(Html.fromHtml(optionString.replace("<p>", "").replace("</p>", ""))));
        }
    }

    private void setQuestionText(String questionString) {
        if (questionString.contains("data:image")) {
            // Registers this fragment as "MyApp" so the page's script can call resize once loading
            // finishes.
            questionWebView.addJavascriptInterface(this, "MyApp");
            questionWebView.loadData(questionString, "text/html; charset=utf-8", null);
            questionWebView.getSettings().setLoadWithOverviewMode(true);
            questionWebView.setVisibility(View.VISIBLE);
            questionText.setVisibility(View.GONE);
        } else {

            // Plain questions are rendered as HTML in the TextView, and the WebView is hidden.
            questionText.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(questionString.trim())));
            questionWebView.setVisibility(View.GONE);
            questionText.setVisibility(View.VISIBLE);
        }
    }

    @JavascriptInterface
    public void resize(final float height) {
        // Bridge methods are not called on the UI thread, so the layout change is posted to it.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The reported CSS height plus a 20 margin is converted by screen density; for
                // example, 300 at density 2 gives 640 pixels. The width is the full screen width.
                questionWebView.setLayoutParams(new FrameLayout.LayoutParams(
                        getResources().getDisplayMetrics().widthPixels, (int) ((height + 20) * getResources().getDisplayMetrics().density)));
            }
        });
    }

    /**
     * The hosting activity implements this to receive the zero-based question index and the
     * one-based option each time the checked button changes.
     */
    protected interface OptionSelectionListener {
        void onOptionSelected(int questionIndex, int option);
    }
}
