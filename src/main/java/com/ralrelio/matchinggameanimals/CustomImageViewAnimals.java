package com.ralrelio.matchinggameanimals;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that scales its drawable uniformly to the view's width, anchored top-left, with the
 * height following the aspect ratio. The constructors do not set the MATRIX scale type, so the
 * matrix only takes effect if the layout sets it.
 */
public class CustomImageViewAnimals extends ImageView {

    public CustomImageViewAnimals(Context context) {
        super(context);
    }

    public CustomImageViewAnimals(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CustomImageViewAnimals(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onDetachedFromWindow() {
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
    	

        // Any exception while updating the matrix is swallowed, so super.setFrame still applies
        // the new frame.
        try
        {
	        Matrix matrix = getImageMatrix();
	    	Drawable drawable = getDrawable(); 
	        if(matrix != null && drawable != null)
	        {
	        	// Example: a 720 px wide view and a 360 px wide drawable give a scale of 2 on both
	        	// axes.
	        	float frameWidth = r - l;
	            
	            float widthScale = frameWidth / drawable.getIntrinsicWidth();
	            
	            // Scale uniformly so the image fits the view width
	            matrix.setScale(widthScale, widthScale, 0, 0);
	            
	            setImageMatrix(matrix);
	        }
        }
        catch (Exception e) {
		}
        return super.setFrame(l, t, r, b);
    }

	/**
	 * Recurses into LayerDrawable children so every RecyclingBitmapDrawable inside gets the state;
	 * null and other types are ignored.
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
        // The new drawable is marked displayed before the old one is released.
        setDisplayed(drawable, true);
        // Notify old Drawable so it is no longer being displayed
        setDisplayed(previousDrawable, false);
    }
}
