/*
 * Builds a Lucene analyzer for German text, with a stop-word set that is read once from a UTF-8
 * file at construction. Each token stream starts at StandardLengthTokenizer and then runs through
 * a 2-to-60-character length filter, lowercasing, stop-word removal, German normalization, light
 * stemming and a second length filter. Stop words are checked after lowercasing but before
 * normalization and stemming, so list entries must match the surface form of the words, not their
 * stemmed or normalized form.
 */
package result;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.StopFilter;
import org.apache.lucene.analysis.de.GermanLightStemFilter;
import org.apache.lucene.analysis.de.GermanNormalizationFilter;
import org.apache.lucene.analysis.miscellaneous.LengthFilter;
import org.apache.lucene.analysis.util.CharArraySet;
import org.apache.lucene.util.IOUtils;
import org.apache.lucene.util.Version;

/**
 * Special analyzer for German text, with a minimum token length of 2.
 * Takes the path of a stop-word list.
 */
public class GermanAnalyzer2 extends Analyzer {
    protected final CharArraySet stopWords;

    public GermanAnalyzer2(String stopWordsFile) throws IOException {
        // A minimum length of 1 drops only lines that are empty after trimming; 256 is just the
        // starting capacity of the set.
        stopWords = loadStopWords(stopWordsFile, 1, 256);
    }

    public static CharArraySet loadStopWords(String wordListFile, int minTermLength, int initialSize) throws IOException {
        // The true flag makes the set ignore case, so one entry matches both capitalized and
        // lowercase spellings.
        final CharArraySet stopwords = new CharArraySet(Version.LUCENE_40, initialSize, true);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(wordListFile), "UTF-8"));
            String stopword;
            while ((stopword = reader.readLine()) != null) {
                // Everything from the first '|' onward is a comment. A line "und | conjunction"
                // yields "und", and a line holding only a comment becomes empty and is rejected by
                // the length check.
                int comment = stopword.indexOf('|');
                if (comment >= 0) {
                    stopword = stopword.substring(0, comment);
                }
                stopword = stopword.trim();
                if (stopword.length() >= minTermLength) {
                    stopwords.add(stopword);
                }
            }
        } finally {
            // Runs in finally, so the file is closed even when reading a line throws.
            IOUtils.close(reader);
        }
        return stopwords;
    }

    public CharArraySet getStopWords() {
        return stopWords;
    }

    @Override
    public TokenStreamComponents createComponents(String fieldName, Reader reader) {
        StandardLengthTokenizer source = new StandardLengthTokenizer(Version.LUCENE_40, reader);
        try {
            // The tokenizer is reset as soon as it is built; an IOException is rethrown unchecked
            // because createComponents cannot declare it.
            source.reset();
        } catch (IOException e) {
            throw new RuntimeException("Tokenizer reset error");
        }
        // Filters
        TokenStream filter = new LengthFilter(true, source, 2, 60);
        // Lowercasing runs after the first length check, which keeps tokens of 2 to 60 characters,
        // and before the stop-word lookup.
        filter = new LowerCaseFilter(Version.LUCENE_40, filter);
        filter = new StopFilter(Version.LUCENE_40, filter, stopWords);
        filter = new GermanNormalizationFilter(filter);
        // Stemming can shorten a token below 2 characters, which is why a second length filter
        // follows.
        filter = new GermanLightStemFilter(filter);
        // Filter out too-short tokens
        filter = new LengthFilter(true, filter, 2, 60);

        return new TokenStreamComponents(source, filter);
    }
}
