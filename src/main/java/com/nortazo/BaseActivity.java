/*
 * Base Activity for screens with a sliding left menu. A subclass passes its title resource to the
 * constructor, and onCreate applies it and installs menu_frame as the behind view. The LeftMenu
 * fragment is created only on a fresh start and is looked up again after recreation. The
 * SlidingMenu shadow, offset and touch mode are then configured.
 */
package com.nortazo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.nortazo.careerflite.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity {

    /**
     * Title resource supplied by the subclass constructor and applied in onCreate.
     */
    private int titleRes;
    protected Fragment menuFragment;

    public BaseActivity(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(titleRes);
        // set the Behind View
        setBehindContentView(R.layout.menu_frame);
        // On recreation the FragmentManager has already restored the menu fragment, so adding a
        // new one here would create a duplicate; the existing one is fetched instead.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            menuFragment = new LeftMenu();
            t.replace(R.id.menu_frame, menuFragment);
            t.commit();
        } else {
            menuFragment = (Fragment)this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }
        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setTouchModeAbove(1);
    }
}
