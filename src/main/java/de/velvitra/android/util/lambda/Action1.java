/*
 * Callback that takes one value of type T1 and returns nothing.
 */
package de.velvitra.android.util.lambda;

public interface Action1<T1> {
    void call(T1 t);
}
