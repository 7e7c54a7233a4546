/*
 * Single-method interface through which a component injects a LookUpApplication instance.
 */
package de.peltetro.lookup;

public interface LookUpApplicationInjector {
  void injectLookUpApplication(LookUpApplication lookUpApplication);
}
