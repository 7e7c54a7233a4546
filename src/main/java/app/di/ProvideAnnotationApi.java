/*
 * Builds the AnnotationApi from the AppGraph via ApiProvider.annotationApi. The result is returned
 * through Preconditions.checkNotNull.
 */
package app.di;

import api.auth.AnnotationApi;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideAnnotationApi implements LazyProvider {
  public static AnnotationApi provide(ApiProvider module, AppGraph appGraph) {
    return Preconditions.checkNotNull(module.annotationApi(appGraph));
  }
}
