/*
 * Single-method interface through which a component injects an FcmService instance.
 */
package de.peltetro.lookup.service;

public interface FcmServiceInjector {
  void injectFcmService(FcmService fcmService);
}
