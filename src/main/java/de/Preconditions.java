package de;

/**
 * Static guards that throw at once, so a bad value fails where it is passed instead of later where
 * it is used.
 */
public final class Preconditions {
  /**
   * Comprueba si una referencia es null.
   * @param  <T>        El tipo de referencia
   * @param  reference  La referencia
   *
   * @return  la referencia dada
   *
   * @throws NullPointerException  if the given reference is null
   */
  public static <T> T checkNotNull(T reference) {
    // Only null is rejected; empty strings and other values pass through unchanged.
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }

  /**
   * Comprueba si un estado de expresión es verdadero.
   * @param  expression        Una Boolean expresión
   * @param  errorMessageTemplate  El messageTemplate para la excepción
   * @param  errorMessageArgs    Los argumentos para llenar el messageTemplate
   *
   * @throws IllegalStateException if {@code expression} is false
   */
  public static void checkState(
      boolean expression, String errorMessageTemplate, Object... errorMessageArgs) {
    // The message is formatted only on failure, so a passing check pays no formatting cost.
    if (!expression) {
      throw new IllegalStateException(String.format(errorMessageTemplate, errorMessageArgs));
    }
  }
}
