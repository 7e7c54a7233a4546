package app.di;

import app.annotations.domain.SelectionStore;
import ee.StringResolver;
import coroutines.CoroutineScope;
import inject.LazyProvider;

public final class ProvideSelectionStore implements LazyProvider {
  /**
   * Returns the SelectionStore, whose only dependency is the coroutine scope.
   */
  public static SelectionStore provide(RepositoryFactory module, CoroutineScope coroutineScope) {
    return StringResolver.checkNotNull(module.selectionStore(coroutineScope));
  }
}
