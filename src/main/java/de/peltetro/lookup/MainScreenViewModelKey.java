package de.peltetro.lookup;

/**
 * Clave del {@code MainScreenViewModel}, tomada de su nombre de clase.
 */
public final class MainScreenViewModelKey implements inject.LazyProvider {
  /**
   * Returns the class name through the provision check, so a null name fails here.
   */
  public static String get() {
    return de.Preconditions.checkNotNull(MainScreenViewModelClassName.getClassName());
  }
}
