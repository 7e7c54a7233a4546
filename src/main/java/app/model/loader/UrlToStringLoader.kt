/*
 * Converts a UrlModel to a string through its toString, so the result follows UrlModel's own
 * rendering.
 */
package app.model.loader

import net.UrlModel
import request.Options

class UrlToStringLoader : ModelLoader<UrlModel, String> {
  override fun load(model: UrlModel, options: Options): String {
    return model.toString()
  }
}
