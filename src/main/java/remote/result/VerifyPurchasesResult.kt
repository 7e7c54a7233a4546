/*
 * Wraps VerificationResultDTO entries under the required key verifications.
 */
package remote.result

import dto.VerificationResultDTO
import kotlinx.serialization.Serializable

@Serializable
data class VerifyPurchasesResult (
  val verifications: List<VerificationResultDTO>
)
