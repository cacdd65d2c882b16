/*
 * Plays the zoom_click animator on the given view as soon as it is constructed, then reports the
 * end to the AnimationEndListener passed in. The inner listener calls animationEnd, which relays
 * to that listener; isRunning reports the state of the set.
 */
package com.ralrelio.matchinggameanimals;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;

@TargetApi(11)
public class ClickAnimator implements AnimationEndListener {
    Context context;
    AnimatorSet animatorSet = null;
    AnimationEndListener listener;
    
    public ClickAnimator(Context ctx, View v, AnimationEndListener listener)
    {
        this.context = ctx;
        this.listener = listener;
        
        // The inflated resource is cast to AnimatorSet, so the root of zoom_click has to be a set.
        animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(ctx, R.animator.zoom_click);
        animatorSet.setTarget(v);
        animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {}

			// Android also calls onAnimationEnd after a cancel, so the listener is told in either
			// case.
			@Override
			public void onAnimationEnd(Animator anim) {
				animationEnd();
				
			}

			@Override
			public void onAnimationRepeat(Animator animation) {}

			@Override
			public void onAnimationStart(Animator animation) {}
        	
        });
        animatorSet.start();
    }
    
    @Override
    public void animationEnd()
    {
        listener.animationEnd();
    }
    
    public boolean isRunning()
    {
    	if (animatorSet != null)
    		return animatorSet.isRunning();
    	else
    		return false;
    }
}
