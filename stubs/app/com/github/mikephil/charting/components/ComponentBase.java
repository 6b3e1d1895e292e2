package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (a chart renderer, not served here): it keeps what it is given and draws nothing.
 */
public abstract class ComponentBase {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
