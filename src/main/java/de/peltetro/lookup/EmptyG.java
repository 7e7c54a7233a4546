/*
 * Empty final class declaring no fields, methods or constructors.
 */
package de.peltetro.lookup;

public final class EmptyG {}
