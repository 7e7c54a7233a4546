/*
 * Parses any string into a Uri as it stands, with no check that it is well formed.
 */
package app.model.loader

import android.net.Uri
import request.Options

class StringToUriLoader : ModelLoader<String, Uri> {
  override fun load(model: String, options: Options): Uri {
    return Uri.parse(model)
  }
}
