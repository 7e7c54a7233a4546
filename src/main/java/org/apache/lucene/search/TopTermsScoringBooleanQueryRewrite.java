/*
 * Extends Lucene's TopTermsRewrite: the base class picks the best terms, asks getTopLevelQuery for
 * the query and calls addClause for each kept term. The counter and flag are reset by the first
 * and updated by the second, so they always describe the latest rewrite done with this instance.
 */
package org.apache.lucene.search;

import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermContext;

/**
 * Lucene's MultiTermQuery.TopTermsScoringBooleanQueryRewrite (a scoring BooleanQuery of the best
 * {@code size} terms), which also tells whether the last rewrite kept as many terms as allowed,
 * so that more matching terms may have been left out.
 */
public final class TopTermsScoringBooleanQueryRewrite extends TopTermsRewrite<BooleanQuery> {
    private int clauseCount;
    private boolean limitReached;

    public TopTermsScoringBooleanQueryRewrite(int size) {
        super(size);
    }

    /** True when the last rewrite reached the term limit. */
    public boolean isLimitReached() {
        return limitReached;
    }

    @Override
    protected int getMaxSize() {
        return BooleanQuery.getMaxClauseCount();
    }

    @Override
    protected BooleanQuery getTopLevelQuery() {
        // Called once at the start of every rewrite.
        clauseCount = 0;
        limitReached = false;
        return new BooleanQuery(true);
    }

    @Override
    protected void addClause(BooleanQuery topLevel, Term term, int docCount, float boost, TermContext states) {
        final TermQuery tq = new TermQuery(term, states);
        tq.setBoost(boost);
        topLevel.add(tq, BooleanClause.Occur.SHOULD);
        // The limit is the smaller of size and the global clause maximum; with size 50 and the
        // default maximum of 1024, the 50th clause sets the flag.
        if (++clauseCount >= Math.min(getSize(), getMaxSize())) {
            limitReached = true;
        }
    }
}
