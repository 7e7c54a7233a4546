/*
 * Kept at run time so reflection can read it from entity accessors and derive each column's name
 * and flags.
 */
package com.cyvotra.mylbw.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the getter or setter of an entity property stored in a table column.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Field {
    String name();

    boolean primary() default false;

    boolean autoIncrement() default false;

    boolean notNull() default false;

    boolean index() default false;
}
