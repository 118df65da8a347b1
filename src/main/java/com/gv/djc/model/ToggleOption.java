package com.gv.djc.model;

public class ToggleOption {
    private String label;
    private boolean enabled;

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String str) {
        this.label = str;
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    /**
     * Named getEnabled, not isEnabled, which bean tools look for on booleans.
     */
    public boolean getEnabled() {
        return this.enabled;
    }
}
