/*
 * Lazily creates the service's ServiceComponentManager under double-checked locking and, in
 * onCreate, injects the DownloadService's fields through that manager's component before
 * Service.onCreate runs. The injected flag limits injection to once.
 */
package de.peltetro.lookup.service;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

import de.ComponentHolder;

/**
 * Clase base de {@link DownloadService}: gestiona el componente del servicio e inyecta
 * sus dependencias en {@code onCreate()}.
 */
public abstract class BaseDownloadService extends Service implements ComponentHolder {
  private final Object componentLock = new Object();

  /**
   * Volatile, so a thread that reads a non-null value sees a fully built manager without taking
   * the lock.
   */
  private volatile ServiceComponentManager componentManager;

  BaseDownloadService() {}

  public final ServiceComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          // The second null check inside the lock stops two threads from each creating a manager.
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  private boolean injected = false;

  protected void injectIfNeeded() {
    if (!injected) {
      // Setting the flag first makes any repeated call return without injecting again.
      injected = true;
      ((DownloadServiceInjector) generatedComponent()).injectDownloadService(((DownloadService) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    // Injecting before super.onCreate means fields are set before the base service starts up.
    injectIfNeeded();
    super.onCreate();
  }
}
