package com.nortazo.tab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortazo.LeftAndRightActivity;
import com.nortazo.careerflite.R;

/**
 * Displays the URL from the launching intent in a web view, with the "info_title" extra shown in a
 * header. The header's back button and the system back key both go through onBackPressed. When the
 * "activity" extra is "gcm", it first starts LeftAndRightActivity at position 0 and then finishes
 * this screen with a slide-back animation.
 */
public class WebArticle extends Activity {
  private ProgressDialog progressDialog = null;
  ImageButton backButton = null;
  WebView webView = null;
  String url = null;
  TextView titleView = null;
  String infoTitle = null;
  ProgressBar progressBar = null;
  /**
   * Defaults to "" and is replaced only when the intent carries an "activity" extra.
   */
  String activity = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.descrip);
    bindViews();
    setBackListener();

    url = getIntent().getStringExtra("url");
    infoTitle = getIntent().getStringExtra("info_title");
    if (getIntent().hasExtra("activity")) {
      activity = getIntent().getStringExtra("activity");
    }
    // A null or empty title leaves the header with the text from its layout.
    if (null != infoTitle && infoTitle.length() != 0) {
      titleView.setText(infoTitle);
    }
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setAllowFileAccess(false);
    webView.loadUrl(url);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onBackPressed() {
    // Comparing from the literal keeps this check false rather than throwing if activity is ever
    // null.
    if ("gcm".equals(activity)) {
      Intent intent = new Intent(this, LeftAndRightActivity.class);
      // Position 0 is passed as the "position" extra for LeftAndRightActivity to read.
      intent.putExtra("position", 0);
      startActivity(intent);
    }

    finish();
    // Called right after finish so the slide-back animation replaces the default close transition.
    overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
  }

  private void bindViews() {
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    // The progress bar is hidden at bind time and nothing here shows it again.
    progressBar.setVisibility(View.GONE);
    backButton = (ImageButton) findViewById(R.id.btn_back_photo);
    webView = (WebView) findViewById(R.id.webView);
    titleView = (TextView) findViewById(R.id.text);
  }

  private void setBackListener() {
    backButton.setOnClickListener(backClickListener);
  }

  View.OnClickListener backClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // Only the back button is attached to this listener, so every other id falls through and
      // does nothing.
      switch (v.getId()) {

        case R.id.btn_back_photo:
          onBackPressed();
          break;
        default:
          break;
      }
    }
  };
}
