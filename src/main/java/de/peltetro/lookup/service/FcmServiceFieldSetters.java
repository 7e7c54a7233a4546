package de.peltetro.lookup.service;

import app.annotations.domain.TranslationRepository;

import kotlinx.coroutines.CoroutineScope;

/** A class with static methods to set a field in {@link de.peltetro.lookup.service.FcmService}. */
public final class FcmServiceFieldSetters {
  /**
   * These setters assign fields directly and do not check for null.
   */
  public static void setFcmRepository(
      de.peltetro.lookup.service.FcmService fcmService, TranslationRepository fcmRepository) {
    fcmService.fcmRepository = fcmRepository;
  }

  /**
   * The settings field is typed CoroutineScope; it must match that field's type in the service.
   */
  public static void setFcmSettings(
      de.peltetro.lookup.service.FcmService fcmService, CoroutineScope fcmSettings) {
    fcmService.fcmSettings = fcmSettings;
  }
}
