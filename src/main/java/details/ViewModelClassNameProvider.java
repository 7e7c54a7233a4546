package details;

import checks.NullChecks;
import inject.BindingFactory;

public final class ViewModelClassNameProvider implements BindingFactory {
  public static String provideClassName() {
    // Wraps the constant name so it can be injected as a binding. The null check follows the same
    // binding pattern.
    return NullChecks.checkNotNull(PublicationDetailsViewModelClass.getName());
  }
}
