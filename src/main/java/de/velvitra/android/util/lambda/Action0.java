/*
 * Callback with no arguments and no result, run through call().
 */
package de.velvitra.android.util.lambda;

public interface Action0 {
    void call();
}
