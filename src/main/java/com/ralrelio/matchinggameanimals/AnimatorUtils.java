/*
 * Static factories for PropertyValuesHolder objects that animate a View's translation, rotation
 * and scale. Each one passes its varargs keyframe values unchanged to
 * PropertyValuesHolder.ofFloat.
 */
package com.ralrelio.matchinggameanimals;

import android.animation.PropertyValuesHolder;

public class AnimatorUtils {
    /**
     * These names are resolved by ObjectAnimator to View setters such as setTranslationX, so each
     * must match a setter name exactly.
     */
    public static final String TRANSLATION_X = "translationX";
    public static final String TRANSLATION_Y = "translationY";
    public static final String ROTATION = "rotation";
    public static final String SCALE_X = "scaleX";
    public static final String SCALE_Y = "scaleY";
                        
    /**
     * A single value animates from the property's current value to it; two or more values act as
     * keyframes in order.
     */
    public static PropertyValuesHolder translationX(float... value) {
        return PropertyValuesHolder.ofFloat(TRANSLATION_X, value);
    }
                        
    public static PropertyValuesHolder translationY(float... value) {
        return PropertyValuesHolder.ofFloat(TRANSLATION_Y, value);
    }
                        
    public static PropertyValuesHolder rotation(float... value) {
        return PropertyValuesHolder.ofFloat(ROTATION, value);
    }
                        
    public static PropertyValuesHolder scaleX(float... value) {
        return PropertyValuesHolder.ofFloat(SCALE_X, value);
    }
                        
    public static PropertyValuesHolder scaleY(float... value) {
        return PropertyValuesHolder.ofFloat(SCALE_Y, value);
    }
}
