/*
 * Holds one static method, startService, whose empty body does nothing.
 */
package de.peltetro.lookup.service;

public final class ServiceStarter {
    public static void startService() {}
}
