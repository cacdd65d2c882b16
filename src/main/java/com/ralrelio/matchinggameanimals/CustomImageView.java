package com.ralrelio.matchinggameanimals;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that places its drawable with its own matrix. The drawable is scaled to cover the
 * frame, centred horizontally and pinned to the bottom edge, so any overflow is cut off at the top
 * and sides.
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
        // MATRIX scale type is required; with any other type ImageView ignores the matrix set in
        // setFrame.
        this.setScaleType(ScaleType.MATRIX);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setScaleType(ScaleType.MATRIX);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setScaleType(ScaleType.MATRIX);
    }
    @Override
    protected void onDetachedFromWindow() {
        // Clearing the drawable goes through setImageDrawable, which marks the old drawable as no
        // longer displayed.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        float frameWidth = r - l;
        float frameHeight = b - t;
        Drawable d = getDrawable(); 
        if(d != null) {  
            float w = d.getIntrinsicWidth();
            float h = d.getIntrinsicHeight();
     
            // Example: a 200x100 frame and a 100x100 image give widthScale 2 and heightScale 1. At
            // scale 2 the image is 200x200, shifted 0 horizontally and 100-200 = -100 vertically,
            // so its top 100 px fall outside.
            float widthScale = frameWidth / w;
            float heightScale = frameHeight / h;
    
            // Use the larger scale so the image fills the frame while
            // keeping its aspect ratio (it may extend outside the view bounds)
            float scale = Math.max(widthScale, heightScale);
     
            // setScale below replaces whatever this matrix held, so transforms from earlier frames
            // do not accumulate.
            Matrix m = getImageMatrix();
     
            // Scale to the maximum
            m.setScale(scale, scale, 0, 0);
                        
            // Center horizontally and align to the bottom
            m.postTranslate((frameWidth - scale * w) * 0.5f, frameHeight - scale * h);
     
            setImageMatrix(m);
        }
        // The matrix is computed from the incoming bounds l, t, r, b rather than the view's
        // current size.
        return super.setFrame(l, t, r, b);
    }

	/**
	 * Recurses into LayerDrawable children so every RecyclingBitmapDrawable inside a layered image
	 * gets the state. Other drawable types and null are ignored.
	 */
	private static void setDisplayed(Drawable drawable, boolean isDisplayed) {
        if (drawable instanceof RecyclingBitmapDrawable) {
            // Notify the drawable that the displayed state has changed.
            ((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
        } else if (drawable instanceof LayerDrawable) {
            // Iterate over children
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            
            for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
                setDisplayed(layerDrawable.getDrawable(i), isDisplayed);
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Keep hold of previous Drawable
        final Drawable previousDrawable = getDrawable();
        // Call super to set new Drawable
        super.setImageDrawable(drawable); // Notify new Drawable that it is being displayed
        // The new drawable is marked displayed before the old one is marked not displayed.
        // Re-setting the same drawable therefore ends with it marked not displayed.
        setDisplayed(drawable, true);
        // Notify old Drawable so it is no longer being displayed
        setDisplayed(previousDrawable, false);
    }
}
