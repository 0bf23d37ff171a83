// Stand-in for SlidingMenu's SlidingMenu: a layout holding the content view above a menu view
// ("behind" view). Opening the menu slides the content aside, leaving the given offset of it in
// view, and shows the menu; a tap on the visible part of the content closes it again.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private View content;
    private View menu;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset = 0;
    private Drawable shadow;
    private int shadowWidth;
    private boolean menuShowing = false;

    public SlidingMenu(Context context) {
        super(context);
        shadowWidth = (int) (8 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(content); // added last, so drawn above the menu
        requestLayout();
    }

    public View getContent() {
        return content;
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(menu, 0);
        menu.setVisibility(menuShowing ? VISIBLE : GONE);
        requestLayout();
    }

    public View getMenu() {
        return menu;
    }

    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
    }

    public int getMode() {
        return mode;
    }

    /**
     * The touch mode is stored but never read, so the menu opens only through toggle or showMenu.
     * SlidingMenu also opens it when the content is swiped from the edge or anywhere, depending on
     * this mode.
     */
    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public int getTouchModeAbove() {
        return touchModeAbove;
    }

    /** Width of the content that stays in view while the menu is open, in pixels. */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        requestLayout();
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getContext().getResources().getDimensionPixelSize(resId));
    }

    public void setShadowDrawable(int resId) {
        setShadowDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setShadowDrawable(Drawable drawable) {
        shadow = drawable;
        invalidate();
    }

    public void setShadowWidth(int width) {
        shadowWidth = width;
        invalidate();
    }

    public void setShadowWidthRes(int resId) {
        setShadowWidth(getContext().getResources().getDimensionPixelSize(resId));
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * The content jumps to its new place at once, while SlidingMenu scrolls it there with an
     * animation.
     */
    public void showMenu() {
        menuShowing = true;
        if (menu != null) {
            menu.setVisibility(VISIBLE);
        }
        if (content != null) {
            // LEFT_RIGHT is treated here like LEFT, with a single menu on the left, whereas
            // SlidingMenu then also has a second menu on the right.
            content.setTranslationX(mode == RIGHT ? -menuWidth() : menuWidth());
        }
        invalidate();
    }

    public void showContent() {
        menuShowing = false;
        if (content != null) {
            content.setTranslationX(0f);
        }
        if (menu != null) {
            menu.setVisibility(GONE);
        }
        invalidate();
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
        }
        if (menu != null && menu.getVisibility() != GONE) {
            menu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) {
            content.layout(0, 0, width, height);
            if (menuShowing) {
                content.setTranslationX(mode == RIGHT ? -menuWidth() : menuWidth());
            }
        }
        if (menu != null && menu.getVisibility() != GONE) {
            int menuWidth = Math.max(0, width - behindOffset);
            int left = mode == RIGHT ? width - menuWidth : 0;
            menu.layout(left, 0, left + menuWidth, height);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // the shadow lies along the edge of the content next to the open menu
        if (menuShowing && shadow != null && content != null) {
            int edge = (int) content.getTranslationX() + (mode == RIGHT ? getWidth() : 0);
            int left = mode == RIGHT ? edge : edge - shadowWidth;
            shadow.setBounds(left, 0, left + shadowWidth, getHeight());
            shadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // while the menu is open, touches on the content that is still in view close the menu
        if (menuShowing && content != null) {
            float x = ev.getX();
            float contentLeft = content.getTranslationX();
            return x >= contentLeft && x < contentLeft + getWidth();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (menuShowing && ev.getAction() == MotionEvent.ACTION_UP) {
            showContent();
        }
        return menuShowing || super.onTouchEvent(ev);
    }
}
