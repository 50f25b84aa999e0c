/*
 * Callback that takes two values, of types T1 and T2, returning nothing.
 */
package de.velvitra.android.util.lambda;

public interface Action2<T1, T2> {
    void call(T1 t1, T2 t2);
}
