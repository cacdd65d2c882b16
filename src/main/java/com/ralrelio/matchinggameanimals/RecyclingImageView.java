/*
 * Keeps the display counts of RecyclingBitmapDrawables in step with what the view shows. Each
 * setImageDrawable counts the new drawable as shown and the old one as dropped, also inside the
 * layers of a LayerDrawable, and leaving the window sets the image to null so the last drawable is
 * counted off.
 */
package com.ralrelio.matchinggameanimals;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that tells its RecyclingBitmapDrawables when they are shown and when they are dropped,
 * also when the view leaves the window.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        final Drawable previousDrawable = getDrawable();
        super.setImageDrawable(drawable);
        // The new drawable is counted before the old one is dropped, so setting the same drawable
        // again goes from a count of 1 to 2 and back to 1, instead of reaching 0 and recycling a
        // bitmap still on screen.
        setDisplayed(drawable, true);
        setDisplayed(previousDrawable, false);
    }

    private static void setDisplayed(Drawable drawable, boolean isDisplayed) {
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            // Layers are walked recursively, so nested LayerDrawables are counted as well;
            // drawables of any other type are passed over.
            for (int i = 0; i < layerDrawable.getNumberOfLayers(); i++) {
                setDisplayed(layerDrawable.getDrawable(i), isDisplayed);
            }
        }
    }
}
