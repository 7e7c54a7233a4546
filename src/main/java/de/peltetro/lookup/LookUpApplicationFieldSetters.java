/*
 * Static setters that write four dependencies straight into LookUpApplication fields, one setter
 * per field, with no checks on either argument.
 */
package de.peltetro.lookup;

import reader.auth.ReaderAuthManager;

import app.annotations.domain.DocumentsRepository;

import kotlinx.coroutines.CoroutineScope;

import app.sync.PreferencesObserver;

/** A class with static methods to set a field in {@link de.peltetro.lookup.LookUpApplication}. */
public final class LookUpApplicationFieldSetters {
  public static void setAppRepository(
      de.peltetro.lookup.LookUpApplication lookupApplication, DocumentsRepository appRepository) {
    // The value is stored as given; a null application throws NullPointerException on the
    // assignment.
    lookupApplication.appRepository = appRepository;
  }

  public static void setAppNotifier(
      de.peltetro.lookup.LookUpApplication lookupApplication, PreferencesObserver appNotifier) {
    lookupApplication.appNotifier = appNotifier;
  }

  /**
   * The field named appSettings takes a ReaderAuthManager, so the two types must stay matched.
   */
  public static void setAppSettings(
      de.peltetro.lookup.LookUpApplication lookupApplication, ReaderAuthManager appSettings) {
    lookupApplication.appSettings = appSettings;
  }

  /**
   * appCache is typed CoroutineScope here and must match the field's declared type.
   */
  public static void setAppCache(
      de.peltetro.lookup.LookUpApplication lookupApplication, CoroutineScope appCache) {
    lookupApplication.appCache = appCache;
  }
}
