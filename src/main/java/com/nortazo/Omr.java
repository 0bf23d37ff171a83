/*
 * Shows a web page in an AdvancedWebView. The address comes from the "omrUrl" intent extra and is
 * requested by POST with the saved user id as the form body. A loading dialog stays up until a
 * page finishes loading. Links stay inside the same view, and the page can call the "Android"
 * JavaScript object to open a PDF in PdfView or to close this screen.
 */
package com.nortazo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.careerflite.R;

import im.delight.android.webview.AdvancedWebView;

import org.apache.http.util.EncodingUtils;

public class Omr extends Activity {
    private AdvancedWebView webView = null;
    private String omrUrl = "";
    private MaterialDialog progressDialog;
    private String statusText = "";
    private TextView titleText;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.d("Omr", "onCreate");
        setContentView(R.layout.omr);
        webView = (AdvancedWebView) findViewById(R.id.webViewOmr);
        titleText = (TextView) findViewById(R.id.center_text2);

        Intent intent = getIntent();
        omrUrl = intent.getStringExtra("omrUrl");
        webView.setClickable(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setAllowFileAccess(true);

        // The indeterminate progress dialog is shown before the request starts and is dismissed in
        // onPageFinished.
        progressDialog = new MaterialDialog.Builder(Omr.this)
                .title(R.string.loading)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
        // With no saved id, the page receives user_id=0.
        String userId = pref.getString("user_id", "0");

        String postData = "user_id=" + userId;
        Log.v("Omr", postData);

        Log.d("Omr", "onCreate: url : " + omrUrl);
        // Sends the request as a POST, so the user id goes in the body rather than in the address.
        webView.postUrl(omrUrl, EncodingUtils.getBytes(postData, "BASE64"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading each link in this same view and returning true keeps navigation inside
                // the app instead of handing it to a browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            // onPageFinished runs for every page and redirect, so the check makes sure the dialog
            // is dismissed only once.
            if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }

        });
        // The page reaches the inner class's methods as window.Android; only methods marked
        // @JavascriptInterface can be called from script.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
    }


    /**
     * An inner class, so its methods can read omrUrl and start activities through the enclosing
     * Omr instance.
     */
    class WebAppInterface {
        Context context;

        WebAppInterface(Context c) {
            context = c;
            Log.d("WebAppInterface", "constructor");

        }

        /**
         * Opens PdfView with the page-supplied PDF address and also passes omrUrl along; this
         * activity stays on the back stack.
         */
        @JavascriptInterface
        public void loadMyResult(String url) {
            Log.d("Omr", "loadMyResult : " + url);
            Intent intent = new Intent(Omr.this, PdfView.class);
            intent.putExtra("pdfUrl", url);
            intent.putExtra("omrUrl", omrUrl);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        }

        /**
         * Does the same as loadMyResult; only the log tag differs.
         */
        @JavascriptInterface
        public void loadBatchResult(String url) {
            Log.d("Omr", "loadBatchResult : " + url);
            Intent intent = new Intent(Omr.this, PdfView.class);
            intent.putExtra("pdfUrl", url);
            intent.putExtra("omrUrl", omrUrl);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        }

        @JavascriptInterface
        public void goPaymentBack() {
            Log.d("Omr", "goPaymentBack : ");
            finish();
        }
    }


}
