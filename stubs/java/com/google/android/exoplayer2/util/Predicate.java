// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): a condition on a value.
package com.google.android.exoplayer2.util;

public interface Predicate<T> {
    boolean evaluate(T input);
}
