/*
 * Converts a model of type T into type V; the loaders here return null for models they do not
 * handle.
 */
package app.model.loader

import request.Options

interface ModelLoader<T, V> {
  fun load(model: T, options: Options): V?
}
