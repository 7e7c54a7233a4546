/*
 * Shop product kinds; isRentable simply delegates to isRental.
 */
package app.annotation

enum class ProductKind {
    AR_SUBSCRIPTION,

    NR_SUBSCRIPTION,

    VERSION_RENT,

    VERSION_SALE,

    PACKET_SALE,

    DOCUMENT_RENT,

    DOCUMENT_SALE;

    fun isRentable() = isRental()

    /**
     * True only for NR_SUBSCRIPTION, VERSION_RENT and DOCUMENT_RENT.
     */
    fun isRental() = listOf(NR_SUBSCRIPTION, VERSION_RENT, DOCUMENT_RENT).contains(this)
}
