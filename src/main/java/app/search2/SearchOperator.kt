package app.search2

/**
 * Defines the operators and special characters supported by the search feature.
 *
 * @property symbol Literal text representation of the operator.
 * @property paddedSymbol Alternative representation, padded with spaces for spaced operators.
 * @property delimited Indicates whether the operator requires delimiter characters
 * ([openDelimiter] & [closeDelimiter]) around the expression.
 * @property spaced Indicates whether the operator expression should be separated from surrounding
 * terms by spaces.
 * @property openDelimiter Opening delimiter character used for delimited operators.
 * @property closeDelimiter Closing delimiter character used for delimited operators.
 */
enum class SearchOperator(
    val symbol: String,
    val paddedSymbol: String = "",
    val delimited: Boolean = false,
    val spaced: Boolean = false,
    val openDelimiter: Char = 0x0020.toChar(),
    val closeDelimiter: Char = 0x0020.toChar(),
) {
    /**
     * Spaced word operators such as AND carry a paddedSymbol with a space on each side, so they
     * can be inserted between terms without merging into the neighbouring words.
     */
    AND(
        symbol = "AND",
        paddedSymbol = " AND ",
        delimited = false,
        spaced = true,
        openDelimiter = 0x0020.toChar(),
        closeDelimiter = 0x0020.toChar(),
    ),
    OR(
        symbol = "OR",
        paddedSymbol = " OR ",
        delimited = false,
        spaced = true,
        openDelimiter = 0x0020.toChar(),
        closeDelimiter = 0x0020.toChar(),
    ),
    NOT(
        symbol = "NOT",
        paddedSymbol = " NOT ",
        delimited = false,
        spaced = true,
        openDelimiter = 0x0020.toChar(),
        closeDelimiter = 0x0020.toChar(),
    ),
    /**
     * Placeholder and modifier symbols are not spaced, and their paddedSymbol equals symbol, so
     * they attach directly to the term they modify.
     */
    SINGLE_PLACEHOLDER(
        symbol = "?",
        paddedSymbol = "?",
        delimited = false,
        spaced = false,
        openDelimiter = 0x0020.toChar(),
        closeDelimiter = 0x0020.toChar(),
    ),
    MULTIPLE_PLACEHOLDER(
        symbol = "*",
        paddedSymbol = "*",
        delimited = false,
        spaced = false,
        openDelimiter = 0x0020.toChar(),
        closeDelimiter = 0x0020.toChar(),
    ),
    /**
     * For delimited operators, symbol only shows the delimiter pair with a space between them, and
     * paddedSymbol is empty; the expression is built from openDelimiter and closeDelimiter
     * instead.
     */
    EXACT(
        symbol = "\" \"",
        paddedSymbol = "",
        delimited = true,
        spaced = true,
        openDelimiter = 0x0022.toChar(),
        closeDelimiter = 0x0022.toChar(),
    ),
    /**
     * GROUP uses different opening and closing delimiters, while EXACT uses the same character for
     * both.
     */
    GROUP(
        symbol = "( )",
        paddedSymbol = "",
        delimited = true,
        spaced = true,
        openDelimiter = 0x0028.toChar(),
        closeDelimiter = 0x0029.toChar(),
    ),
    FUZZY(
        symbol = "~",
        paddedSymbol = "~",
        delimited = false,
        spaced = false,
        openDelimiter = 0x0020.toChar(),
        closeDelimiter = 0x0020.toChar(),
    ),
    MUST_CONTAIN(
        symbol = "+",
        paddedSymbol = "+",
        delimited = false,
        spaced = false,
        openDelimiter = 0x0020.toChar(),
        closeDelimiter = 0x0020.toChar(),
    ),
    RELEVANCE(
        symbol = "^",
        paddedSymbol = "^",
        delimited = false,
        spaced = false,
        openDelimiter = 0x0020.toChar(),
        closeDelimiter = 0x0020.toChar()
    ),
}
