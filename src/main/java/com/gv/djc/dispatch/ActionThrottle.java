/*
 * Lets the user pick an image as a rate-limit check: checkAllowed compares the time since
 * lastActionTime with interval, and markActionTime records a new action. Callers either pair
 * isAllowed with markActionTime themselves or use tryAct, which does both. Only checkAllowed with
 * showToast set gives feedback.
 */
package com.gv.djc.dispatch;

import android.content.Context;

import com.gv.app.R;
import com.gv.djc.util.AppUtils;

public class ActionThrottle {
    protected long interval;
    protected int toastResId;
    protected String toastMessage;
    /**
     * Stays 0 until markActionTime runs, so the first check passes; reset returns to that state.
     */
    protected long lastActionTime;

    public ActionThrottle() {
        this.interval = 1000L;
        this.toastResId = R.string.send_comment_to_fast;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setToastResId(int toastResId) {
        this.toastResId = toastResId;
    }

    public void setToastMessage(String toastMessage) {
        this.toastMessage = toastMessage;
    }

    public void reset() {
        this.lastActionTime = 0L;
    }

    public long getLastActionTime() {
        return this.lastActionTime;
    }

    public boolean checkAllowed(Context context, boolean showToast) {
        boolean ret;

        // The test is strictly less than. With interval 1000 and an action marked at 5000 ms, a
        // check at 5600 is refused and one at 6000 passes.
        if (System.currentTimeMillis() - this.lastActionTime < this.interval) {
            if (showToast) {
                // A positive resource id takes priority; set it to 0 so toastMessage is used. When
                // neither is set, no toast appears.
                if (this.toastResId > 0) {
                    AppUtils.showToast(context, this.toastResId);
                } else if (this.toastMessage != null && !this.toastMessage.isEmpty()) {
                    AppUtils.showMessageText(context, this.toastMessage);
                }
            }
            ret = false;
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Never shows a toast, so tryAct is silent on refusal too.
     */
    public boolean isAllowed(Context context) {
        return checkAllowed(context, false);
    }

    public void markActionTime() {
        this.lastActionTime = System.currentTimeMillis();
    }

    public boolean tryAct(Context context) {
        boolean allowed;
        if (isAllowed(context)) {
            markActionTime();
            allowed = true;
        } else {
            allowed = false;
        }
        return allowed;
    }
}
