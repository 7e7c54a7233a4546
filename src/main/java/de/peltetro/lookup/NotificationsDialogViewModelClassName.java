package de.peltetro.lookup;

/**
  * Contiene el nombre de clase de {@code NotificationsDialogViewModel}.
  */
public final class NotificationsDialogViewModelClassName {
  /**
    * Devuelve el nombre completo de la clase {@code NotificationsDialogViewModel}.
    */
  public static String getClassName() {
    // This must match the class's full name exactly, or the key built from it will not match.
    return "de.peltetro.lookup.NotificationsDialogViewModel";
  }
}
