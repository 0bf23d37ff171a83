/*
 * Shows a single package row with a details button and a buy button, both wired to one shared
 * listener that dispatches on the clicked view's id. Details opens StudyPackageDetails with no
 * extras. Buy opens StudyBookPayment with the payment URL, the amount "999" and the caller name,
 * which are the same extras the details screen sends.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nortazo.careerflite.R;

public class StudyPackageListActivity extends Activity {
    private final static String TAG = StudyPackageListActivity.class.getSimpleName();

    private Button detailsButton;
    private Button buyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.row_study_package_list);

        detailsButton = (Button) findViewById(R.id.btnDetails);
        buyButton = (Button) findViewById(R.id.btnBuy);

        TextView cText = (TextView) findViewById(R.id.center_text2);
        cText.setText("Correspondence Study Package");

        // Must follow the findViewById calls, since the listener is attached to the buttons found
        // there.
        bindListeners();
    }

    private void bindListeners() {
        detailsButton.setOnClickListener(clickListener);
        buyButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent i;
            switch (v.getId()) {
                case R.id.btnDetails:
                    i = new Intent(StudyPackageListActivity.this, StudyPackageDetails.class);
                    startActivity(i);
                    break;
                case R.id.btnBuy:
                    i = new Intent(StudyPackageListActivity.this, StudyBookPayment.class);
                    i.putExtra("url", "https://www.studyapp.example/pay/index.php/Cli/pay_general_payment_student");
                    i.putExtra("amount", "999");
                    i.putExtra("activity", "StudyPackageListActivity");
                    startActivity(i);
                    break;

                // Only the two button ids are handled; any other id does nothing.
                default:
                    break;
            }
        }
    };
}
