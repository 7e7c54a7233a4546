/*
 * Builds the SelectionStore via RepositoryFactory.selectionStore from only a CoroutineScope,
 * returning it through Preconditions.checkNotNull. No provider here takes it.
 */
package app.di;

import app.annotations.domain.SelectionStore;
import de.Preconditions;
import kotlinx.coroutines.CoroutineScope;
import inject.LazyProvider;

public final class ProvideSelectionStore implements LazyProvider {
  public static SelectionStore provide(RepositoryFactory module, CoroutineScope coroutineScope) {
    return Preconditions.checkNotNull(module.selectionStore(coroutineScope));
  }
}
