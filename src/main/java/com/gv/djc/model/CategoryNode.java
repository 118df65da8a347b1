/*
 * Holds one category (id, name and parent id) read from JSON, with a list of child categories that
 * callers attach through addChild. fromJson does not touch children.
 */
package com.gv.djc.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryNode {
    protected int classId;
    protected String className;
    protected int parentId;
    /**
     * getChildren returns this list itself, so changes made through it affect the node.
     */
    protected List<CategoryNode> children = new ArrayList();

    public int getClassId() {
        return this.classId;
    }

    public String getClassName() {
        return this.className;
    }

    public int getParentId() {
        return this.parentId;
    }

    public List<CategoryNode> getChildren() {
        return this.children;
    }

    public void addChild(CategoryNode catyNode) {
        this.children.add(catyNode);
    }

    public void fromJson(JSONObject jSONObject) throws JSONException {
        // isNull is true for both a missing key and a JSON null, so absent fields become 0 or an
        // empty string. A non-numeric id still makes getInt throw JSONException.
        this.classId = jSONObject.isNull("class_id") ? 0 : jSONObject.getInt("class_id");
        this.className = jSONObject.isNull("class_name") ? "" : jSONObject.getString("class_name");
        this.parentId = jSONObject.isNull("class_parent_id") ? 0 : jSONObject.getInt("class_parent_id");
    }
}
