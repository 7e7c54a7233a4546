/*
 * Lazily creates the service's ServiceComponentManager under double-checked locking and, in
 * onCreate, injects the FcmService's fields through that manager's component before
 * FirebaseMessagingService.onCreate runs. The injected flag limits injection to once.
 */
package de.peltetro.lookup.service;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

import de.ComponentHolder;

/**
 * Clase base de {@link FcmService}: gestiona el componente del servicio e inyecta
 * sus dependencias en {@code onCreate()}.
 */
public abstract class BaseFcmService extends FirebaseMessagingService implements ComponentHolder {
  private final Object componentLock = new Object();

  /**
   * Volatile, so a thread that reads a non-null value sees a fully built manager without taking
   * the lock.
   */
  private volatile ServiceComponentManager componentManager;

  BaseFcmService() {}

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    // Injecting before super.onCreate means fields are set before the messaging service starts up.
    injectIfNeeded();
    super.onCreate();
  }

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
      ((FcmServiceInjector) generatedComponent()).injectFcmService(((FcmService) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
    }
  }
}
