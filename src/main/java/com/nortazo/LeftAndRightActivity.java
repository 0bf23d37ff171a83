/*
 * Hosts the main screen: a header with menu, sync, pay and admission buttons above a content frame
 * that holds a HomeFragment. onCreate reads position and src from the intent extras, stores the
 * header views in public static fields, wires each button to open another activity, and passes
 * position and src to the fragment. A gcm source also shows a dialog built from the extras' title
 * and message. Leaving to the device home screen takes two back presses within two seconds.
 */
package com.nortazo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortazo.careerflite.R;
import com.nortazo.helper.AppHelper;

public class LeftAndRightActivity extends BaseActivity {

    private static final String TAG = LeftAndRightActivity.class.getSimpleName();

    /**
     * These static view fields are reassigned on each onCreate and hold the views of the most
     * recently created instance.
     */
    public static ImageButton headerLeftButton = null;

    public static ImageButton syncButton = null;

    public static ImageView headerCenterImage = null;
    public static Button payButton;
    public static Button admissionButton;

    public static TextView centerText = null;
    Bundle extras = null;
    int position = 0;
    private String source = "";
    /**
     * Static, so the two-second window is shared across instances; since it starts at 0, the first
     * press always shows the toast.
     */
    private static long lastBackPressTime;

    public LeftAndRightActivity() {
        super(R.string.left_and_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; requesting one after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Log.d(TAG, "onCreate");
        // getExtras returns null for an intent without extras, and the next line would then throw,
        // so callers must pass at least one extra. A missing position key reads as 0.
        extras = getIntent().getExtras();
        position = extras.getInt("position");
        Log.d(TAG, position + " position");
        // Without src, the class's own simple name is used, which never equals gcm.
        if (extras.containsKey("src"))
            source = extras.getString("src");
        else source = LeftAndRightActivity.class.getSimpleName();

        getSlidingMenu().setMode(0);
        getSlidingMenu().setTouchModeAbove(0);

        setContentView(R.layout.content_frame);
        headerLeftButton = (ImageButton) findViewById(R.id.headerLeftImg);
        headerCenterImage = (ImageView) findViewById(R.id.headerCenterImg);
        centerText = (TextView) findViewById(R.id.center_text);
        syncButton = (ImageButton) findViewById(R.id.ibSync);

        payButton = (Button) findViewById(R.id.btnPay);
        admissionButton = (Button) findViewById(R.id.btneAdmission);
        FloatingActionButton fabBtn = (FloatingActionButton) findViewById(R.id.fab);
        // Hidden at start, although it still gets a click listener below.
        fabBtn.setVisibility(View.GONE);
        // The dialog reads title and message from the same extras.
        if(source.equals("gcm")){
            showMessageDialog();
        }
        headerLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        // Pay and admission both open Payment, each with a different url plus the caller's name
        // under activity.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Pay btn clicked");
                Intent nextIntent = new Intent(LeftAndRightActivity.this, Payment.class);
                nextIntent.putExtra("url", "https://www.portal.example/paynow_user");
                nextIntent.putExtra("activity", "LeftAndRightActivity");
                startActivity(nextIntent);
                overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
            }
        });
        admissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "eAdmission btn clicked");
                Intent nextIntent = new Intent(LeftAndRightActivity.this, Payment.class);
                nextIntent.putExtra("url", "https://www.portal.example/eapplication");
                nextIntent.putExtra("activity", "LeftAndRightActivity");
                startActivity(nextIntent);
                overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
            }
        });

        syncButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "sync btn clicked");
                // SyncActivity opens only with a network; otherwise the user gets a
                // non-cancelable-style alert through AppHelper.
                if (AppHelper.isNetworkAvailable(LeftAndRightActivity.this)) {
                    Intent nextIntent = new Intent(LeftAndRightActivity.this, SyncActivity.class);
                    startActivity(nextIntent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                } else {
                    AppHelper.showAlertDialog(LeftAndRightActivity.this,
                            "Network",
                            "No Network Connection", false);
                }
            }
        });

        fabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LeftAndRightActivity.this, StudyPackageListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
            }
        });
        Fragment newContent = new HomeFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("src", source);
        newContent.setArguments(bundle);


        // replace removes any fragment already in content_frame before adding the new one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, newContent)
                .commit();


    }

    @Override
    public void onBackPressed() {
        System.out.println("onBackPressed");

        // A second press within two seconds sends the user to the home screen
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            Intent intent  = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // NO_HISTORY keeps the home launch out of the back stack, and CLEAR_TOP clears any
            // activities above an existing instance.
            intent .setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity(intent);
            finish();
        } else {

            Toast.makeText(this, "Press once again to Exit",
                    Toast.LENGTH_SHORT).show();
            // Recorded only on the toast branch, so each toast starts a new two-second window.
            lastBackPressTime = System.currentTimeMillis();
        }

    }
    public void showMessageDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.message);
        // The attributes object is changed in place before show, so the dialog opens with the
        // chosen animation style.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.dialog_animation1;
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);

        // The only way to close the dialog other than back, since a touch outside the dialog is
        // ignored.
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        txtTitle.setText(extras.getString("title"));
        tvMessage.setText(extras.getString("message"));
        dialog.show();
    }
}
