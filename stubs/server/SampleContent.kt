package stubs.server

import app.annotation.Box
import app.annotation.DocumentVersionData
import app.annotation.LinkInfo2
import app.annotation.PageInfo
import app.annotation.PageWord
import app.annotation.PageWords
import app.annotation.TocElement
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** A page of a sample version: its text and the one-page PDF and words written from it. */
class SamplePage(val id: Long, val number: Int, val lines: List<String>) {
    val pdf: ByteArray by lazy { PdfWriter.onePage(lines) }
    val words: PageWords by lazy { PageWords(PdfWriter.wordBoxes(lines)) }
    val text: String get() = lines.joinToString("\n")
}

class SampleVersion(
    val id: Long,
    val title: String,
    val titleShort: String,
    val edition: String,
    val pages: List<SamplePage>,
    val links: List<LinkInfo2> = emptyList(),
) {
    val data: DocumentVersionData
        get() = DocumentVersionData(
            pagesInfo = pages.map { PageInfo(Box(0f, 0f, PdfWriter.WIDTH, PdfWriter.HEIGHT), it.id, it.number.toString()) },
            linkInfoList = links,
            // Chapters point at their page's index, as links do
            tocElements = pages.map { TocElement(it.number - 1, it.lines.first(), emptyList(), true) },
            firstPage = 1,
            authorExists = false,
        )
}

class SampleDocument(
    val id: Long,
    val title: String,
    val description: String,
    val version: SampleVersion,
    val coverColor: Color,
    /** An earlier edition, offered besides [version]. */
    val older: SampleVersion? = null,
) {
    val cover: ByteArray by lazy { SampleContent.png(coverColor) }
    /** The versions offered, newest first. */
    val versions: List<SampleVersion> get() = listOfNotNull(version, older)
}

/**
 * The documents the stand-in server offers: written here from text, so the page PDFs, word
 * boxes, version data and search index are computed at start.
 */
object SampleContent {
    const val CATEGORY_ID = 1L
    const val CATEGORY_NAME = "Beispiele"
    /** Where the first page's links start, in page units from the top. */
    const val LINKS_TOP = 200f

    val documents: List<SampleDocument> = listOf(
        document(
            1, "Handbuch der Brandbekämpfung", "Ein kurzes Beispielhandbuch in drei Seiten.", Color(0xB0, 0x30, 0x30),
            listOf(
                listOf("Einleitung", "Dieses Handbuch beschreibt die Grundlagen", "der Brandbekämpfung im Einsatz."),
                listOf("Löschmittel", "Wasser kühlt den Brand und ist das", "häufigste Löschmittel der Feuerwehr."),
                listOf("Schaum", "Schaum erstickt brennende Flüssigkeiten", "und trennt sie vom Sauerstoff."),
            ),
            // The first page's links, one a row below its text: a page jump, a web page, the
            // version's audio 7, an image, a video and a media library file
            listOf(null, "https://www.feuerwehr.example/einsatz", "media://7", "https://www.feuerwehr.example/bilder/angriff.png",
                "https://www.feuerwehr.example/filme/angriff.mp4", "http://www.medialib.lp?file=merkblatt-loeschmittel")
                .mapIndexed { row, url -> LinkInfo2(0, 2, url, Box(72f, LINKS_TOP + row * 40f, 300f, 24f), 0f, 0f) },
        ),
        document(
            2, "Atemschutz kompakt", "Ein Beispielheft über Atemschutz in zwei Seiten.", Color(0x30, 0x50, 0xB0),
            listOf(
                listOf("Atemschutzgeräte", "Pressluftatmer versorgen den Träger", "unabhängig von der Umgebungsluft."),
                listOf("Überwachung", "Die Atemschutzüberwachung notiert", "Zeit und Druck jedes Trupps."),
            ),
            // the first edition's second page, which the second replaced
            older = mapOf(1 to listOf("Überwachung", "Die Atemschutzüberwachung notiert", "die Zeit jedes Trupps.")),
        ),
    )

    fun document(id: Long): SampleDocument? = documents.firstOrNull { it.id == id }
    /** The document with its version [id] (an older edition too) as its version. */
    fun version(id: Long): SampleDocument? = documents.firstNotNullOfOrNull { doc ->
        doc.versions.firstOrNull { it.id == id }?.let { SampleDocument(doc.id, doc.title, doc.description, it, doc.coverColor) }
    }
    fun page(id: Long): Pair<SampleDocument, SamplePage>? = documents.firstNotNullOfOrNull { doc ->
        doc.version.pages.firstOrNull { it.id == id }?.let { doc to it }
    }

    /**
     * Document n has version n*10+1, whose pages are n*1000+100+k; with [older] pages (by index)
     * also an earlier edition n*10, of the same pages but these, which are n*1000+k.
     */
    private fun document(
        id: Long, title: String, description: String, color: Color, pages: List<List<String>>, links: List<LinkInfo2> = emptyList(),
        older: Map<Int, List<String>> = emptyMap(),
    ): SampleDocument {
        val version = SampleVersion(
            id * 10 + 1, title, title.substringBefore(' '), if (older.isEmpty()) "1. Auflage" else "2. Auflage",
            pages.mapIndexed { i, lines -> SamplePage(id * 1000 + 101 + i, i + 1, lines) }, links
        )
        val earlier = SampleVersion(id * 10, title, version.titleShort, "1. Auflage",
            version.pages.map { page -> older[page.number - 1]?.let { SamplePage(id * 1000 + page.number, page.number, it) } ?: page })
        return SampleDocument(id, title, description, version, color, earlier.takeIf { older.isNotEmpty() })
    }

    fun png(color: Color): ByteArray {
        val image = BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { this.color = color; fillRect(0, 0, 60, 80); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}

/**
 * Writes a minimal valid one-page PDF (A4, Helvetica 12) and the boxes of its words, in page
 * units from the top-left corner.
 */
object PdfWriter {
    const val WIDTH = 595f
    const val HEIGHT = 842f
    private const val LEFT = 72f
    private const val TOP = 770f
    private const val LEADING = 16f
    private const val SIZE = 12f
    /** Helvetica's mean glyph advance, as a share of the font size. */
    private const val ADVANCE = 0.5f

    fun onePage(lines: List<String>): ByteArray {
        val content = buildString {
            append("BT /F1 ${SIZE.toInt()} Tf ${LEADING.toInt()} TL ${LEFT.toInt()} ${(TOP + LEADING).toInt()} Td\n")
            lines.forEach { append("(").append(escape(it)).append(") '\n") }
            append("ET")
        }.toByteArray(Charsets.ISO_8859_1)
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${WIDTH.toInt()} ${HEIGHT.toInt()}] " +
                "/Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
            null,
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
        )
        val out = ByteArrayOutputStream()
        fun write(s: String) = out.write(s.toByteArray(Charsets.ISO_8859_1))
        write("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body ->
            val offset = out.size()
            write("${i + 1} 0 obj\n")
            if (body != null) write(body) else {
                write("<< /Length ${content.size} >>\nstream\n")
                out.write(content)
                write("\nendstream")
            }
            write("\nendobj\n")
            offset
        }
        val xref = out.size()
        write("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { write("%010d 00000 n \n".format(it)) }
        write("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toByteArray()
    }

    fun wordBoxes(lines: List<String>): List<PageWord> = lines.flatMapIndexed { row, line ->
        val top = HEIGHT - (TOP - row * LEADING) - SIZE * 0.75f
        Regex("\\S+").findAll(line).map { match ->
            PageWord(
                match.value,
                listOf(Box(LEFT + match.range.first * SIZE * ADVANCE, top, match.value.length * SIZE * ADVANCE, SIZE))
            )
        }.toList()
    }

    private fun escape(s: String) = s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
}
