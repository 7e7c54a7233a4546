/*
 * A static provider that asks an AndroidContextModule for its Application and returns it through
 * Preconditions.checkNotNull.
 */
package di;

import android.app.Application;

import de.Preconditions;
import inject.LazyProvider;

public final class ApplicationFactory implements LazyProvider {
  public static Application provideApplication(AndroidContextModule module) {
    return Preconditions.checkNotNull(module.getApplication());
  }
}
