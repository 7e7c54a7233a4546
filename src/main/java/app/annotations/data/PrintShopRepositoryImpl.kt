/*
 * Adapts the print shop API to the profile repository interface by mapping the success value of
 * each API result into what the domain expects.
 */
package app.annotations.data

import api.auth.PrintShopApi
import app.annotations.domain.ProfileRepository
import app.annotation.PrintShopPrice
import result2.Result
import result2.map

class PrintShopRepositoryImpl(
    private val printShopService: PrintShopApi
) : ProfileRepository {
    override suspend fun getAvatarUrl(id: Long): Result<String> {
        return printShopService.getLandingPage(id).map { it.url }
    }

    override suspend fun getProfile(id: Long): Result<PrintShopPrice> {
        return printShopService.getPrice(id).map {
            // Copies price, currency and taxes from the API response into the domain price model.
            PrintShopPrice(
                price = it.price,
                currency = it.currency,
                taxes = it.taxes
            )
        }
    }
}
