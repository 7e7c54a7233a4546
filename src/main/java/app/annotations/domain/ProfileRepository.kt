/*
 * Two lookups by numeric id, each returning a Result.
 */
package app.annotations.domain

import app.annotation.PrintShopPrice
import result2.Result

interface ProfileRepository {
    suspend fun getProfile(uid: Long): Result<PrintShopPrice>
    suspend fun getAvatarUrl(id: Long): Result<String>
}
