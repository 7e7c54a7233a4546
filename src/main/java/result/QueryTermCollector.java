/*
 * Reduces a Lucene query to its leaf term and phrase queries, then reads the text of their terms
 * into three collections that callers fetch afterwards. The constructor runs two passes in order.
 * flatten walks Boolean and DisjunctionMax queries recursively, skips prohibited clauses, rewrites
 * multi-term queries against the index with the given rewrite method, and stores leaves in
 * first-seen order. collectTerms then gathers single terms from term queries and a per-phrase term
 * list from each phrase query, and adds every term to allTerms.
 */
package result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.DisjunctionMaxQuery;
import org.apache.lucene.search.MultiTermQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

/**
 * Class for accessing all terms in a query.
 */
public class QueryTermCollector {

    /**
     * A LinkedHashSet keeps first-seen order and drops leaf queries that are equal to one already
     * stored.
     */
    private final Set<Query> flattenedQueries = new LinkedHashSet<>();

    /**
     * Keyed by the flattened PhraseQuery, whose slop flatten has already raised on the caller's
     * own object.
     */
    private final Map<Query, List<String>> phraseTerms = new HashMap<>();
    private final Set<String> allTerms = new HashSet<>();
    /**
     * Holds terms from term queries only; phrase terms go to phraseTerms and allTerms instead.
     */
    private final Set<String> singleTerms = new HashSet<>();
    private final MultiTermQuery.RewriteMethod rewriteMethod;

    public QueryTermCollector(Query query, IndexReader reader, MultiTermQuery.RewriteMethod rewriteMethod) throws IOException {
        this.rewriteMethod = rewriteMethod;
        // Flatten the query
        flatten(query, reader);
        // Revert the terms of the query back into text
        collectTerms(reader);
    }

    /**
     * Get all terms from a (flattened) queries
     */
    private void collectTerms( IndexReader reader) throws IOException {
        for (Query q : flattenedQueries) {
            if (q instanceof TermQuery) {
                final String term = ((TermQuery) q).getTerm().text();
                singleTerms.add(term);
                allTerms.add(term);
            } else if (q instanceof MultiTermQuery) {
                BooleanQuery rewritten = ((BooleanQuery) q.rewrite(reader));
                for (BooleanClause bc : rewritten.getClauses()) {
                    final String term = ((TermQuery) bc.getQuery()).getTerm().text();
                    singleTerms.add(term);
                    allTerms.add(term);
                }
            } else if (q instanceof PhraseQuery) {
                List<String> terms = phraseTerms.get(q);
                if (terms == null) {
                    terms = new ArrayList<>();
                    phraseTerms.put(q, terms);
                }
                Term[] qterms = ((PhraseQuery) q).getTerms();
                for (int i = 0; i < qterms.length; ++i) {
                    String term = qterms[i].text();
                    terms.add(term);
                    allTerms.add(term);
                }
            } else {
                throw new RuntimeException("query \"" + q.toString() + "\" must be flatten first.");
            }
        }
    }

    /**
     * Get the slop to match the phrase query, derived from the token positions
     */
    private int computeSlop(int[] positions) {
        // Starts at 1 and adds each gap between neighbouring positions, so the result is 1 plus
        // last minus first. Positions {0, 1, 3} give 1 + 1 + 2 = 4, and an array of zero or one
        // positions gives 1.
        int slop = 1;
        for (int i = 0; i < positions.length - 1; ++i) {
            slop += (positions[i + 1] - positions[i]);
        }
        return slop;
    }

    /**
     * Flatten a query into a non-nested query, with no Boolean or Dismax clauses
     */
    private void flatten(Query sourceQuery, IndexReader reader) throws IOException {
        // Required and optional clauses are flattened alike; prohibited ones are skipped, so terms
        // that must not match are never collected.
        if (sourceQuery instanceof BooleanQuery) {
            BooleanQuery bQuery = (BooleanQuery) sourceQuery;
            for (BooleanClause clause : bQuery.getClauses()) {
                if (!clause.isProhibited()) {
                    flatten(clause.getQuery(), reader);
                }
            }
        } else if (sourceQuery instanceof DisjunctionMaxQuery) {
            DisjunctionMaxQuery dmQuery = (DisjunctionMaxQuery) sourceQuery;
            for (Query q : dmQuery) {
                flatten(q, reader);
            }
        } else if (sourceQuery instanceof TermQuery) {
            if (!flattenedQueries.contains(sourceQuery)) {
                flattenedQueries.add(sourceQuery);
            }
        } else if (sourceQuery instanceof MultiTermQuery && reader != null) {
            // Rewriting a clone leaves the caller's query with its own rewrite method. With a null
            // reader, a multi-term query falls through to the unsupported-type exception.
            MultiTermQuery copyQuery = (MultiTermQuery) sourceQuery.clone();
            copyQuery.setRewriteMethod(rewriteMethod);
            // The cast needs the chosen rewrite method to produce a BooleanQuery, whose clauses
            // are then flattened into term queries.
            BooleanQuery bQuery = (BooleanQuery) copyQuery.rewrite(reader);
            flatten(bQuery, reader);
        } else if (sourceQuery instanceof PhraseQuery) {
            if (!flattenedQueries.contains(sourceQuery)) {
                PhraseQuery phraseQuery = (PhraseQuery) sourceQuery;
                // For a phrase "a b" at positions 0 and 1 with slop 0, computeSlop gives 2, so the
                // slop becomes 2. A phrase with no terms is dropped without error.
                if (phraseQuery.getTerms().length > 1) {
                    phraseQuery.setSlop(phraseQuery.getSlop() + computeSlop(phraseQuery.getPositions()));
                    flattenedQueries.add(phraseQuery);
                } else if (phraseQuery.getTerms().length == 1) {
                    // Convert 1-term phrase query to term query
                    Term term = phraseQuery.getTerms()[0];
                    flattenedQueries.add(new TermQuery(term));
                }
            }
        } else {
            throw new RuntimeException("Unsupported query type: " + sourceQuery.toString());
        }
    }

    /**
     * The getters return the internal collections themselves, so any change one caller makes is
     * seen by later callers.
     */
    public Set<String> getAllTerms() {
        return allTerms;
    }

    public Map<Query, List<String>> getPhraseTerms() {
        return phraseTerms;
    }

    public Set<String> getSingleTerms() {
        return singleTerms;
    }
}
