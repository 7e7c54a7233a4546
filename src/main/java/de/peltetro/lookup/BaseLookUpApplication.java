/*
 * Builds the application's Dagger component through an ApplicationComponentManager and injects
 * this application's fields in onCreate. generatedComponent and injectIfNeeded both go through
 * that one manager, and the injected flag keeps injection to a single call.
 */
package de.peltetro.lookup;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

import de.ComponentHolder;

import di.AndroidContextModule;

/**
 * Clase base de {@link LookUpApplication}: crea el componente de la aplicación e inyecta
 * sus dependencias en {@code onCreate()}.
 */
public abstract class BaseLookUpApplication extends Application implements ComponentHolder {
  /**
   * The supplier builds the component with an AndroidContextModule made from this application; the
   * manager calls it when the component is requested.
   */
  private final ApplicationComponentManager componentManager =
    new ApplicationComponentManager(new ComponentSupplier() {
      @Override
      public Object get() {
        return DaggerAppComponent.builder()
            .contextModule(new AndroidContextModule(BaseLookUpApplication.this))
            .build();
      }
    });

  public final ApplicationComponentManager getComponentManager() {
    return componentManager;
  }

  private boolean injected = false;

  protected void injectIfNeeded() {
    if (!injected) {
      // The flag is set before injecting, so any later call returns without injecting again.
      injected = true;
      ((LookUpApplicationInjector) generatedComponent()).injectLookUpApplication(((LookUpApplication) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    // Injection runs before super.onCreate, so fields are already set when the base startup code
    // runs.
    injectIfNeeded();
    super.onCreate();
  }
}
