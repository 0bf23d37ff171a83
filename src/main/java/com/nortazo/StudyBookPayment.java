/*
 * Opens a payment page in a WebView by POSTing the user id, a fixed app_id and the amount from the
 * intent to the url from the intent. onCreate checks connectivity first and shows an alert instead
 * of loading when there is none. A loading dialog stays up until the WebView reports its first
 * finished page.
 */
package com.nortazo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.careerflite.R;
import com.nortazo.helper.AppHelper;

import org.apache.http.util.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StudyBookPayment extends Activity {
    private static final String TAG = StudyBookPayment.class.getSimpleName();
    private WebView webView;
    private TextView titleView;
    private String paymentUrl = "";
    private String sourceActivity = "";
    private String payAmount="";
    private MaterialDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.omr);
        bindViews();

        if (AppHelper.isNetworkAvailable(StudyBookPayment.this)) {
            loadPaymentPage();
        } else {
            AppHelper.showAlertDialog(StudyBookPayment.this, "Network", "No Network Connection", true);
        }
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.webViewOmr);
        titleView = (TextView) findViewById(R.id.center_text2);
    }

    private void loadPaymentPage() {

        titleView.setText("");
        // All three values come from the starting intent; a missing amount reaches formValue as
        // null.
        paymentUrl = getIntent().getStringExtra("url");
        sourceActivity = getIntent().getStringExtra("activity");
        payAmount = getIntent().getStringExtra("amount");
        loadingDialog = new MaterialDialog.Builder(StudyBookPayment.this)
                .title("Loading")
                .content(R.string.please_wait)
                .progress(true,0)
                .canceledOnTouchOutside(false)
                .show();

        webView.setClickable(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);

        webView.getSettings().setAllowFileAccess(false);

        // Example: user id 42 and amount 250 give the body user_id=42&app_id=1030&payAmount=250. A
        // missing user id is sent as 0.
        String postData = "user_id="+formValue(getSharedPreferences("user", MODE_PRIVATE).getString("user_id", "0"));

        postData += "&app_id=1030";
        postData += "&payAmount="+formValue(payAmount);
        Log.v(TAG, postData);
        webView.postUrl(paymentUrl, EncodingUtils.getBytes(postData, "BASE64"));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page navigates to is loaded inside this WebView instead of being
                // handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * URL-encodes one form value as UTF-8, so a space becomes a plus sign. String.valueOf turns
     * null into the text null, so a missing amount is sent as payAmount=null.
     */
    private static String formValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
