// Stand-in for the hidden framework interface com.android.internal.util.Predicate, which Fresco 1.0.0 loads
// and which the android-all 15 jar lacks: only the member Fresco calls.
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
