/*
 * Starts the app through its manifest launcher and checks where a new user and a signed-in user
 * are sent. Each test begins on an empty database. The returning-user test signs in twice,
 * changing only profile_percentage, and launches again to compare the targets.
 */
package com.nortazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.nortazo.api.HomeElement;
import com.nortazo.careerflite.R;
import com.nortazo.database.AppDatabase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's start from its launcher, as a new and as a returning user. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
    }

    /** Starts the activity that the manifest's MAIN/LAUNCHER intent names. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the test follows whichever activity
        // the manifest marks as the launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names a launcher", intent);
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and becoming visible, so its
        // views and click handlers are live.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void newUserSeesTheIntroTheTermsAndAcceptOpensLogin() throws Exception {
        // Prints the test server's address so a run's output shows where the requests went.
        System.out.println("== The servers' stand-in runs at " + TestSupport.server().address());
        Activity swipe = launch();
        System.out.println("== The launcher shows:\n" + TestSupport.screenText(swipe));

        // A user who has not signed in is expected to see five pages in the intro pager.
        assertEquals(5, ((ViewPager) swipe.findViewById(R.id.view_pager)).getAdapter().getCount());
        swipe.findViewById(R.id.tcTextView).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue("the terms dialog is open", terms != null && terms.isShowing());
        terms.dismiss();

        swipe.findViewById(R.id.acceptBtn).performClick();
        // getNextStartedActivity consumes the recorded intent, so each call sees only the
        // activities started since the last call.
        Intent next = shadowOf(swipe).getNextStartedActivity();
        assertEquals(CarLiftLogin.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void returningUserGoesHomeOrToTheProfileByProfileShare() throws Exception {
        Map<String, Object> user = new HashMap<>();
        user.put("user_id", "101");
        user.put("user_email", "asha@example.com");
        user.put("profile_percentage", 100);
        TestSupport.signIn(user);
        // A stored home element is part of the returning user's state. The database is opened and
        // closed around the insert, as in the other tests.
        AppDatabase.getInstance().openDatabase();
        AppDatabase.getInstance().insertHomeElement(TestSupport.GSON.fromJson("{element_id:229,status:1}", HomeElement.class));
        AppDatabase.getInstance().closeDatabase();
        assertEquals(LeftAndRightActivity.class.getName(),
                shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());

        // It is the same user and only the completion drops from 100 to 60, yet the launcher now
        // sends them to the profile screen instead of home.
        user.put("profile_percentage", 60);
        TestSupport.signIn(user);
        assertEquals(MyProfileActivity.class.getName(),
                shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
    }
}
