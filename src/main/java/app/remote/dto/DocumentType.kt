/*
 * Document kinds for serialization; CATALOG and PROSPECT are encoded as KATALOG and PROSPEKT.
 */
package app.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class DocumentType {
    LBW, NEWSPAPER, JOURNAL, BOOK,
    @SerialName("KATALOG") CATALOG,
    @SerialName("PROSPEKT") PROSPECT,
    MANUAL
}
