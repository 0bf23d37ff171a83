/*
 * Shows a web page in an embedded browser view, posting the stored user's profile as form data to
 * a URL passed in the launching intent. A loading dialog stays up until a page finishes loading.
 * Followed links open inside the same view, and page script can close this screen through a bridge
 * object.
 */
package com.nortazo.tab;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.careerflite.R;

import im.delight.android.webview.AdvancedWebView;

import org.apache.http.util.EncodingUtils;

public class BuyTestActivity extends Activity {

    private final static String TAG = BuyTestActivity.class.getSimpleName();
    private MaterialDialog progressDialog;
    private AdvancedWebView webView = null;
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        requestWindowFeature(1);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.omr);

        webView = (AdvancedWebView) findViewById(R.id.webViewOmr);
        // The target comes from the intent extra "url"; if the extra is absent this is null.
        url = getIntent().getStringExtra("url");
        Log.d(TAG, "onCreate: Url  " + url);
        webView.setClickable(true);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setAllowFileAccess(true);
        progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.loading)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        // Missing keys fall back to "0" for the id and empty strings for the other fields, so each
        // field name is always sent.
        SharedPreferences preferences = getSharedPreferences("user", 0);
        String postDataString = "user_id=" +
                preferences.getString("user_id", "0");

        postDataString += "&fname=" + preferences.getString("user_first_name", "");
        postDataString += "&lname=" + preferences.getString("user_last_name", "");
        postDataString += "&city=" + preferences.getString("city_name", "");
        postDataString += "&contact=" + preferences.getString("user_contact_no", "");

        Log.v(TAG, postDataString);

        byte[] post = EncodingUtils.getBytes(postDataString, "BASE64");

        // The form string, turned into bytes, is sent as the body of a POST request to the given
        // URL.
        webView.postUrl(url, post);
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView active, String url) {
                // Loading the link here and returning true keeps navigation inside this view
                // instead of handing it to another app.
                active.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                Log.d(BuyTestActivity.TAG, "onPageFinished: " + url);
                // onPageFinished runs for every page, so the isShowing check makes later pages
                // skip the dismiss; isFinishing avoids touching the dialog of a closing activity.
                if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

        // Registered under the name "Android", so page script reaches the bridge as
        // Android.goPaymentBack().
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onDestroy() {
        if (this.webView != null) {
            this.webView = null;
        }
        super.onDestroy();
    }

    class WebAppInterface {
        Context context;

        WebAppInterface(Context appContext) {
            this.context = appContext;
            Log.d("WebAppInterface", "constructor");
        }


        @JavascriptInterface
        public void goPaymentBack() {
            Log.d(TAG, "goPaymentBack : ");
            // Closing the activity returns the user to the screen that launched it.
            finish();
        }
    }
}
