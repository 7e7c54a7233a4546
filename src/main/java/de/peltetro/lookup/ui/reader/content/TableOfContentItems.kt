/*
 * Loads the table of contents in a produceState coroutine. The version's data file is decoded to
 * JSON text and parsed as version data, and its nested entries are flattened in reading order.
 */
package de.peltetro.lookup.ui.reader.content

import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.platform.LocalContext
import annotations.converters.DecodeUtils
import annotations.converters.StoragePaths
import app.annotation.Document2
import app.annotation.DocumentVersionData
import app.annotation.DocumentVersionExtended
import app.annotation.TocElement
import json.JsonSerializer
import tocview.TableOfContentItem
import java.io.FileInputStream

/**
 * The table of contents of a downloaded version, read from its version data file and flattened
 * with each entry's depth; empty while it loads or when the version has none.
 */
@Composable
fun rememberTableOfContentItems(document: Document2, version: DocumentVersionExtended): List<TableOfContentItem> {
    val context = LocalContext.current
    // Restarts whenever the document or version id changes; callers see the initial empty list
    // until the read finishes.
    return produceState(emptyList<TableOfContentItem>(), document.id, version.id) {
        val dataFile = StoragePaths.getVersionDataFile(context, document.id, version.id)
        if (!dataFile.exists()) return@produceState
        var text: String? = null
        // The decoder hands its text to the callback. If it never does, text stays null and the
        // list stays empty.
        DecodeUtils.decodeStreamAsStringWithAction(FileInputStream(dataFile)) { text = it }
        val data = text?.let { JsonSerializer().json.decodeFromString<DocumentVersionData>(it) } ?: return@produceState
        value = data.tocElements.flatMap { it.flatten(0) }
    }.value
}

/**
 * Pre-order, so each entry comes before its children, which get depth plus one. For example, A
 * with child B with child C gives A at 0, B at 1 and C at 2.
 */
private fun TocElement.flatten(depth: Int): List<TableOfContentItem> =
    listOf(TableOfContentItem(caption, pageDst, depth)) + inners.flatMap { it.flatten(depth + 1) }
