package de.peltetro.lookup;

/**
  * Contiene el nombre de clase de {@code MainViewModel}.
  */
public final class MainViewModelClassName {
  /**
    * Devuelve el nombre completo de la clase {@code MainViewModel}.
    */
  public static String getClassName() { return "de.peltetro.lookup.MainViewModel"; }
}
