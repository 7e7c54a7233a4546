package di;

import android.app.Application;

import checks.NullChecks;
import inject.BindingFactory;

public final class ApplicationFactory implements BindingFactory {
  public static Application provideApplication(AndroidContextModule module) {
    // Fails fast if the module cannot supply an Application instead of injecting null.
    return NullChecks.checkNotNull(module.getApplication());
  }
}
