/*
 * Shows a fixed counseling-team screen with no window title. It sets the header text and loads
 * three string resources as justified paragraphs into a WebView.
 */
package com.nortazo.edudiscussion;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.nortazo.careerflite.R;

public class CareerExpertProfile extends Activity {

    private static final String TAG = CareerExpertProfile.class.getSimpleName();
    private TextView tvTitle;
    private TextView tvCenterText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.career_expert_profile);

        tvTitle = (TextView) findViewById(R.id.center_text2);
        tvCenterText = (TextView) findViewById(R.id.tvExpertText);
        tvTitle.setText("Counseling Team");

        WebView wvMessage = (WebView) findViewById(R.id.wvExpertProfile);
        // The string resources are joined into the HTML unescaped, so any markup they contain is
        // rendered rather than shown as text.
        String message = "<html>" +
                "<body style='color:#666666; font-size:16px;' >" +
                "<p align=\"justify\">"+ getString(R.string.exp_text1) +"</p>" +
                "<p align=\"justify\">"+getString(R.string.exp_text2) +"</p>" +
                " <p align=\"justify\">"+ getString(R.string.exp_text3) +"</p>" +
                " </body></html>";
        // loadDataWithBaseURL takes the markup as-is, so a '#' or '%' in the page is not read as
        // URL syntax.
        wvMessage.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
    }
}
