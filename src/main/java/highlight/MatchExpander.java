/*
 * expand keeps the single-term matches, asks findPhrase for each phrase query's hits, sorts
 * everything, then drops enclosed matches. findPhrase scans the position-sorted input greedily
 * from each occurrence of the phrase's first term. The input list is only read.
 */
package highlight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;

import result.QueryTermCollector;
import result.TermMatch;

/**
 * Turns the term matches of one document into the matches to highlight: every match of a single
 * query term as it is, and for each phrase of the query one match spanning each place where its
 * terms follow in order within the phrase's slop (counted in word positions from the first term).
 * Terms that occur only in phrases are not highlighted on their own, nor is a match that lies
 * inside another one.
 */
public class MatchExpander {
    private final List<TermMatch> matches;
    private final QueryTermCollector termCollector;

    /**
     * @param matches term matches sorted by word position, as TermVectorMatcher gives them
     * @param termCollector the terms of the query
     */
    public MatchExpander(List<TermMatch> matches, QueryTermCollector termCollector) {
        this.matches = matches;
        this.termCollector = termCollector;
    }

    /**
     * @return the matches to highlight, sorted by word position
     */
    public List<TermMatch> expand() {
        final List<TermMatch> expanded = new ArrayList<TermMatch>();
        final Set<String> singleTerms = termCollector.getSingleTerms();
        for (TermMatch match : matches) {
            if (singleTerms.contains(match.getTerm())) {
                expanded.add(match);
            }
        }
        for (Map.Entry<Query, List<String>> phrase : termCollector.getPhraseTerms().entrySet()) {
            // The cast requires every key of getPhraseTerms to be a PhraseQuery; its slop bounds
            // how far a phrase hit may spread.
            expanded.addAll(findPhrase(phrase.getValue(), ((PhraseQuery) phrase.getKey()).getSlop()));
        }
        // Sorting comes before filtering, so the order of matches with equal ranges decides which
        // one withoutEnclosed keeps.
        Collections.sort(expanded);
        return withoutEnclosed(expanded);
    }

    /** Drops each match whose text lies inside another one (a term inside a phrase hit). */
    private static List<TermMatch> withoutEnclosed(List<TermMatch> expanded) {
        final List<TermMatch> kept = new ArrayList<TermMatch>(expanded.size());
        for (int i = 0; i < expanded.size(); i++) {
            final TermMatch match = expanded.get(i);
            boolean enclosed = false;
            // The inner loop stops at the first match that encloses this one. For example, "fire"
            // at offsets 0-4 inside the phrase hit "fire brigade" at 0-12 is dropped.
            for (int j = 0; j < expanded.size() && !enclosed; j++) {
                final TermMatch other = expanded.get(j);
                // of two matches with the same range the first is kept
                enclosed = j != i && match.contains(other) && (!other.contains(match) || j < i);
            }
            if (!enclosed) {
                kept.add(match);
            }
        }
        return kept;
    }

    private List<TermMatch> findPhrase(List<String> terms, int slop) {
        final List<TermMatch> found = new ArrayList<TermMatch>();
        final String phraseText = join(terms);
        for (int i = 0; i < matches.size(); i++) {
            final TermMatch first = matches.get(i);
            // Every occurrence of the first term starts its own attempt, so overlapping phrase
            // hits can be found.
            if (!first.getTerm().equals(terms.get(0))) {
                continue;
            }
            TermMatch last = first;
            int next = 1;
            for (int j = i + 1; j < matches.size() && next < terms.size(); j++) {
                final TermMatch match = matches.get(j);
                // Slop is measured from the first term's position. For example, with slop 2 and
                // the first term at 10, a match at 13 or later ends the search.
                if (match.getPosition() - first.getPosition() > slop) {
                    break;
                }
                // Requiring a greater position keeps two terms at the same position from both
                // being used.
                if (match.getPosition() > last.getPosition() && match.getTerm().equals(terms.get(next))) {
                    last = match;
                    next++;
                }
            }
            // Only a complete phrase counts; a one-term phrase matches at once because next starts
            // at 1.
            if (next == terms.size()) {
                // The hit spans from the first term's start to the last found term's end, with the
                // first term's position and a score of zero.
                found.add(new TermMatch(phraseText, first.getStartOffset(), last.getEndOffset(), first.getPosition(), 0.0f));
            }
        }
        return found;
    }

    private static String join(List<String> terms) {
        final StringBuilder text = new StringBuilder();
        for (String term : terms) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(term);
        }
        return text.toString();
    }
}
