package de.peltetro.lookup;

/**
  * Contiene el nombre de clase de {@code MainScreenViewModel}.
  */
public final class MainScreenViewModelClassName {
  /**
    * Devuelve el nombre completo de la clase {@code MainScreenViewModel}.
    */
  public static String getClassName() { return "de.peltetro.lookup.MainScreenViewModel"; }
}
