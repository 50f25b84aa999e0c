/*
 * Small stand-in written for this project: the hidden platform interface
 * com.android.internal.util.Predicate is gone from the SDK that the tests run on.
 */
package com.android.internal.util;

/**
 * A test on a value.
 */
public interface Predicate<T> {

    boolean apply(T t);
}
