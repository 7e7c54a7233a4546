package app.annotations.domain

import app.annotation.PrintShopPrice
import result2.Result

interface ProfileRepository {
    /**
     * A missing profile yields a successful null result.
     */
    suspend fun getProfile(uid: Long): Result<PrintShopPrice?>
    suspend fun getPhotoUrl(id: Long): Result<String>
}
