// Stand-in for SlidingMenu's SlidingFragmentActivity: a FragmentActivity whose window holds a
// SlidingMenu, with the activity's content view above the menu ("behind") view; toggle() opens
// and closes the menu. The menu is put into the window with the first setContentView (or in
// onPostCreate), so window features can still be requested after setBehindContentView.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;
    private FrameLayout contentFrame;
    private FrameLayout behindFrame;
    private boolean attached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        contentFrame = new FrameLayout(this);
        behindFrame = new FrameLayout(this);
        slidingMenu.setMenu(behindFrame);
        slidingMenu.setContent(contentFrame);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        attach();
    }

    private void attach() {
        if (!attached) {
            attached = true;
            super.setContentView(slidingMenu);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        contentFrame.removeAllViews();
        getLayoutInflater().inflate(layoutResID, contentFrame, true);
        attach();
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
        attach();
    }

    public void setBehindContentView(int layoutResID) {
        behindFrame.removeAllViews();
        getLayoutInflater().inflate(layoutResID, behindFrame, true);
    }

    public void setBehindContentView(View view) {
        setBehindContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBehindContentView(View view, ViewGroup.LayoutParams params) {
        behindFrame.removeAllViews();
        behindFrame.addView(view, params);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void toggle() {
        slidingMenu.toggle();
    }

    public void showMenu() {
        slidingMenu.showMenu();
    }

    public void showContent() {
        slidingMenu.showContent();
    }
}
