/*
 * Shows a PDF by appending the "pdfUrl" intent extra to an online document-viewer prefix and
 * loading the result in a web view. A non-cancelable spinner stays up until the web view client
 * reports that the page has finished loading.
 */
package com.nortazo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortazo.careerflite.R;

public class PdfView extends Activity {
  private String pdfUrl = "";
  /**
   * The PDF address is appended to this prefix as is, with no encoding.
   */
  private String viewerUrl = "http://docs.google.com/gview?embedded=true&url=";
  private ProgressDialog progressDialog = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    pdfUrl = this.getIntent().getStringExtra("pdfUrl");
    // Applies the custom slide animation to the transition into this screen.
    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Log.d("pdfView", "onCreate");
    setContentView(R.layout.pdfview);
    WebView webView = (WebView) findViewById(R.id.webViewPdf);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setAllowFileAccess(false);
    webView.loadUrl(viewerUrl + pdfUrl);
    progressDialog = new ProgressDialog(this);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setIndeterminateDrawable(getResources().
        getDrawable(R.drawable.progressbackground1));
    progressDialog.setMessage("Please Wait");
    // The user cannot dismiss the spinner; only onPageFinished closes it.
    progressDialog.setCancelable(false);
    progressDialog.show();

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) // Specify the behavior for loading urls
      {
        view.loadUrl(url);
        return false;
      }
      @Override
      public void onPageFinished(WebView view, String url) { // Remove the progress dialog once the page has loaded
        progressDialog.dismiss();
      }
    });
  }
}
