/*
 * A static provider that returns the Context held by an AndroidContextModule, routed through
 * Preconditions.checkNotNull.
 */
package di;

import android.content.Context;

import de.Preconditions;
import inject.LazyProvider;

public final class ContextFactory implements LazyProvider {
  public static Context provideContext(AndroidContextModule module) {
    return Preconditions.checkNotNull(module.getContext());
  }
}
