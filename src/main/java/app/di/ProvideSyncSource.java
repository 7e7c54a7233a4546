/*
 * Supplies the JsonSerializer from GraphProvider.jsonSerializer, which needs no inputs. Both
 * AppGraph providers take it.
 */
package app.di;

import de.Preconditions;
import inject.LazyProvider;
import json.JsonSerializer;

public final class ProvideSyncSource implements LazyProvider {
  public static JsonSerializer provide(GraphProvider module) {
    return Preconditions.checkNotNull(module.jsonSerializer());
  }
}
