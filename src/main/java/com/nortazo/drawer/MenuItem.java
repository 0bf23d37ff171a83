/*
 * Plain holder pairing a menu entry's title and icon with an Intent.
 */
package com.nortazo.drawer;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class MenuItem {
    public CharSequence title;
    public Drawable icon;
    public Intent intent;
}
