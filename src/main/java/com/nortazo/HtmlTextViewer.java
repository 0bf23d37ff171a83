/*
 * Shows a title and an HTML body passed in the "title" and "content" Intent extras, rendering the
 * HTML with an image getter tied to the content view.
 */
package com.nortazo;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.nortazo.helper.AppHelper;
import com.nortazo.helper.HtmlImageGetter;
import com.nortazo.careerflite.R;

public class HtmlTextViewer extends Activity {

    private TextView titleView, contentView;
    private String title, content;
    private static final String TAG = HtmlTextViewer.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.description_view);
        // Views are bound first because initData writes into both.
        initViews();
        initData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.center_text2);
        contentView = (TextView) findViewById(R.id.tvContent);
    }

    private void initData() {
        content = getIntent().getStringExtra("content");
        title = getIntent().getStringExtra("title");
        titleView.setText(title);
        // Html.fromHtml parses the markup and loads images through HtmlImageGetter, with no tag
        // handler. Trailing newlines are trimmed before the text is shown.
        contentView.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(content,
                new HtmlImageGetter(contentView, HtmlTextViewer.this), null)));
    }

    @Override
    public void onBackPressed() {
        // Closes with the same slide-back animation used by ForeignEducationContainer.
        this.finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

}
