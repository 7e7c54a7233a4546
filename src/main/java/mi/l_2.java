/*
 * Gathers static array helpers behind one class. Every method passes its arguments unchanged, in
 * the same order, to the same-named static method on o_2 or p_2 and returns that result. l_2 holds
 * no state and adds no checks. Which class serves a method can be read from the qualifier in its
 * body.
 */
package mi;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;

/**
 * Extending p_2 makes p_2's statics reachable through l_2, but each same-named method here hides
 * the inherited one. That is why the bodies name p_2 explicitly: an unqualified call would resolve
 * to the l_2 method itself and recurse without end.
 */
public final class l_2 extends p_2 {
    public static boolean[] A(boolean[] aBoolArr, boolean[] aBoolArr2) {
        return o_2.A(aBoolArr, aBoolArr2);
    }

    /**
     * Returns nothing, so any effect B has is whatever o_2.B does with the array passed in.
     */
    public static void B(Object[] aObjArr) {
        o_2.B(aObjArr);
    }

    /**
     * The raw Comparator and the two ints go to o_2.D in the same order; no range check happens
     * here.
     */
    public static void D(Object[] aObjArr, Comparator comparator, int aInt2, int aInt3) {
        o_2.D(aObjArr, comparator, aInt2, aInt3);
    }

    public static fj.g_2 E(Object[] aObjArr) {
        return p_2.E(aObjArr);
    }

    public static boolean F(byte[] aByteArr, byte aByte) {
        return p_2.F(aByteArr, aByte);
    }

    public static boolean G(char[] aCharArr, char aChar) {
        return p_2.G(aCharArr, aChar);
    }

    public static boolean H(int[] aIntArr, int aInt) {
        return p_2.H(aIntArr, aInt);
    }

    public static boolean I(long[] aLongArr, long aLong) {
        return p_2.I(aLongArr, aLong);
    }

    public static boolean J(Object[] aObjArr, Object aObjAny) {
        return p_2.J(aObjArr, aObjAny);
    }

    public static boolean K(short[] aShortArr, short aShort) {
        return p_2.K(aShortArr, aShort);
    }

    /**
     * Lists come back as raw List, so callers cast elements themselves and get no compile-time
     * type check.
     */
    public static List L(Object[] value) {
        return p_2.L(value);
    }

    public static Object N(Object[] value) {
        return p_2.N(value);
    }

    public static Object O(Object[] value) {
        return p_2.O(value);
    }

    public static dj.i_2 P(int[] value) {
        return p_2.P(value);
    }

    public static int Q(int[] value) {
        return p_2.Q(value);
    }

    public static int R(long[] value) {
        return p_2.R(value);
    }

    public static int S(Object[] value) {
        return p_2.S(value);
    }

    public static Object T(Object[] value, int index) {
        return p_2.T(value, index);
    }

    /**
     * Y and f0 share one shape, an Object array plus an element giving an int, and both are served
     * by p_2.
     */
    public static int Y(Object[] value, Object elem) {
        return p_2.Y(value, elem);
    }

    public static List c(long[] value) {
        return o_2.c(value);
    }

    /**
     * Declares IOException, so callers must handle it; anything p_2.c0 throws propagates
     * unchanged.
     */
    public static String c0(Object[] value, CharSequence value0, CharSequence value1, CharSequence value2, int value3,
            CharSequence value4, xi.l_2 value5, int value6, Object value7) throws IOException {
        return p_2.c0(value, value0, value1, value2, value3, value4, value5, value6, value7);
    }

    public static List d(Object[] value) {
        return o_2.d(value);
    }

    public static Object d0(Object[] value) {
        return p_2.d0(value);
    }

    /**
     * e, f, g, h, i and j share one shape across element types: two arrays and three ints,
     * returning whatever array o_2 gives back.
     */
    public static byte[] e(byte[] value, byte[] value0, int value1, int value2, int value3) {
        return o_2.e(value, value0, value1, value2, value3);
    }

    public static char[] f(char[] value, char[] value0, int value1, int value2, int value3) {
        return o_2.f(value, value0, value1, value2, value3);
    }

    public static int f0(Object[] value, Object elem) {
        return p_2.f0(value, elem);
    }

    public static float[] g(float[] value, float[] value0, int value1, int value2, int value3) {
        return o_2.g(value, value0, value1, value2, value3);
    }

    public static Object g0(Object[] value) {
        return p_2.g0(value);
    }

    public static int[] h(int[] value, int[] value0, int value1, int value2, int value3) {
        return o_2.h(value, value0, value1, value2, value3);
    }

    public static char h0(char[] value) {
        return p_2.h0(value);
    }

    public static long[] i(long[] value, long[] value0, int value1, int value2, int value3) {
        return o_2.i(value, value0, value1, value2, value3);
    }

    public static Object i0(Object[] value) {
        return p_2.i0(value);
    }

    public static Object[] j(Object[] value, Object[] value0, int value1, int value2, int value3) {
        return o_2.j(value, value0, value1, value2, value3);
    }

    /**
     * k, l, m and n add a fourth int and a trailing Object to that shape, still forwarded
     * positionally to o_2.
     */
    public static byte[] k(byte[] value, byte[] value0, int value1, int value2, int value3, int value4, Object value5) {
        return o_2.k(value, value0, value1, value2, value3, value4, value5);
    }

    public static List k0(Object[] value) {
        return p_2.k0(value);
    }

    public static float[] l(float[] value, float[] value0, int value1, int value2, int value3, int value4, Object value5) {
        return o_2.l(value, value0, value1, value2, value3, value4, value5);
    }

    public static List l0(int[] value) {
        return p_2.l0(value);
    }

    public static int[] m(int[] value, int[] value0, int value1, int value2, int value3, int value4, Object value5) {
        return o_2.m(value, value0, value1, value2, value3, value4, value5);
    }

    public static List m0(Object[] value) {
        return p_2.m0(value);
    }

    public static Object[] n(Object[] value, Object[] value0, int value1, int value2, int value3, int value4, Object value5) {
        return o_2.n(value, value0, value1, value2, value3, value4, value5);
    }

    public static byte[] o(byte[] value, int value0, int value1) {
        return o_2.o(value, value0, value1);
    }

    public static Iterable o0(Object[] aObjArr) {
        return p_2.o0(aObjArr);
    }

    public static Object[] p(Object[] value, int value0, int value1) {
        return o_2.p(value, value0, value1);
    }

    public static List p0(Object[] value0, Object[] value1) {
        return p_2.p0(value0, value1);
    }

    /**
     * q, r, s and t return nothing; like B and D, their whole effect lies in o_2.
     */
    public static void q(int[] value, int value0, int value1, int value2) {
        o_2.q(value, value0, value1, value2);
    }

    public static void r(Object[] value, Object value0, int value1, int value2) {
        o_2.r(value, value0, value1, value2);
    }

    public static void s(int[] value, int value0, int value1, int value2, int value3, Object value4) {
        o_2.s(value, value0, value1, value2, value3, value4);
    }

    public static void t(Object[] value, Object value0, int value1, int value2, int value3, Object value4) {
        o_2.t(value, value0, value1, value2, value3, value4);
    }

    /**
     * u, v, w, x, y and z each take an array plus a second array or a single value of its type,
     * and return o_2's array result.
     */
    public static float[] u(float[] value, float[] value0) {
        return o_2.u(value, value0);
    }

    public static int[] v(int[] value, int value0) {
        return o_2.v(value, value0);
    }

    public static int[] w(int[] value, int[] value0) {
        return o_2.w(value, value0);
    }

    public static long[] x(long[] value, long[] value0) {
        return o_2.x(value, value0);
    }

    public static Object[] y(Object[] value, Object value0) {
        return o_2.y(value, value0);
    }

    public static Object[] z(Object[] value, Object[] value0) {
        return o_2.z(value, value0);
    }
}
