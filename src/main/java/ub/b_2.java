/*
 * Rebuilds a registrar's component list in its original order. Components whose i() is null are
 * kept as they are, and each other one is replaced by the result of its t() given a callback that
 * calls c.
 */
package ub;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import ma.e_2;
import ma.j_2;

public class b_2 implements j_2 {


    /**
     * c_2.a() runs in a finally block, so it follows every c_2.b(name) even when the component's
     * h().a(container) call throws.
     */
    private static Object c(String name, ma.c_2<?> component, e_2 container) {
        try {
            c_2.b(name);
            return component.h().a(container);
        } finally {
            c_2.a();
        }
    }

    // Wraps the factory of each named component so that its creation is traced.
    @Override
    public List<ma.c_2<?>> a(ComponentRegistrar registrar) {
        List<ma.c_2<?>> result = new ArrayList();
        for (ma.c_2 component : registrar.getComponents()) {
            String componentName = component.i();
            if (componentName != null) {
                // The lambda needs an effectively final copy, since component is reassigned on the
                // next line.
                ma.c_2 original = component;
                component = component.t(container -> c(componentName, original, container));
            }
            result.add(component);
        }
        return result;
    }
}
