/*
 * Static map helpers that forward every call, arguments unchanged, to q0_2, r0_2 or t0_2 and
 * return the result; o0_2 keeps no state.
 */
package mi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class o0_2 extends t0_2 {
    public static Map b(Map map) {
        return q0_2.b(map);
    }

    public static Map c() {
        return q0_2.c();
    }

    public static int d(int intVal) {
        return q0_2.d(intVal);
    }

    public static Map e(li.p_2 pair) {
        return q0_2.e(pair);
    }

    public static Map g() {
        return r0_2.g();
    }

    public static Object h(Map map, Object obj) {
        return r0_2.h(map, obj);
    }

    /**
     * i, j and k all accept varargs of li.p_2, but only i declares a HashMap result.
     */
    public static HashMap i(li.p_2... pairArr) {
        return r0_2.i(pairArr);
    }

    public static Map j(li.p_2... pairArr) {
        return r0_2.j(pairArr);
    }

    public static Map k(li.p_2... pairArr) {
        return r0_2.k(pairArr);
    }

    public static Map o(Iterable iterable) {
        return r0_2.o(iterable);
    }

    public static Map q(Map map) {
        return r0_2.q(map);
    }

    public static Map s(Map map) {
        return r0_2.s(map);
    }

    /**
     * t and u name t0_2 explicitly because o0_2 extends it; unqualified calls would resolve to
     * these methods themselves and recurse.
     */
    public static fj.g_2 t(Map map) {
        return t0_2.t(map);
    }

    public static List u(Map map) {
        return t0_2.u(map);
    }
}
