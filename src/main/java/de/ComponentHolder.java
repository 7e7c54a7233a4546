package de;

/**
 * Da acceso al componente generado de una clase.
 * @param  <T>  El tipo del componente
 */
public interface ComponentHolder<T> extends dagger.hilt.internal.GeneratedComponentManager<T> {
  /** Devuelve el componente generado. */
  T generatedComponent();
}
