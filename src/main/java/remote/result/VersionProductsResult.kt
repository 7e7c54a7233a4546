/*
 * Serializable wrapper carrying a list of shop products.
 */
package remote.result

import app.remote.dto.ShopProductDTO
import kotlinx.serialization.Serializable

@Serializable
data class VersionProductsResult(
  val products: List<ShopProductDTO>
) {
  /**
   * Empty, so extension members can attach here.
   */
  companion object
}
