/*
 * Empty final class declaring no fields, methods or constructors.
 */
package de.peltetro.lookup.service;

public final class EmptyServiceI {}
