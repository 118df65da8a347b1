/*
 * A label paired with an on/off flag; enabled is false until set.
 */
package com.gv.djc.model;

public class ToggleOption {
    private String label;
    private boolean enabled;

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
}
