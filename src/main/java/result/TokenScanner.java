/*
 * Delegates every StandardTokenizerInterface method to a wrapped StandardTokenizerImpl; text,
 * offset, length and reset pass through unchanged, and only getNextToken rewrites the type it
 * returns.
 */
package result;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.standard.StandardTokenizerImpl;
import org.apache.lucene.analysis.standard.StandardTokenizerInterface;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

/**
 * Scanner of StandardLengthTokenizer: Lucene's Unicode word-break scanner (UAX#29), with its token
 * types folded into the indexes of StandardLengthTokenizer.TOKEN_TYPES (0 word, 1 number, 2
 * South-East Asian); ideographic, kana and hangul tokens count as words.
 */
public final class TokenScanner implements StandardTokenizerInterface {
    private final StandardTokenizerImpl scanner;

    public TokenScanner(Reader input) {
        scanner = new StandardTokenizerImpl(input);
    }

    @Override
    public void getText(CharTermAttribute t) {
        scanner.getText(t);
    }

    @Override
    public int yychar() {
        return scanner.yychar();
    }

    @Override
    public void yyreset(Reader reader) {
        scanner.yyreset(reader);
    }

    @Override
    public int yylength() {
        return scanner.yylength();
    }

    @Override
    public int getNextToken() throws IOException {
        final int type = scanner.getNextToken();
        // YYEOF passes through so that the tokenizer's loop still ends; numeric and South-East
        // Asian types map to 1 and 2, and every other type, alphanumeric included, falls to 0. For
        // example, "42" scans as NUMERIC_TYPE and returns 1.
        switch (type) {
            case YYEOF:
                return YYEOF;
            case StandardTokenizerImpl.NUMERIC_TYPE:
                return 1;
            case StandardTokenizerImpl.SOUTH_EAST_ASIAN_TYPE:
                return 2;
            default:
                return 0;
        }
    }
}
