/*
 * Single-method interface through which a component injects a DownloadService instance.
 */
package de.peltetro.lookup.service;

public interface DownloadServiceInjector {
  void injectDownloadService(DownloadService downloadService);
}
