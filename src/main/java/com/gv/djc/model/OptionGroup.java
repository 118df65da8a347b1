/*
 * Pairs a group id with its list of ToggleOption entries.
 */
package com.gv.djc.model;

import java.util.List;

public class OptionGroup {
    private int groupId;
    private List<ToggleOption> options;

    public int getGroupId() {
        return this.groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public List<ToggleOption> getOptions() {
        return this.options;
    }

    /**
     * The list reference is stored as passed, so later changes to it show through getOptions. It
     * is null until set.
     */
    public void setOptions(List<ToggleOption> list) {
        this.options = list;
    }
}
