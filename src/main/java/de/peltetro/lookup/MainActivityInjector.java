package de.peltetro.lookup;

/**
 * Single-method interface through which a component injects a MainActivity instance.
 */
public interface MainActivityInjector {
  void injectMainActivity(MainActivity mainActivity);
}
