/*
 * Finds every occurrence of a fixed set of terms in one document's stored term vector for a field,
 * and returns them as TermMatch objects sorted by position. The constructor encodes each term as
 * UTF-8 and records its bytes, first byte and byte length. This lets findMatches reject most
 * vector terms by length and first byte before the map lookup. Each match carries the term string,
 * offsets, position and an IDF-style weight built from maxDoc and docFreq.
 */
package result;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.index.DocsAndPositionsEnum;
import org.apache.lucene.index.Fields;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.util.BytesRef;

/**
 * Class for retrieving all positions of various terms in text by using the term vectors in the Lucene index.
 */
public class TermVectorMatcher {
    private final IndexReader reader;
    private final String fieldName;
    private final int docCount;

    /**
     * Keyed by UTF-8 bytes, so a BytesRef from the term vector can be looked up directly and
     * mapped back to the term string.
     */
    private final Map<BytesRef, String> termsByBytes = new HashMap<>();
    private final Set<Byte> firstBytes = new HashSet<>();
    private final Set<Integer> termLengths = new HashSet<>();
    /**
     * Starts high and is lowered per term; with an empty term set, min stays 1024 and max 0, so
     * every vector term fails the length check.
     */
    private int minTermLength = 1024;
    private int maxTermLength = 0;

    private TermsEnum termsEnum = null;

    /**
     * Create a matcher for the given terms, original (non-normalized) form
     */
    public TermVectorMatcher(IndexReader reader, String indexedField, Set<String> terms)
            throws UnsupportedEncodingException {
        this.reader = reader;
        this.fieldName = indexedField;

        // maxDoc counts every document slot, including deleted ones, and is the numerator of the
        // IDF weight.
        docCount = reader.maxDoc();

        for (String term : terms) {
            final byte[] bytes = term.getBytes("UTF-8");
            termsByBytes.put(new BytesRef(bytes), term);
            // Each term must be non-empty, because its first byte is read here.
            firstBytes.add(bytes[0]);
            termLengths.add(bytes.length);
            if (bytes.length < minTermLength) {
                minTermLength = bytes.length;
            }
            if (bytes.length > maxTermLength) {
                maxTermLength = bytes.length;
            }
        }
    }

    /**
     * find the position of the terms in text of the given document.
     */
    public List<TermMatch> findMatches(final int docId)throws IOException {
            final List<TermMatch> tms = new ArrayList<>(100);

            // A document with no term vectors, or none for this field, yields an empty list.
            final Fields docFields = reader.getTermVectors(docId);
            final Terms docTerms = docFields == null ? null : docFields.terms(fieldName);
            if (docTerms == null) {
                return tms;
            }
            // The enum lives in a field, so one matcher must not run findMatches on two threads at
            // once.
            termsEnum = docTerms.iterator(null);

            DocsAndPositionsEnum dp = null;

            BytesRef term;
            while ((term = termsEnum.next()) != null) {
                final int l = term.length;
                // Cheap checks come first: a 5-byte vector term is skipped without hashing unless
                // some wanted term is exactly 5 bytes long.
                if (l > maxTermLength || l < minTermLength || !termLengths.contains(l)) {
                    continue;
                }
                // The first byte is read at term.offset because a BytesRef may view a slice of a
                // larger shared array.
                if (firstBytes != null && !firstBytes.contains(term.bytes[term.offset])) {
                    continue;
                }
                if (!termsByBytes.containsKey(term)) {
                    continue;
                }
                // Passing dp back in lets the enum be reused across terms; a term vector holds one
                // document, so a single nextDoc lands on it.
                dp = termsEnum.docsAndPositions(null, dp, DocsAndPositionsEnum.FLAG_OFFSETS);
                dp.nextDoc();

                // TF-IDF
                final float idf = (float) (Math.log((double) docCount / (double) (termsEnum.docFreq() + 1)) + 1.0);

                // Every occurrence of the term gets the same weight, ln(maxDoc / (docFreq + 1)) +
                // 1; with 100 documents and docFreq 4, that is ln 20 + 1, about 4.0.
                final int freq = dp.freq();
                for (int i = 0; i < freq; ++i) {
                    final int position = dp.nextPosition();
                    tms.add(new TermMatch(termsByBytes.get(term), dp.startOffset(), dp.endOffset(), position, idf));
                }
            }

            // Sort by the position of the matches, in the document
           Collections.sort(tms);
            // Sorted by TermMatch.compareTo, which orders matches by word position.
            return tms;
    }
}
