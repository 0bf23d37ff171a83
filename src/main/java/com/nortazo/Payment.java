/*
 * Loads a page named by the launching intent into a web view behind a progress dialog. When the
 * "activity" extra is "LeftAndRightActivity", the page is requested by POST with the stored user
 * id and a fixed app id; otherwise it is a plain GET. The web view client keeps link navigation
 * inside the view and dismisses the dialog when a page finishes loading. Nothing is loaded when
 * the network is unavailable, and only an alert is shown.
 */
package com.nortazo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.careerflite.R;
import com.nortazo.helper.AppHelper;

import im.delight.android.webview.AdvancedWebView;

import org.apache.http.util.EncodingUtils;

public class Payment extends Activity {
  private static final String logTag = Payment.class.getSimpleName();

  private MaterialDialog loadingDialog;
  private TextView centerText;
  private AdvancedWebView webView;
  private String url = "", activityName = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.omr);
    bindViews();
    if (AppHelper.isNetworkAvailable(this)) {
      loadContent();
    } else {
      AppHelper.showAlertDialog(Payment.this, "Network", "No Internet Connectivity", false);
    }
  }

  private void bindViews(){
    // The views must be bound before loadContent runs, because it writes to both of them.
    webView = (AdvancedWebView)findViewById(R.id.webViewOmr);
    centerText = (TextView) findViewById(R.id.center_text2);
  }

  private void loadContent(){
    centerText.setText("");
    // Both values come from the launching intent's extras; url is the page to open and
    // activityName picks between POST and GET below.
    url = getIntent().getStringExtra("url");
    activityName = getIntent().getStringExtra("activity");

    loadingDialog = new MaterialDialog.Builder(this)
        .title("Loading")
        .content(R.string.please_wait)
        .progress(true, 0)
        .show();

    webView.setClickable(true);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setAllowFileAccess(false);

    if(activityName.equals("LeftAndRightActivity")) {
      SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
      // Falls back to "0" when no user_id is stored. For a stored id of 42 the body becomes
      // "user_id=42&app_id=1030".
      String postDataParams = "user_id=" + preferences.getString("user_id", "0");
      postDataParams += "&app_id=1030";
      Log.v(logTag, postDataParams);
      // postUrl sends the bytes as the form body of a POST request to url.
      webView.postUrl(url, EncodingUtils.getBytes( postDataParams, "BASE64"));
    } else {
      webView.loadUrl(url);
    }

    webView.setWebViewClient(new WebViewClient() {

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String furl) // Specify the behavior for loading urls
      {
        // Loading the link in the same view and returning true keeps navigation in this WebView
        // instead of handing it to another app.
        view.loadUrl(furl);
        return true;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        // onPageFinished can fire once per loaded page, so the isShowing check keeps later calls
        // from acting on an already closed dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
          loadingDialog.dismiss();
        }
      }
    });
  }
}
