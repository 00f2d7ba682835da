/*
 * Adds a public highlighted flag to a BitmapDrawable; ArcProgressBar rotates only drawables with
 * the flag set.
 */
package com.evberex.telematic.function;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class FlaggedBitmapDrawable  extends BitmapDrawable  {
	public FlaggedBitmapDrawable(boolean highlighted, Bitmap bitmap) {
        super(bitmap);
        this.highlighted = highlighted;
    }
	
	public boolean highlighted = false;
}
