/*
 * Shows search results as a Compose list with a header, then an error text, an empty text or a
 * lazy list of rows. Each row's title label is computed per result on Dispatchers.Default by
 * buildItemTexts and held in remembered state keyed on the result. The row reads that label by
 * index and passes it to getItemText, which turns the fragment's marker characters into bold spans
 * and adds a page and hit line. Rows whose versionId equals documentId also get a DistanceIcon
 * when a highlighted page is given. Until the background labels arrive, rows are built with an
 * empty label.
 */
package search.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit

import app.annotation.DocumentVersionData
import app.annotation.DocumentVersionExtended
import app.annotation.SearchResultItem

import app.settings.SearchScope

import de.peltetro.lookup.ui.util.spaces
import de.peltetro.lookup.ui.util.fontDimensionResource

import de.silkcodeapps.kohlhammer.feuerwehr.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import reader.util.findPositionInList
import reader.util.findPositionInGroup

import result2.Result

import account.widget2.HorizontalDivider

import kotlin.math.abs

/**
 * When result is neither Success nor Error, only the header row and divider are drawn. The count
 * text in the header appears only for a non-empty Success.
 */
@Composable
@Suppress("LongMethod")
fun SearchResultsList(
    modifier: Modifier = Modifier,
    result: Result<List<SearchResultItem>>,
    scope: SearchScope?,
    versionDataMap: Map<Long, DocumentVersionData>,
    versionsMap: Map<Long, DocumentVersionExtended>,
    documentId: Long?,
    highlightedVersion: Int?,
    onClick: (item: SearchResultItem) -> Unit
) {
    Column(modifier) {
        Row(
            modifier = Modifier.padding(horizontal = spaces(3)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.search_results_title),
                fontSize = fontDimensionResource(R.dimen.text_label_normal)
            )
            Spacer(Modifier.width(spaces(3)))
            if (result is Result.Success && result.value.isNotEmpty()) {
                val resultCount: Int = result.value.size
                // Occurrences adds up the per-item hit counts, while resultCount counts rows. For
                // example, three items with 2, 5 and 1 hits give occurrences 8 and resultCount 3.
                val occurrences: Int = result.value.sumOf {
                    it.resultsCount
                }
                Text(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.search_results_info, occurrences, resultCount),
                    fontSize = fontDimensionResource(R.dimen.text_label_normal),
                    textAlign = TextAlign.End
                )
            }
        }
        Spacer(Modifier.height(spaces(1.5f)))
        HorizontalDivider()
        // The message line height is five thirds of the text size, so 12sp text gets 20sp lines.
        val textSize: TextUnit = fontDimensionResource(R.dimen.text_label_small)
        if (result is Result.Error) {
            Text(
                modifier = Modifier
                    .padding(top = spaces(12))
                    .align(Alignment.CenterHorizontally),
                text = stringResource(R.string.search_results_error),
                fontSize = textSize,
                textAlign = TextAlign.Center,
                lineHeight = textSize * 5 / 3
            )
        }
        if (result is Result.Success) {
            if (result.value.isEmpty()) {
                Text(
                    modifier = Modifier
                        .padding(top = spaces(12))
                        .align(Alignment.CenterHorizontally),
                    text = stringResource(R.string.search_results_empty), fontSize = textSize,
                    textAlign = TextAlign.Center,
                    lineHeight = textSize * 5 / 3
                )
            } else {
                // Keying on result resets the labels to an empty list for every new result, so
                // labels from an earlier, differently sized list are never indexed with the new
                // rows.
                val itemTexts: MutableState<List<String>> = remember(result) { mutableStateOf(emptyList()) }
                // The effect restarts for each new result, which cancels a label computation still
                // running for the previous one.
                LaunchedEffect(result) {
                    withContext(Dispatchers.Default) {
                        // buildItemTexts scans the whole list once for each item, so its cost
                        // grows with the square of the list size; it runs off the main thread.
                        itemTexts.value = buildItemTexts(result.value)
                    }
                }
                LazyColumn {
                    items(
                        result.value.size,
                        key = { index -> "${result.value[index].versionId}-${result.value[index].pageNumber}" }) {
                        val item = result.value[it]
                        val text: AnnotatedString = getItemText(
                            item,
                            scope,
                            if (itemTexts.value.isEmpty()) "" else itemTexts.value[it],
                            versionsMap[item.versionId],
                            versionDataMap[item.versionId],
                        )
                        // Even rows get a 10% onBackground tint and odd rows the plain background,
                        // which gives alternating stripes.
                        val backgroundColor =
                            if (it % 2 == 0) MaterialTheme.colors.onBackground.copy(alpha = 0.1f) else MaterialTheme.colors.background
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(backgroundColor)
                                .clickable { onClick(item) }
                                .padding(horizontal = spaces(3), vertical = spaces(2.5f)),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = text,
                                Modifier.weight(1f),
                                fontSize = fontDimensionResource(R.dimen.text_label_small)
                            )
                            // The distance marker is drawn only when documentId equals the item's
                            // versionId and a highlighted page is set.
                            if (documentId == item.versionId && highlightedVersion != null) {
                                DistanceIcon(
                                    modifier = Modifier
                                        .padding(start = spaces(2))
                                        .size(dimensionResource(R.dimen.common_icon_size_small)),
                                    item = item,
                                    versionExtended = versionsMap[item.versionId],
                                    versionData = versionDataMap[item.versionId],
                                    highlightedPage = highlightedVersion
                                )
                            }
                        }
                        HorizontalDivider()
                    }
                }
            }
        }
    }
}

@Composable
@Suppress("LongMethod")
private fun getItemText(
    item: SearchResultItem,
    scope: SearchScope?,
    itemTexts: String,
    versionExtended: DocumentVersionExtended?,
    versionData: DocumentVersionData?,
): AnnotatedString {
    // Counts ► as opening and ◄ as closing. A ◄ that arrives with nothing open counts as a missing
    // start instead of driving the level negative.
    var missingStartMark = 0
    var currentMarkLevel = 0
    for (c in item.bestFragment) {
        if (c == '\u25BA') {
            currentMarkLevel++
        }
        if (c == '\u25C4') {
            if (currentMarkLevel == 0) missingStartMark++
            else currentMarkLevel--
        }
    }
    // At most one marker is added at each end, however many are unbalanced. Example: "foo◄ bar
    // ►baz" gives missing 1 and level 1. That becomes "►foo◄ bar ►baz◄", which splits into "",
    // "foo", " bar ", "baz", "".
    val correctedFragment: String = (if (missingStartMark > 0) "\u25BA" else "") +
            item.bestFragment +
            (if (currentMarkLevel > 0) "\u25C4" else "")
    val words: List<String> = correctedFragment.split('\u25BA', '\u25C4')

    return buildAnnotatedString {
        // Odd-indexed pieces lie between an opening and a closing marker, so they are drawn in
        // Black weight. In the example above, that is "foo" and "baz".
        words.forEachIndexed { index, s ->
            if (index % 2 == 0) {
                append(s)
            } else {
                withStyle(
                    style = SpanStyle(
                        fontWeight = FontWeight.Black
                    )
                ) {
                    append(s)
                }
            }
        }
        append('\n')
        // The bracketed label is added only in LIBRARY or FAVORITES scope; other scopes leave it
        // out.
        if (scope == SearchScope.LIBRARY || scope == SearchScope.FAVORITES) {
            append("[$itemTexts] ")
        }

        if (versionExtended != null && versionData != null) {
            // The page number is passed zero-based. A non-negative position uses the normal
            // pattern with the page first, and a negative one uses the trial pattern, whose
            // arguments are count first, then page.
            when (versionExtended.findPositionInGroup(item.pageNumber - 1, versionData.pagesInfo) >= 0) {
                true -> {
                    append(
                        stringResource(
                            R.string.search_result_hits_pattern,
                            item.pageNumber,
                            item.resultsCount
                        )
                    )
                }

                false -> {
                    append(
                        stringResource(
                            R.string.search_result_hits_pattern_trial,
                            item.resultsCount,
                            item.pageNumber
                        )
                    )
                }
            }
        } else {
            // Without version data, the normal pattern is used.
            append(
                stringResource(
                    R.string.search_result_hits_pattern,
                    item.pageNumber,
                    item.resultsCount
                )
            )
        }

        // Matched words are appended comma-separated, and only when the list is non-null and
        // non-empty.
        item.words?.takeIf { it.isNotEmpty() }?.let {
            append(": " + it.joinToString(", "))
        }
    }
}

/**
 * An item counts as having multiple versions when another item has the same documentId but a
 * different versionId. The title comes from versionShortTitle, else versionTitle, else is empty.
 * The edition name is added only for multi-version items or items with no title. Example: versions
 * 1 and 2 of document 7, both titled "A" with edition "2nd", each give "A, 2nd". A single-version
 * "A" gives "A", and an untitled item gives the edition name alone, or "" if there is none.
 */
private fun buildItemTexts(list: List<SearchResultItem>): List<String> {
    val itemTexts: List<String> = list.map {
        val multipleVersions: Boolean = list.any { all -> all.documentId == it.documentId && all.versionId != it.versionId }
        val shortTitle: String
        val mainVersionTitle: Boolean = when {
            it.versionShortTitle != null -> {
                shortTitle = it.versionShortTitle ?: ""
                multipleVersions
            }
            it.versionTitle != null -> {
                shortTitle = it.versionTitle ?: ""
                multipleVersions
            }
            else -> {
                shortTitle = ""
                true
            }
        }
        if (mainVersionTitle && it.shortEditionName != null) {
            if (shortTitle.isEmpty()) {
                it.shortEditionName ?: ""
            } else {
                "$shortTitle, ${it.shortEditionName}"
            }
        } else {
            shortTitle
        }
    }
    return itemTexts
}

@Composable
@Suppress("StringLiteralDuplication")
private fun DistanceIcon(
    modifier: Modifier = Modifier,
    item: SearchResultItem,
    versionExtended: DocumentVersionExtended?,
    versionData: DocumentVersionData?,
    highlightedPage: Int
) {
    // Without version info, nothing is drawn. Otherwise the position gets 1 added so it can be
    // compared with item.pageNumber. For example, position 4 becomes 5, and an item on page 6 has
    // distance 1.
    when {
        versionExtended == null || versionData == null -> null
        else -> versionExtended.findPositionInList(highlightedPage, versionData.pagesInfo) + 1
    }?.let {
        val distance: Int = abs(item.pageNumber - it)
        // Exact matches show the target icon and distances 1 and 2 show fading dots. Anything
        // farther shows nothing.
        when (distance) {
            0 -> IconExact(modifier)
            1 -> IconDistance1(modifier)
            2 -> IconDistance2(modifier)
            else -> null
        }
    }
}

@Composable
private fun IconDistance1(modifier: Modifier = Modifier) {
    // Filled circle at 70% opacity of onBackground, used for distance 1.
    Box(
        modifier = modifier
            .clip(CircleShape)
            .background(MaterialTheme.colors.onBackground.copy(alpha = 0.7f))
    )
}

@Composable
private fun IconDistance2(modifier: Modifier = Modifier) {
    // Filled circle at 40% opacity, lighter than the distance-1 dot, used for distance 2.
    Box(
        modifier = modifier
            .clip(CircleShape)
            .background(MaterialTheme.colors.onBackground.copy(alpha = 0.4f))
    )
}

@Composable
private fun IconExact(modifier: Modifier = Modifier) {
    // The null contentDescription means accessibility services skip this icon.
    Icon(
        painter = painterResource(R.drawable.ic_target),
        contentDescription = null,
        modifier = modifier,
        tint = MaterialTheme.colors.onBackground
    )
}
