/*
 * Forwards two static calls unchanged, one to b_2 and one to c_2.
 */
package gj;

public final class a_2 extends c_2 {

    public static int a(int value) {
        return b_2.a(value);
    }

    public static String e(char ch) {
        return c_2.e(ch);
    }
}
