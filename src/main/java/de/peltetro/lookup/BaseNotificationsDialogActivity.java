package de.peltetro.lookup;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

/**
 * Clase base de {@link NotificationsDialogActivity}: gestiona el componente de la actividad e inyecta
 * sus dependencias cuando el contexto de la actividad está disponible.
 */
public abstract class BaseNotificationsDialogActivity extends AppCompatActivity implements de.ComponentHolder {
  /**
   * A private lock, so outside code cannot block the manager's creation by holding this object.
   */
  private final Object componentLock = new Object();

  /**
   * Volatile, so the double-checked read below sees a fully built manager.
   */
  private volatile ActivityComponentManager componentManager;

  /**
   * Crea una instancia de esta actividad.
   * Registra el {@link #addInjectListener() listener} que inyecta la actividad cuando su contexto está disponible.
   */
  BaseNotificationsDialogActivity() {
    // The listener is registered in the constructor, before any context exists, so injection can
    // happen as soon as one is available.
    addInjectListener();
  }

  private void addInjectListener() {
    addOnContextAvailableListener(
        new OnContextAvailableListener() {
          @Override
          public void onContextAvailable(Context context) {
            // This may be called more than once; the injected flag makes every call after the
            // first do nothing.
            injectNotificationsDialogActivity();
          }
        });
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the default factory, so view models keep their default creation path when there is no
    // injected binding.
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  /**
   * Subclasses may override this; it is called at most once per instance.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  /**
   * Double-checked locking: only the first call takes the lock, and later calls read the volatile
   * field.
   */
  public final ActivityComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Guards against injecting twice; not synchronized, so injection is expected on one thread.
   */
  private boolean injected = false;

  /**
   * Sets the flag first, so a failing injection is not retried.
   */
  protected void injectNotificationsDialogActivity() {
    if (!injected) {
      injected = true;
      ((NotificationsDialogActivityInjector) generatedComponent()).injectNotificationsDialogActivity(((NotificationsDialogActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
    }
  }

}
