/*
 * Static pass-throughs: the methods returning or taking comparators forward their arguments
 * unchanged to c_2, and the float methods forward to d_2, each returning whatever the target
 * returns.
 */
package oi;

import java.util.Comparator;

import xi.l_2;

public final class a_2 extends e_2 {
    public static Comparator b(l_2... comparators) {
        return c_2.b(comparators);
    }

    public static int d(Comparable a, Comparable b) {
        return c_2.d(a, b);
    }

    public static int e(Object a, Object b, l_2... comparators) {
        return c_2.e(a, b, comparators);
    }

    public static Comparator g() {
        return c_2.g();
    }

    public static float h(float a, float... b) {
        return d_2.h(a, b);
    }

    public static float i(float a, float... b) {
        return d_2.i(a, b);
    }
}
