package de.peltetro.lookup;

/**
 * Clave del {@code NotificationsDialogViewModel}, tomada de su nombre de clase.
 */
public final class NotificationsDialogViewModelKey implements inject.LazyProvider {
  /**
   * The key is the class name, checked by the provision check so it is never null.
   */
  public static String get() {
    return de.Preconditions.checkNotNull(NotificationsDialogViewModelClassName.getClassName());
  }
}
