package di;

import android.content.Context;

import checks.NullChecks;
import inject.BindingFactory;

public final class ContextFactory implements BindingFactory {
  public static Context provideContext(AndroidContextModule module) {
    // Fails fast if the module was built with a null context.
    return NullChecks.checkNotNull(module.getContext());
  }
}
