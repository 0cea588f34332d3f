// Stand-in for the MPAndroidChart library, which no registry serves: only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * A vertical axis of a chart; only whether it is drawn.
 */
public class YAxis {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
