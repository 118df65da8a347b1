/*
 * Holds a SensitiveWordFilter created for each instance and exposes its replaceSensitive through
 * getValue. The one-argument form uses "*" as the replacement string; the two-argument form uses
 * the caller's string.
 */
package com.gv.djc.request;

import android.content.Context;

import com.gv.djc.util.BaseRequest;
import com.gv.djc.dispatch.SensitiveWordFilter;

public class StorageRequest extends BaseRequest {
    private SensitiveWordFilter store;

    public StorageRequest(Context context) {
        super(context);
        store = new SensitiveWordFilter(context);
    }

    public StorageRequest(Context context, boolean cache) {
        super(context, cache);
        store = new SensitiveWordFilter(context);
    }

    public String getValue(String key) {
        return store.replaceSensitive(key, "*");
    }

    public String getValue(String key, String replace) {
        return store.replaceSensitive(key, replace);
    }
}
