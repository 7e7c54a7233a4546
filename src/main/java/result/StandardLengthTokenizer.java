/*
 * Splits text into tokens with TokenScanner and fills Lucene's term, offset, position-increment
 * and type attributes for each one. A token whose scanned length exceeds maxTokenLength is dropped
 * but still counted in the next token's position increment, so phrase distances stay correct.
 * reset gives the scanner the current input, and end reports the offset just past the last scanned
 * text. The matchVersion argument is accepted but never read.
 */
package result;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.standard.StandardTokenizerInterface;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.lucene.util.Version;

/**
 * Tokenizer that skips tokens longer than the maximum token length.
 */
public class StandardLengthTokenizer extends Tokenizer {
    /** Token type names, indexed by the token type returned by the scanner. */
    public static final String[] TOKEN_TYPES = {"<ALPHANUM>", "<NUM>", "<SOUTHEAST_ASIAN>"};
    /**
     * The limit is in characters as counted by yylength: a 255-character token is kept and a
     * 256-character one is skipped.
     */
    private int maxTokenLength = 255;
    private final CharTermAttribute termAttribute = addAttribute(CharTermAttribute.class);
    private final OffsetAttribute offsetAttribute = addAttribute(OffsetAttribute.class);
    private final PositionIncrementAttribute positionIncrementAttribute = addAttribute(PositionIncrementAttribute.class);
    private final TypeAttribute typeAttribute = addAttribute(TypeAttribute.class);

    private StandardTokenizerInterface scanner;

    public StandardLengthTokenizer(Version matchVersion, Reader input) {
        super(input);
        scanner = new TokenScanner(this.input);
    }

    @Override
    public final void end() {
        // set final offset
        int finalOffset = correctOffset(scanner.yychar() + scanner.yylength());
        offsetAttribute.setOffset(finalOffset, finalOffset);
    }

    @Override
    public final boolean incrementToken() throws IOException {
        // Clearing first keeps values from the previous token out of this one.
        clearAttributes();
        // Grows by one for each skipped token, so with two over-long tokens before "haus", "haus"
        // gets an increment of 3.
        int posIncr = 1;

        while (true) {
            int tokenType = scanner.getNextToken();
            if (tokenType == StandardTokenizerInterface.YYEOF) {
                // Reaching end of input returns false even if over-long tokens were just skipped,
                // so their gap is never reported.
                return false;
            }
            if (scanner.yylength() <= maxTokenLength) {
                positionIncrementAttribute.setPositionIncrement(posIncr);
                scanner.getText(termAttribute);
                final int start = scanner.yychar();
                // The end offset is start plus the copied term length, and both ends pass through
                // correctOffset.
                offsetAttribute.setOffset(correctOffset(start), correctOffset(start + termAttribute.length()));
                // The scanner's type number indexes TOKEN_TYPES, so it must be 0, 1 or 2.
                typeAttribute.setType(TOKEN_TYPES[tokenType]);
                return true;
            } else
                // When we skip a too-long term, we still increment the position increment
            {
                posIncr++;
            }
        }
    }

    @Override
    public void reset() throws IOException {
        // Points the scanner at the current input; GermanAnalyzer2 calls this right after building
        // the tokenizer.
        scanner.yyreset(input);
    }
}
