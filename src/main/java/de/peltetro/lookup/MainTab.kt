/*
 * Builds the navigation route strings for the app: each MainTab object pairs a top-level route
 * with an outline and a filled drawable, and LegalPage holds the last path segment of each legal
 * page. The companion keeps route patterns with {name} placeholders next to builder functions that
 * turn typed arguments into concrete routes. Most builders fill the placeholders with plain
 * toString() values and then pass the result through withQuery, which appends the non-null
 * parameters as a query string. Some routes depend on isTablet(), so the same destination can have
 * a different prefix on tablets and phones.
 */
package de.peltetro.lookup

import android.net.Uri
import androidx.annotation.DrawableRes
import app.annotations.data.TriState
import de.peltetro.lookup.ui.util.isTablet
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * route is the tab's navigation destination; iconOutline and iconFilled are drawable resource ids,
 * and MenuTab uses the same drawable for both.
 */
sealed class MainTab (
    val route: String,
    @DrawableRes
    val iconOutline: Int,
    @DrawableRes
    val iconFilled: Int
) {
    object MenuTab : MainTab("menu", R.drawable.ic_tabs_menu, R.drawable.ic_tabs_menu)
    object NewsTab : MainTab("news", R.drawable.ic_tabs_news_outline, R.drawable.ic_tabs_news_filled)
    object KeyTab : MainTab("activation_codes", R.drawable.ic_tabs_key_outline, R.drawable.ic_tabs_key_filled)
    object LibraryTab : MainTab("library", R.drawable.ic_tabs_library_outline, R.drawable.ic_tabs_library_filled)
    object AccountTab : MainTab("account", R.drawable.ic_tabs_account_outline, R.drawable.ic_tabs_account_filled)

    /**
     * Only the last path segment lives here; legalPage and legalPageWithTitle place it after a
     * root and the shared legal segment.
     */
    sealed class LegalPage(val path: String) {
        object TermsOfUsePage : LegalPage("termsOfUse")
        object PrivacyPage : LegalPage("privacy")
        object ImprintPage : LegalPage("imprint")
    }

    companion object {
        const val webLogin = "account/login/web"
        /**
         * A getter, so isTablet() is checked on every read; on tablets the route sits under
         * library.
         */
        val socialNetworkDeprecated: String
            get() = if (isTablet()) "library/socialNetworkDeprecated" else "socialNetworkDeprecated"
        val socialNetworkLogin: String
            get() = if (isTablet()) "library/socialNetworkDeprecated/login" else "socialNetworkDeprecated/login"
        const val libraryCategoryDetails = "library/details/categories/{id}"
        /**
         * Unlike the getters above, this value is computed once when the companion object is
         * initialised, while activationCode() checks isTablet() on every call.
         */
        val activationCodePattern: String =
            if (isTablet()) "activation_codes/{code}" else "activationCode/{code}"
        const val annotationFolder = "annotationFolders"
        const val legalPage = "legal"
        const val menuCategory = "menu/categories"
        const val mediaImage = "media/image"
        const val mediaVideo = "media/video"
        const val newsDetails = "news_details"
        const val pdfPage = "pdf"
        const val printShop = "printShop"
        /**
         * Base paths that the libraryDetails and libraryToc builders extend with ids.
         */
        const val libraryDetails = "library/details"
        const val libraryToc = "library/details/toc"
        const val purchase = "purchase"
        const val versionsList = "library/versionsList"

        // reader route
        const val reader = "reader"
        /**
         * Every reader pattern starts with reader/{librId}/{versionPunkt}; the builders fill these
         * by string replacement, so the placeholder names here and in each replace call must
         * match.
         */
        const val readerContent: String = "$reader/{librId}/{versionPunkt}/content"
        const val readerAnnotation: String = "$reader/{librId}/{versionPunkt}/content/annotation/{uuid}"
        const val readerMediaFile: String = "$reader/{librId}/{versionPunkt}/content/media/file/{elementId}"
        const val readerMediaFolderTeaser: String = "$reader/{librId}/{versionPunkt}/content/media/folderTeaser/{folderId}"
        const val readerPageShare: String = "$reader/{librId}/{versionPunkt}/pageShare"
        const val readerPosition: String = "$reader/{librId}/{versionPunkt}"
        const val readerSearch: String = "$reader/{librId}/{versionPunkt}/{currentPage}/search"

        /**
         * Gives account/login/web?url= followed by the url's text, e.g. webLogin("x") gives
         * account/login/web?url=x.
         */
        fun webLogin(url: String): String = withQuery(
            route = webLogin,
            params = mapOf("url" to url)
        )

        /**
         * Written directly rather than through withQuery, so the flag is always present, e.g.
         * versionsList(7, 3) gives library/versionsList/7/3?printShopOnly=false.
         */
        fun versionsList(librId: Long, versionPunkt: Long, printShopOnly: Boolean = false): String =
            "$versionsList/$librId/$versionPunkt?printShopOnly=$printShopOnly"

        /**
         * Fills the {id} placeholder, e.g. 12 gives library/details/categories/12.
         */
        fun libraryCategoryDetails(id: Long): String =
            "${libraryCategoryDetails.replace("{id}", id.toString())}"

        /**
         * With the default root, TermsOfUsePage gives menu/legal/termsOfUse.
         */
        fun legalPage(legal: LegalPage, root: String = "menu"): String =
            "${root}/${legalPage}/${legal.path}"

        /**
         * Same path as legalPage, but root is required and title is appended as a query parameter.
         */
        fun legalPageWithTitle(legal: LegalPage, root: String, title: String): String =
            "${root}/${legalPage}/${legal.path}?title=$title"

        fun menuCategory(id: Long): String =
            "${menuCategory}/$id"

        /**
         * Uses the same tablet and phone prefixes as activationCodePattern, e.g.
         * activation_codes/ABC on a tablet and activationCode/ABC otherwise.
         */
        fun activationCode(code: String): String =
            if (isTablet()) "activation_codes/$code" else "activationCode/$code"

        fun annotationFolder(folderUuid: String): String =
            "$annotationFolder/$folderUuid"

        /**
         * The version goes into the query, e.g. libraryDetails(7, 3) gives
         * library/details/7?version=3, while libraryToc puts both ids in the path as
         * library/details/toc/7/3.
         */
        fun libraryDetails(librId: Long, versionPunkt: Long): String =
            "$libraryDetails/${librId}?version=${versionPunkt}"

        fun libraryToc(librId: Long, versionPunkt: Long): String =
            "$libraryToc/${librId}/${versionPunkt}"

        fun mediaImage(url: String): String = withQuery(
            route = mediaImage,
            params = mapOf("url" to url)
        )

        fun newsDetails(id: Long): String =
            "${newsDetails}/$id"

        fun mediaVideo(url: String): String = withQuery(
            route = mediaVideo,
            params = mapOf("url" to url)
        )

        fun pdfPage(title: String, uri: Uri): String =
            "$pdfPage?title=$title,uri=$uri"

        fun printShop(id: Long) =
            "${printShop}/$id"

        fun purchase(id: Long) =
            "${purchase}/$id"

        // reader functions
        fun readerContent(
            librId: Long,
            versionPunkt: Long,
            currentPage: Int = 0,
            tabIndex: Int = 0,
            mediaExists: TriState = TriState.UNKNOWN,
            mediaLibraryNavigation: Boolean = false,
            mediaLibraryFileInternalId: String? = null,
        ): String = withQuery(
            route = readerContent
                .replace("{librId}", librId.toString())
                .replace("{versionPunkt}", versionPunkt.toString()),
            params = mapOf(
                "currentPage" to currentPage,
                "tabIndex" to tabIndex,
                "mediaExists" to mediaExists,
                "mediaLibraryNavigation" to mediaLibraryNavigation,
                "mediaLibraryFileInternalId" to mediaLibraryFileInternalId,
            )
        )

        /**
         * No query parameters, so withQuery returns the filled route unchanged, e.g.
         * reader/7/3/content/annotation/<uuid>.
         */
        fun readerAnnotation(librId: Long, versionPunkt: Long, annotationUuid: String): String = withQuery(
            route = readerAnnotation
                .replace("{librId}", librId.toString())
                .replace("{versionPunkt}", versionPunkt.toString())
                .replace("{uuid}", annotationUuid),
            params = emptyMap()
        )


        /**
         * readRights is a non-null Boolean and so is always appended, e.g.
         * reader/7/3/content/media/file/12?readRights=true.
         */
        fun readerMediaFile(
            librId: Long,
            versionPunkt: Long,
            elementId: Long,
            readRights: Boolean
        ): String = withQuery(
            route = readerMediaFile
                .replace("{librId}", librId.toString())
                .replace("{versionPunkt}", versionPunkt.toString())
                .replace("{elementId}", elementId.toString()),
            params = mapOf(
                "readRights" to readRights
            )
        )

        /**
         * The teaser flag is sent under the key "hasTeaser"; a reader of this route must
         * look up that key.
         */
        fun readerMediaFolderTeaser(
            librId: Long,
            versionPunkt: Long,
            folderId: Long,
            title: String,
            teaser: Boolean
        ): String = withQuery(
            route = readerMediaFolderTeaser
                .replace("{librId}", librId.toString())
                .replace("{versionPunkt}", versionPunkt.toString())
                .replace("{folderId}", folderId.toString()),
            params = mapOf(
                "title" to title,
                "hasTeaser" to teaser
            )
        )

        /**
         * libraryId fills the {librId} placeholder; currentPage is always appended, e.g.
         * reader/7/3/pageShare?currentPage=4.
         */
        fun readerPageShare(
            libraryId: Long,
            versionPunkt: Long,
            currentPage: Int
        ): String = withQuery(
            route = readerPageShare
                .replace("{librId}", libraryId.toString())
                .replace("{versionPunkt}", versionPunkt.toString()),
            params = mapOf("currentPage" to currentPage)
        )

        /**
         * Both optional arguments are dropped while null, so readerPosition(7, 3) gives just
         * reader/7/3, and readerPosition(7, 3, 4) gives reader/7/3?currentPage=4.
         */
        fun readerPosition(
            libraryId: Long,
            versionPunkt: Long,
            currentPage: Int? = null,
            searchResultsNavigation: Boolean? = null
        ): String = withQuery(
            route = readerPosition
                .replace("{librId}", libraryId.toString())
                .replace("{versionPunkt}", versionPunkt.toString()),
            params = mapOf(
                "currentPage" to currentPage,
                "searchResultsNavigation" to searchResultsNavigation
            )
        )

        /**
         * currentPage is a path segment here, not a query parameter as in readerContent.
         */
        fun readerSearch(
            libMa: Long,
            versionPunkt: Long,
            currentPage: Int,
            restore: Boolean = false,
            query: String? = null
        ): String = withQuery(
            route = readerSearch
                .replace("{librId}", libMa.toString())
                .replace("{versionPunkt}", versionPunkt.toString())
                .replace("{currentPage}", currentPage.toString()),
            params = mapOf(
                "restore" to restore,
                "query" to query
            )
        )

        /**
         * Returns an expanded route based on [route] where each value in [params] is converted
         * into a named `navArgument` form. Null values are **not** added.
         */
        private fun withQuery(route: String, params: Map<String, Any?>): String {
            // Nulls are removed first; takeIf turns an empty remainder into null, so orEmpty
            // yields an empty string instead of a lone "?". Otherwise the pairs keep the map's
            // insertion order and become ?k=v&k=v, e.g. mapOf("restore" to false, "query" to null)
            // gives ?restore=false.
            val filteredParams = params
                .filter { it.value != null }
                .takeIf { it.isNotEmpty() }
                ?.map { (key, value) ->
                    "$key=$value"
                }
                ?.joinToString(prefix = "?", separator = "&")
                .orEmpty()
            // The query part is appended as is, so route must not already contain a "?".
            return "$route$filteredParams"
        }
    }
}
