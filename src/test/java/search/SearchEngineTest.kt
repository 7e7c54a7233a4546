/*
 * Builds a small Lucene 4.0 index of five German pages for each test, then searches it through
 * SearchEngine. Pages one to four store a PATH page number, and the fifth stores a cfiIndex of
 * offset and content path pairs instead. Tests check which pages match and how fragments wrap
 * matches in the ► and ◄ markers. A query in angle brackets switches to character mode, which
 * matches inside words.
 */
package search

import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import org.apache.lucene.document.Document
import org.apache.lucene.document.Field
import org.apache.lucene.document.FieldType
import org.apache.lucene.document.StoredField
import org.apache.lucene.index.IndexWriter
import org.apache.lucene.index.IndexWriterConfig
import org.apache.lucene.store.SimpleFSDirectory
import org.apache.lucene.util.Version
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import result.GermanAnalyzer2

@RunWith(RobolectricTestRunner::class)
class SearchEngineTest {
    /**
     * List index i is stored as page i + 1.
     */
    private val pages = listOf(
        "Die Freiwillige Feuerwehr rückt bei jedem Brand sofort aus.",
        "Beim Einsatz der Feuerwehren wird der Brandschutz geprüft.",
        "Die Übung der Feuerwehr findet am Samstag statt.",
        "Der Rettungsdienst versorgt die Verletzten.",
        "Nach jeder Probe reinigt der Trupp alle Atemschutzgeräte gründlich und meldet Mängel."
    )
    private lateinit var engine: SearchEngine

    /** A version's index as the server ships it: TEXT with term vectors, PATH the page number. */
    @Before
    fun buildIndex() {
        // Each test gets a fresh temporary directory, so the tests share no index.
        val dir = Files.createTempDirectory("version-1").toFile()
        // The stop-word list is copied from the assets as the search repository does.
        val stopWords = File(dir, "german_stop.txt")
        RuntimeEnvironment.getApplication().assets.open("german_stop.txt").use { input ->
            FileOutputStream(stopWords).use { input.copyTo(it) }
        }
        val index = File(dir, "index")
        // The text is indexed, tokenized and stored, with term vectors holding positions and
        // offsets, as in a shipped index.
        val textType = FieldType().apply {
            setIndexed(true); setTokenized(true); setStored(true)
            setStoreTermVectors(true); setStoreTermVectorPositions(true); setStoreTermVectorOffsets(true)
        }
        // The index uses the same GermanAnalyzer2 and stop list that SearchEngine receives, so
        // indexed terms and query terms are reduced the same way.
        val config = IndexWriterConfig(Version.LUCENE_40, GermanAnalyzer2(stopWords.path))
        IndexWriter(SimpleFSDirectory(index), config).use { writer ->
            pages.forEachIndexed { i, text ->
                writer.addDocument(Document().apply {
                    add(Field("TEXT", text, textType))
                    // an EPUB page maps text offsets to content paths instead of a page number
                    if (i == 4) add(StoredField("cfiIndex", "[[0,\"/4/2/1\"],[35,\"/4/4/1\"]]"))
                    else add(StoredField("PATH", (i + 1).toString()))
                })
            }
        }
        // The engine reads the stop words from the copied file.
        engine = SearchEngine(IndexLocation(index.path).apply { stopWordFile = stopWords.path }, false, false)
    }

    /**
     * A set ignores the order and any repeats of the hits.
     */
    private fun pagesFound(query: String) = engine.search(query).map { it.path }.toSet()

    @Test
    fun smartQueryOperatorsFindTheRightPages() {
        // Feuerwehr matches pages 1 and 3, and page 2 through the analyzed Feuerwehren.
        // Rettungsdienst adds page 4, and NOT Übung removes page 3, which leaves {1, 2, 4}.
        assertEquals(setOf(1, 2, 4), pagesFound("(Feuerwehr OR Rettungsdienst) NOT Übung"))
        // Brand* matches Brand on page 1 and Brandschutz on page 2, but only page 2 also contains
        // Einsatz.
        assertEquals(setOf(2), pagesFound("Brand* AND Einsatz"))
        // fuzzy terms are analyzed first: "Übungen" becomes "ubung" (as typed it is three edits off)
        assertEquals(setOf(3), pagesFound("Übungen~"))
        // "der" is a stop word: the phrase still matches across it
        assertEquals(setOf(3), pagesFound("\"Übung der Feuerwehr\""))
    }

    @Test
    fun snippetsMarkTheirMatches() {
        // "Feuerwehr" inside the phrase hit is not marked a second time
        val hit = engine.search("\"Freiwillige Feuerwehr\" AND (Brand OR Feuerwehr)").single()
        assertEquals(1, hit.path)
        // The phrase counts as one match and Brand as the second.
        assertEquals(2, hit.matchCount)
        assertEquals("Die \u25baFreiwillige Feuerwehr\u25c4 rückt bei jedem \u25baBrand\u25c4 sofort aus.", hit.bestFragment)
    }

    @Test
    fun anEpubPageHitCarriesItsCfiRangeAndAFragmentShortOfTheEndGetsDots() {
        // The part's path /4/4/1 is split into the shared /4/4 and the local /1. The offsets
        // become 40 - 35 = 5 and 56 - 35 = 21.
        val hit = engine.search("Atemschutzgeräte").single()
        // "Atemschutzgeräte" spans offsets 40-56, in the part that starts at 35
        assertEquals(listOf("/4/4,/1:5,/1:21"), hit.cfis)
        // the window around the hit ends just before the final "."
        assertEquals(
            "...Probe reinigt der Trupp alle \u25baAtemschutzgeräte\u25c4 gründlich und meldet Mängel...",
            hit.bestFragment
        )
    }

    @Test
    fun characterModeFindsTextInsideWords() {
        // The query is mixed case and still matches the lower-case text inside Brandschutz on page
        // 2.
        val hits = engine.search("<andSCHUTZ>")
        assertEquals(listOf(2), hits.map { it.path })
        // Only the matched letters inside the word are wrapped in markers.
        assertTrue(hits[0].bestFragment, hits[0].bestFragment.contains("Br\u25baandschutz\u25c4 geprüft."))
    }

    @Test
    fun queryWithoutHitsGivesNoSnippets() {
        // Neither word mode nor character mode yields a snippet when nothing matches.
        assertEquals(emptyList<Snippet>(), engine.search("Hubschrauber"))
        assertEquals(emptyList<Snippet>(), engine.search("<Drehleiter>"))
    }
}
