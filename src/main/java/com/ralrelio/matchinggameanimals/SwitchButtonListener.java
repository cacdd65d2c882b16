package com.ralrelio.matchinggameanimals;

/**
 * Interface definition for the listener that will be notified when the
 * on/off state of the button is changed.
 */
interface SwitchButtonListener {

    /**
     * Called when the on/off state of the button changes.
     */
    void onSwitchButtonChangeListener(boolean newValue);
}
