// Stand-in for the Testin crash-reporting SDK (not served by any registry): only the members the app calls.
package com.testin.agent.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.model.Payload;

import org.json.JSONObject;

/** The one payload whose upload failed, kept for the next upload. */
public class PendingStore {
    private static final String PREFS = "testin_pending";
    private final SharedPreferences prefs;

    public PendingStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The pending payload, or null. */
    public Payload getPending() {
        String text = prefs.getString("payload", null);
        if (text == null) {
            return null;
        }
        try {
            return Payload.fromJson(new JSONObject(text));
        } catch (Exception e) {
            return null;
        }
    }

    public void savePending(Payload payload) {
        prefs.edit().putString("payload", payload.toJson().toString()).putInt("tries", 0).commit();
    }

    public void deletePending(int id) {
        prefs.edit().remove("payload").remove("tries").commit();
    }

    /** Counts one more failed try of the pending payload. */
    public void updatePending(int id) {
        prefs.edit().putInt("tries", prefs.getInt("tries", 0) + 1).commit();
    }
}
