/*
 * Runs a query text against a Lucene index and turns up to 200 top hits into Snippets holding
 * matched terms, score, and either location fragments or a path number. search parses with a
 * parser whose fuzzy terms go through a separate German analyzer with the same stop words. It
 * collects the query's terms through a top-1024 rewrite, matches them against each hit's TEXT term
 * vectors and expands the matches. Per-call timings are kept in the nanosecond fields and reset at
 * the start of each search.
 */
package search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.de.GermanAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocsCollector;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.search.TopTermsScoringBooleanQueryRewrite;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.Version;

import result.GermanAnalyzer2;
import result.QueryTermCollector;
import result.TermMatch;
import result.TermVectorMatcher;

import highlight.MatchExpander;

public class LuceneSearcher extends AbstractSearcher {
    /**
     * Timers: queryNanos covers parse and search, highlightNanos the matcher setup, readNanos and
     * fragmentNanos the per-hit matching and expansion, and searchNanos everything after the
     * search.
     */
    private long queryNanos = 0l;
    private long resultNanos = 0;
    private long fragmentNanos = 0;
    private long searchNanos = 0;
    private long highlightNanos = 0;
    private long readNanos = 0;
    private final IndexSearcher searcher;
    private final Analyzer queryAnalyzer;
    private final Analyzer germanAnalyzer;
    private final TopTermsScoringBooleanQueryRewrite rewrite;
    private final FuzzyAnalyzerQueryParser parser;

    /**
     * Delegates with a null analyzer, so one is built from the location's stop-word file.
     */
    public LuceneSearcher(IndexReader indexReader, IndexLocation location, boolean verbose) throws IOException {
        this(indexReader, location, verbose, null);
    }

    private void resetTimers() {
        queryNanos = resultNanos = fragmentNanos = searchNanos = highlightNanos = readNanos = 0;

    }

    @Override
    public List<Snippet> search(String queryText) throws IOException, ParseException {
        // parse the query
        resetTimers();
        clearLimitReached();
        long before = System.nanoTime();
        Query query = parser.parse(queryText);
        // search the result
        TopDocsCollector<ScoreDoc> collector = TopScoreDocCollector.create(200, true);
        // The collector keeps the 200 best-scoring documents; getTotalHits below still counts
        // every match, so hitCount can exceed the number of snippets.
        searcher.search(query, collector);

        queryNanos = elapsedSince(before);
        lastQuery = query.toString();
        hitCount = collector.getTotalHits();

        long searchstart = System.nanoTime();
        // collect all terms from the query
        QueryTermCollector termCollector = new QueryTermCollector(query, indexReader, rewrite);
        // Copied from the shared rewrite right after the term collector is built with it.
        limitReached = rewrite.isLimitReached();
        long before2 = System.nanoTime();

        // One matcher over the TEXT field serves every hit, built from all collected query terms.
        TermVectorMatcher matcher = new TermVectorMatcher(indexReader, "TEXT", termCollector.getAllTerms());
        highlightNanos += elapsedSince(before2);
        List<Snippet> results = new ArrayList<Snippet>(Math.min(200, collector.getTotalHits()));
        ScoreDoc[] docs = collector.topDocs().scoreDocs;
        for (int i = 0; i < docs.length; i++) {
            ScoreDoc doc = docs[i];
            int docId = doc.doc;
            float score = doc.score;
            Document document = searcher.doc(docId);
            long time = System.nanoTime();
            List<TermMatch> matches = matcher.findMatches(docId);
            readNanos += elapsedSince(time);
            // highlight the result
            long before4 = System.nanoTime();
            List<TermMatch> expandedMatches = new MatchExpander(matches, termCollector).expand();
            fragmentNanos += elapsedSince(before4);

            String text = document.getField("TEXT").stringValue();
            Snippet snippet = new Snippet(expandedMatches.size(), score, expandedMatches, text, isVerbose());
            // Documents with a cfiIndex field get fragment locations from its serialized offset
            // table. Others must carry a PATH field holding an integer string, otherwise parsing
            // throws NumberFormatException.
            IndexableField cfiFld = document.getField("cfiIndex");
            if (cfiFld != null) {
                snippet.setCfis(buildFragments(expandedMatches, parseOffsets(cfiFld.stringValue())));
            } else {
                int path = Integer.parseInt(document.getField("PATH").stringValue());
                snippet.setPath(path);
            }
            long beforeX = System.nanoTime();
            resultNanos += elapsedSince(beforeX);
            results.add(snippet);
            // Verbose mode prints Lucene's scoring explanation for each hit to standard output.
            if (verbose) {
                System.out.println("Explanation: " + searcher.explain(query, docId).toString());
            }
        }
        searchNanos = elapsedSince(searchstart);
        return results;
    }

    public LuceneSearcher(IndexReader indexReader, IndexLocation location, boolean verbose, GermanAnalyzer2 analyzer)
        throws IOException {
        super(indexReader, verbose);
        this.cancelled = false;
        // The IndexSearcher wraps the same reader the base class keeps, which the term collector
        // and matcher also read.
        this.searcher = new IndexSearcher(super.indexReader);
        // Without a given analyzer one is built from the location's stop-word list.
        if (analyzer == null) {
            analyzer = new GermanAnalyzer2(location.getStopWordFile());
        }
        this.queryAnalyzer = analyzer;
        // A stock GermanAnalyzer with the same stop words serves only fuzzy terms.
        this.germanAnalyzer = new GermanAnalyzer(Version.LUCENE_40, analyzer.getStopWords());
        // Multi-term queries such as wildcard and fuzzy terms are rewritten to at most 1024
        // top-scoring terms.
        rewrite = new TopTermsScoringBooleanQueryRewrite(1024);
        parser = new FuzzyAnalyzerQueryParser(Version.LUCENE_40, "TEXT", analyzer);
        parser.setMultiTermRewriteMethod(rewrite);
        // Phrase terms may stand up to two positions apart; leading wildcards such as *wort are
        // accepted.
        parser.setPhraseSlop(2);
        parser.setAllowLeadingWildcard(true);
        parser.setFuzzyAnalyzer(germanAnalyzer);
    }

    /**
     * Classic query parser that puts the terms of fuzzy queries (term~) through a separate analyzer;
     * a term that analyzer drops (a stop word) stays as typed.
     */
    private static class FuzzyAnalyzerQueryParser extends QueryParser {
        private Analyzer fuzzyAnalyzer;

        FuzzyAnalyzerQueryParser(Version matchVersion, String field, Analyzer analyzer) {
            super(matchVersion, field, analyzer);
        }

        void setFuzzyAnalyzer(Analyzer fuzzyAnalyzer) {
            this.fuzzyAnalyzer = fuzzyAnalyzer;
        }

        @Override
        protected Query getFuzzyQuery(String field, String termStr, float minSimilarity) throws ParseException {
            String term = termStr;
            // Without a fuzzy analyzer the typed term is used unchanged; with one, its single
            // analyzed token replaces the typed text.
            if (fuzzyAnalyzer != null) {
                try {
                    BytesRef analyzed = analyzeMultitermTerm(field, termStr, fuzzyAnalyzer);
                    term = analyzed.utf8ToString();
                } catch (IllegalArgumentException noSingleTerm) {
                    // keep the term as typed
                }
            }
            return super.getFuzzyQuery(field, term, minSimilarity);
        }
    }
}
