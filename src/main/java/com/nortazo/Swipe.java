/*
 * Serves as the entry screen. onCreate reads the saved user id, email, profile percentage and
 * login PIN, and may forward to login, profile, sync or home. Otherwise it shows a five-page intro
 * pager with a terms link and an accept button that leads to CarLiftLogin. The pager advances on
 * its own through a Handler runnable that onResume schedules and onPause cancels. The runnable
 * keeps its step counter in the ViewPager's own view id, and a touch listener sets a flag that
 * stops further steps.
 */
package com.nortazo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortazo.careerflite.R;
import com.nortazo.database.AppDatabase;
import com.nortazo.database.DatabaseHelper;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class Swipe extends Activity {
    private static final String TAG = Swipe.class.getSimpleName();

    private ViewPager viewPager;
    private PageIndicator pageIndicator;
    private TextView termsText;
    private Button acceptButton;
    /**
     * Set to true by the pager's touch listener, and nothing here sets it back, so after the first
     * touch the auto-swipe stays stopped even across pause and resume.
     */
    private boolean userTouching = false;

    private Handler handler = new Handler();
    // Advances the intro pager every 1.5 s until the user touches it.
    private Runnable autoSwipeRunnable = new Runnable() {
        @Override
        public void run() {
            // When the flag is true nothing is reposted, so the chain of delayed runs ends here.
            if (!userTouching)
                switch (viewPager.getId()) {
                    case 0:
                        viewPager.setCurrentItem(0, true);
                        viewPager.setId(Integer.parseInt("1"));
                        handler.postDelayed(autoSwipeRunnable, 1500);
                        break;
                    case 1:
                        viewPager.setCurrentItem(1, true);
                        viewPager.setId(Integer.parseInt("2"));
                        handler.postDelayed(autoSwipeRunnable, 1500);
                        break;
                    case 2:
                        viewPager.setCurrentItem(2, true);
                        viewPager.setId(Integer.parseInt("3"));
                        handler.postDelayed(autoSwipeRunnable, 1500);
                        break;
                    case 3:
                        viewPager.setCurrentItem(3, true);
                        viewPager.setId(Integer.parseInt("4"));
                        handler.postDelayed(autoSwipeRunnable, 1500);
                        break;
                    case 4:
                        viewPager.setCurrentItem(4, true);
                        viewPager.setId(Integer.parseInt("5"));
                        handler.postDelayed(autoSwipeRunnable, 1500);
                        break;
                    default:
                        viewPager.setCurrentItem(0, true);
                        viewPager.setId(Integer.parseInt("1"));
                        handler.postDelayed(autoSwipeRunnable, 1500);
                        break;
                }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
        String userId = prefs.getString("user_id", "");
        String userEmail = prefs.getString("user_email", "");
        int profilePercentage = prefs.getInt("profile_percentage", 0);
        String loginPin = prefs.getString("login_pin", "");

        // Runs on every start, before the routing checks that may read the database.
        AppDatabase.initializeInstance(new DatabaseHelper(this));

        // If the user id is empty and a PIN is saved, this goes to login. If only an email is
        // saved, it goes to the profile screen when the percentage is not 100, else to sync. If
        // neither is saved, no branch starts an activity and the intro below is shown.
        if (userId.equals("")) {
            Log.d(TAG, "userId not available :" + userId);
            if (!loginPin.isEmpty()) {
                startActivity(new Intent(Swipe.this, CarLiftLogin.class));
                finish();
            } else if (!userEmail.equals("")) {
                if (profilePercentage != 100) {
                    Log.d(TAG, "if percentage not 100 : " + userId + " " + profilePercentage);
                    startActivity(new Intent(Swipe.this, MyProfileActivity.class));
                    finish();
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                } else {
                    startActivity(new Intent(Swipe.this, SyncActivity.class));
                    finish();
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            }
        } else {
            // When a user id is present, an incomplete profile such as 80 percent goes to the
            // profile screen; at exactly 100, the home element count decides between home and
            // sync.
            if (profilePercentage != 100) {
                Log.d(TAG, "if percentage not 100 : " + userId + " " + profilePercentage);
                startActivity(new Intent(Swipe.this, MyProfileActivity.class));
                finish();
                overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
            } else {
                // The database is opened just for the count and closed again before the count is
                // used.
                AppDatabase.getInstance().openDatabase();
                long homeElementCount = AppDatabase.getInstance().getHomeElementCount();
                AppDatabase.getInstance().closeDatabase();

                if (homeElementCount > 0) {
                    Log.d(TAG, "for all go to Home page");
                    Intent i = new Intent(Swipe.this, LeftAndRightActivity.class);
                    // Position 0 and the caller name "Swipe" are passed for the home screen to
                    // read.
                    i.putExtra("position", 0);
                    i.putExtra("activity", "Swipe");
                    startActivity(i);
                    finish();
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                } else {
                    startActivity(new Intent(Swipe.this, SyncActivity.class));
                    finish();
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            }
        }

        // Must come before setContentView, as the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.swipe);


        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        termsText = (TextView) findViewById(R.id.tcTextView);
        acceptButton = (Button) findViewById(R.id.acceptBtn);

        IntroPagerAdapter adapter = new IntroPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the indicator sees the pager's five pages.
        pageIndicator.setViewPager(viewPager);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                userTouching = true;
                // Returning false lets the pager still handle the touch and swipe as usual.
                return false;
            }
        });
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTermsDialog();
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Swipe.this, CarLiftLogin.class);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });
    }

    private class IntroPagerAdapter extends PagerAdapter {
        Context context;

        public IntroPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Fixed at five pages, matching the five drawables in instantiateItem and the 0 to 4
            // cases of the auto-swipe.
            return 5;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return arg0 == ((View) arg1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.viewpager_view, container, false);
            ImageView imageView = (ImageView) v.findViewById(R.id.imageView1);
            v.setId(position);
            switch (position) {
                case 0:
                    imageView.setBackgroundResource(R.drawable.online_test_vp);

                    break;
                case 1:
                    imageView.setBackgroundResource(R.drawable.knowledge_zone_vp);

                    break;
                case 2:
                    imageView.setBackgroundResource(R.drawable.quiz_vp);

                    break;
                case 3:
                    imageView.setBackgroundResource(R.drawable.college_vp);

                    break;
                case 4:
                    imageView.setBackgroundResource(R.drawable.foreign_education_vp);

                    break;
                default:
                    break;
            }
            ((ViewPager) container).addView(v, 0);

            return v;
        }

        /**
         * Removes the view that instantiateItem added, which is the same object passed back here
         * as the key.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Cancels the pending step so the runnable does not move the pager while paused;
            // onResume posts a new one.
            handler.removeCallbacks(autoSwipeRunnable);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the first step 1.5 s after resuming; each run then schedules the next one itself.
        handler.postDelayed(autoSwipeRunnable, 1500);

    }

    public void showTermsDialog() {
        final Dialog dialog = new Dialog(this);
        // Both window features are requested before setContentView, which the dialog requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(R.layout.tnc_popup);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // The animation style is written into the window's attributes object before show.
        wlp.windowAnimations = R.style.dialog_animation1;

        dialog.show();

        // Looked up on the dialog, because the button is in the dialog's layout rather than the
        // activity's.
        ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.close);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

    }
}
