/*
 * Hands callers the constant class name from PublicationDetailsViewModelClass, wrapped in a
 * Preconditions.checkNotNull call.
 */
package details;

import de.Preconditions;
import inject.LazyProvider;

public final class ViewModelClassNameProvider implements LazyProvider {
  public static String provideClassName() {
    return Preconditions.checkNotNull(PublicationDetailsViewModelClass.getName());
  }
}
