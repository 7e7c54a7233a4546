/*
 * Wraps a byte array in a ByteBuffer without copying, so later writes to the array show through
 * the buffer.
 */
package app.model.loader

import java.nio.ByteBuffer
import request.Options

class ByteArrayLoader : ModelLoader<ByteArray, ByteBuffer> {
  override fun load(
      model: ByteArray,
      options: Options
  ): ByteBuffer {
    return ByteBuffer.wrap(model)
  }
}
