package com.ralrelio.matchinggameanimals;

// gets notified when an animation has ended
interface AnimationEndListener {
    /**
     * Called when the animation this listener is attached to has finished.
     */
    public void animationEnd();  
}
