package com.ralrelio.matchinggameanimals;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapDrawable that counts the views showing it and frees its bitmap once it has been shown and
 * no view shows it any more.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private int displayCount = 0;
    private boolean hasBeenDisplayed = false;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public synchronized void setIsDisplayed(boolean isDisplayed) {
        if (isDisplayed) {
            displayCount++;
            hasBeenDisplayed = true;
        } else {
            displayCount--;
        }
        Bitmap bitmap = getBitmap();
        if (displayCount <= 0 && hasBeenDisplayed && bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }
}
