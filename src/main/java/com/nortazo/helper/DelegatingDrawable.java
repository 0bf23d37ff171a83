/*
 * Draws the delegate drawable once one is set and nothing while it is null, so it can be handed
 * out early.
 */
package com.nortazo.helper;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DelegatingDrawable extends BitmapDrawable {
    protected Drawable delegate;

    @Override
    public void draw(Canvas canvas) {
        if(delegate!=null)
            delegate.draw(canvas);
    }
}
