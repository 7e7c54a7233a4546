package de.peltetro.lookup.service;

import app.annotations.domain.DownloadRepository;

/** A class with static methods to set a field in {@link de.peltetro.lookup.service.DownloadService}. */
public final class DownloadServiceFieldSetters {
  /**
   * Assigns the field directly and does not check for null.
   */
  public static void setDownloadRepository(
      de.peltetro.lookup.service.DownloadService downloadService, DownloadRepository downloadRepository) {
    downloadService.downloadRepository = downloadRepository;
  }
}
