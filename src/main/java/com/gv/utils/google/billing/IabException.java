package com.gv.utils.google.billing;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
    /**
     * Never null when the exception is built through these constructors. The constructors
     * dereference r, so a null r would fail first.
     */
    IabResult mResult;

    public IabException(final IabResult r) {
        this(r, null);
    }

    public IabException(final int response, final String message) {
        this(new IabResult(response, message));
    }

    public IabException(final IabResult r, final Exception cause) {
        // The exception message is the result's message. The cause may be null.
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(final int response, final String message, final Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Returns the IAB result (error) that this exception signals.
     */
    public IabResult getResult() {
        return mResult;
    }
}
