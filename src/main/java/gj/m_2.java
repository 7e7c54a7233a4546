package gj;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static facade in which every method forwards its arguments unchanged to one of y_2, v_2, w_2,
 * n_2, o_2, t_2 or u_2 and returns that result directly, with no checks or logic of its own.
 * Several methods share an identical signature and target class, so a call site can switch between
 * them without a compile error; the pairs noted below need care when editing.
 */
public final class m_2 extends y_2 {
    /**
     * Forwards to v_2.A with the text and count.
     */
    public static String A(CharSequence text, int count) {
        return v_2.A(text, count);
    }

    /**
     * A0 and z0 take the same arguments except for the String array versus char array, and both go
     * to w_2.
     */
    public static List A0(CharSequence text, String[] strings, boolean flag, int count, int mask, Object marker) {
        return w_2.A0(text, strings, flag, count, mask, marker);
    }

    /**
     * D and E both go to v_2; D takes two chars where E takes two strings.
     */
    public static String D(String text, char ch, char otherCh, boolean flag, int mask, Object marker) {
        return v_2.D(text, ch, otherCh, flag, mask, marker);
    }

    public static String E(String text, String second, String third, boolean flag, int mask, Object marker) {
        return v_2.E(text, second, third, flag, mask, marker);
    }

    public static boolean F0(CharSequence text, char ch, boolean flag, int mask, Object marker) {
        return w_2.F0(text, ch, flag, mask, marker);
    }

    /**
     * The compiled Pattern is passed through as given, so compiling it is left to the caller.
     */
    public static List G(CharSequence text, Pattern pattern, int count, int mask, Object marker) {
        return v_2.G(text, pattern, count, mask, marker);
    }

    /**
     * H and J take the same leading arguments and both go to v_2; J adds the mask and marker
     * values.
     */
    public static boolean H(String text, String other, int index, boolean flag) {
        return v_2.H(text, other, index, flag);
    }

    public static boolean I(String text, String other, boolean flag) {
        return v_2.I(text, other, flag);
    }

    /**
     * The dj.i_2 value is passed with the text straight to w_2.I0.
     */
    public static String I0(String text, dj.i_2 span) {
        return w_2.I0(text, span);
    }

    public static boolean J(String text, String other, int index, boolean flag, int mask, Object marker) {
        return v_2.J(text, other, index, flag, mask, marker);
    }

    public static boolean K(String text, String other, boolean flag, int mask, Object marker) {
        return v_2.K(text, other, flag, mask, marker);
    }

    /**
     * L0, O0, R0 and U0 all have the signature (String, char, String, int, Object) and all go to
     * w_2, so swapping one name for another still compiles.
     */
    public static String L0(String text, char ch, String other, int mask, Object marker) {
        return w_2.L0(text, ch, other, mask, marker);
    }

    /**
     * M0 and S0 share the signature (String, String, String, int, Object), both forwarding to w_2.
     */
    public static String M0(String text, String second, String third, int mask, Object marker) {
        return w_2.M0(text, second, third, mask, marker);
    }

    public static boolean N(CharSequence text, CharSequence other, boolean flag) {
        return w_2.N(text, other, flag);
    }

    public static String N0(String text, char ch, String other) {
        return w_2.N0(text, ch, other);
    }

    /**
     * O, S and F0 share the signature (CharSequence, char, boolean, int, Object) and all forward
     * to w_2.
     */
    public static boolean O(CharSequence text, char ch, boolean flag, int mask, Object marker) {
        return w_2.O(text, ch, flag, mask, marker);
    }

    public static String O0(String text, char ch, String other, int mask, Object marker) {
        return w_2.O0(text, ch, other, mask, marker);
    }

    /**
     * P and T share the signature (CharSequence, CharSequence, boolean, int, Object), both to w_2.
     */
    public static boolean P(CharSequence text, CharSequence other, boolean flag, int mask, Object marker) {
        return w_2.P(text, other, flag, mask, marker);
    }

    public static String R0(String text, char ch, String other, int mask, Object marker) {
        return w_2.R0(text, ch, other, mask, marker);
    }

    public static boolean S(CharSequence text, char ch, boolean flag, int mask, Object marker) {
        return w_2.S(text, ch, flag, mask, marker);
    }

    public static String S0(String text, String second, String third, int mask, Object marker) {
        return w_2.S0(text, second, third, mask, marker);
    }

    public static boolean T(CharSequence text, CharSequence other, boolean flag, int mask, Object marker) {
        return w_2.T(text, other, flag, mask, marker);
    }

    public static String U0(String text, char ch, String other, int mask, Object marker) {
        return w_2.U0(text, ch, other, mask, marker);
    }

    /**
     * Returns the dj.i_2 value built by w_2.V from the text.
     */
    public static dj.i_2 V(CharSequence text) {
        return w_2.V(text);
    }

    public static CharSequence V0(CharSequence text) {
        return w_2.V0(text);
    }

    public static int W(CharSequence text) {
        return w_2.W(text);
    }

    /**
     * m_2 extends y_2, yet W0, X0, Y0, Z0 and a1 name y_2 explicitly as their target.
     */
    public static String W0(String text, int count) {
        return y_2.W0(text, count);
    }

    public static char X0(CharSequence text) {
        return y_2.X0(text);
    }

    public static char Y0(CharSequence text) {
        return y_2.Y0(text);
    }

    public static char Z0(CharSequence text) {
        return y_2.Z0(text);
    }

    /**
     * The IOException declared by n_2.a is passed on to the caller, not handled here.
     */
    public static void a(Appendable appendable, Object value, xi.l_2 transform) throws IOException {
        n_2.a(appendable, value, transform);
    }

    public static String a1(String text, int count) {
        return y_2.a1(text, count);
    }

    /**
     * b0 and g0 share the signature (CharSequence, char, int, boolean, int, Object); c0 and h0 are
     * the same pair with a String in place of the char.
     */
    public static int b0(CharSequence text, char ch, int index, boolean flag, int mask, Object marker) {
        return w_2.b0(text, ch, index, flag, mask, marker);
    }

    public static int c0(CharSequence text, String other, int index, boolean flag, int mask, Object marker) {
        return w_2.c0(text, other, index, flag, mask, marker);
    }

    public static String f(String text) {
        return o_2.f(text);
    }

    public static int g0(CharSequence text, char ch, int index, boolean flag, int mask, Object marker) {
        return w_2.g0(text, ch, index, flag, mask, marker);
    }

    public static String h(String text, String other, int mask, Object marker) {
        return o_2.h(text, other, mask, marker);
    }

    public static int h0(CharSequence text, String other, int index, boolean flag, int mask, Object marker) {
        return w_2.h0(text, other, index, flag, mask, marker);
    }

    /**
     * i, k and m each turn a String into a boxed Double, Integer or Long, delegating to t_2 or
     * u_2.
     */
    public static Double i(String text) {
        return t_2.i(text);
    }

    public static Integer k(String text) {
        return u_2.k(text);
    }

    public static Long m(String text) {
        return u_2.m(text);
    }

    public static String m0(String text, int length, char ch) {
        return w_2.m0(text, length, ch);
    }

    public static int o(String text, String other, boolean flag) {
        return v_2.o(text, other, flag);
    }

    /**
     * p and q both build a String from a char array in v_2; q adds start and end arguments.
     */
    public static String p(char[] chars) {
        return v_2.p(chars);
    }

    public static String q(char[] chars, int start, int end) {
        return v_2.q(chars, start, end);
    }

    /**
     * r goes from a byte array to a String and s goes the other way, both through v_2.
     */
    public static String r(byte[] bytes) {
        return v_2.r(bytes);
    }

    public static byte[] s(String text) {
        return v_2.s(text);
    }

    /**
     * s0 and t0 share the signature (String, CharSequence), both forwarding to w_2.
     */
    public static String s0(String text, CharSequence other) {
        return w_2.s0(text, other);
    }

    /**
     * t/u and v/w are two more v_2 pairs in which the second method adds mask and marker.
     */
    public static boolean t(String text, String other, boolean flag) {
        return v_2.t(text, other, flag);
    }

    public static String t0(String text, CharSequence other) {
        return w_2.t0(text, other);
    }

    public static boolean u(String text, String other, boolean flag, int mask, Object marker) {
        return v_2.u(text, other, flag, mask, marker);
    }

    /**
     * The replacement text and the start and end bounds are forwarded to w_2.u0 without checks.
     */
    public static CharSequence u0(CharSequence text, int start, int end, CharSequence other) {
        return w_2.u0(text, start, end, other);
    }

    public static boolean v(String text, String other, boolean flag) {
        return v_2.v(text, other, flag);
    }

    public static boolean w(String text, String other, boolean flag, int mask, Object marker) {
        return v_2.w(text, other, flag, mask, marker);
    }

    public static boolean x(CharSequence text) {
        return v_2.x(text);
    }

    /**
     * y and z take the same offsets, length and flag and both go to v_2; z adds mask and marker.
     */
    public static boolean y(String text, int offset, String other, int otherOffset, int length, boolean flag) {
        return v_2.y(text, offset, other, otherOffset, length, flag);
    }

    public static boolean z(String text, int offset, String other, int otherOffset, int length, boolean flag, int mask, Object marker) {
        return v_2.z(text, offset, other, otherOffset, length, flag, mask, marker);
    }

    public static List z0(CharSequence text, char[] chars, boolean flag, int count, int mask, Object marker) {
        return w_2.z0(text, chars, flag, count, mask, marker);
    }
}
