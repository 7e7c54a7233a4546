/*
 * Answers a query by running one case-insensitive regex, built from the query, over the TEXT field
 * of every document in the index. Each document's match count is its score. Documents without
 * matches are dropped, and the rest are sorted best first. At most 200 become Snippets, with their
 * matches split into words on spaces. Locations come from the cfiIndex field as one cfi fragment
 * per match, or otherwise from the numeric PATH field, and phase timings are reset at the start of
 * each search.
 */
package search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexableField;

import result.TermMatch;

public class SubstringSearch extends AbstractSearcher
{
    private long sortNanos = 0, fragmentNanos = 0, totalNanos = 0, regexNanos = 0, offsetNanos = 0, documentNanos = 0, scoreNanos = 0, bestNanos = 0, fragmentTotalNanos = 0;

    private static class Match 
    {
    	int start, end;
    	public Match(final int start, final int end)
    	{
    		this.start = start;
    		this.end = end;
    	}
    }
	
	/**
	 * compareTo puts higher scores first and treats equal scores as equal, so the stable
	 * Collections.sort keeps document order among ties.
	 */
	private static class ScoredHit implements Comparable<ScoredHit>
    {
        float score;
        List<String> cfis;
        int path;
        final List<Match> matches;
        final String text;

        public ScoredHit(final float score, final List<Match> matches, final String text)
        {
            this.score = score;
            this.matches = matches;
            this.text = text;
        }

        @Override
        public int compareTo(final ScoredHit scoredHit)
        {
            final float thisScore = this.score;
            final float otherScore = scoredHit.score;

            if(otherScore == thisScore)
                return 0;

            return thisScore > otherScore ? -1 : 1;
        }
    }
	
	private Pattern blankPattern = Pattern.compile("^\\s*$");
	private Pattern whitespacePattern = Pattern.compile("(\\s)\\s+");
	private Pattern punctuationPattern = Pattern.compile("\\s*(\\p{P})\\s*");
	private Pattern hashPattern = Pattern.compile("#");
	private Pattern eszettPattern = Pattern.compile("\u00DF");
	private Pattern emptyQuotePattern = Pattern.compile("\\\\Q\\\\E");
	
	SubstringSearch(final IndexReader indexReader, final IndexLocation indexLocation, final boolean verbose)
	{
	    super(indexReader, verbose);
		cancelled = true;
	}

	/**
	 * Turns the query into a literal pattern that tolerates any whitespace around punctuation.
	 * E.g. "foo,  bar" collapses to "foo, bar" and becomes "foo#,#bar"; after quoting, each #
	 * becomes \E\s*\Q, giving \Qfoo\E\s*\Q,\E\s*\Qbar\E, which also matches "FOO , bar".
	 */
	private Pattern buildPattern(final String query)
    {
		String q = query;
		
		/* collapse runs of whitespace into a single character */
        q = whitespacePattern.matcher(q).replaceAll("$1");

        /* make the search tolerant to punctuation */
    	final Matcher matcher = punctuationPattern.matcher(q);
    	final StringBuffer problemBuffer = new StringBuffer(Math.min(q.length() * 6, 1024));
    	
    	// Spaces around each punctuation mark are absorbed into the match, so "a , b" and "a,b"
    	// both become "a#,#b".
    	while(matcher.find())
    		matcher.appendReplacement(problemBuffer, "#$1#");
    	matcher.appendTail(problemBuffer);
    	
        q = Pattern.quote(problemBuffer.toString());
    	
    	/* allow blanks around punctuation */
        q = lastQuery = hashPattern.matcher(q).replaceAll("\\\\E\\\\s*\\\\Q");
        
        /* match SZ characters case-sensitively */
        q = lastQuery = eszettPattern.matcher(q).replaceAll("\\\\E(?-i)$0(?i)\\\\Q");
        
        /* remove empty quotes that result from the characters at the beginning and end of the query */
        q = lastQuery = emptyQuotePattern.matcher(q).replaceAll("");
        
		// The sharp s is moved out of the quoted text and wrapped in (?-i)...(?i), so it alone is
		// matched case-sensitively. A leading or trailing punctuation mark leaves an empty \Q\E
		// pair, as ",foo" does, and that pair is removed before compiling.
		return Pattern.compile(q, Pattern.CASE_INSENSITIVE);
	}
	
    /* build a cfi fragment for each match */
    private List<String> formatMatches(final List<Match> matches, final OffsetTable offsetTable)
    {
        final List<String> fragments = new ArrayList<String>();
        
        // One fragment per match in match order, so the list lines up index by index with the
        // matches.
        for(final Match match : matches)
        	fragments.add(offsetTable.fragmentBetween(match.start, match.end));
        return fragments;
    }

    private void resetTimers()
    {
        sortNanos = fragmentNanos = totalNanos = regexNanos = offsetNanos = documentNanos = scoreNanos = bestNanos = fragmentTotalNanos = 0;
    }

    @Override
    public List<Snippet> search(final String rawQuery) throws IOException
	{
        // Brackets are stripped only when both are present, so "<foo>" searches for foo while
        // "<foo" is searched as typed; a blank remainder returns an empty list.
        String normalizedQuery = rawQuery;
        resetTimers();
		clearLimitReached();
		
        /* remove < and > if present */
    	if(rawQuery.startsWith("<") && rawQuery.endsWith(">"))
    		normalizedQuery = rawQuery.substring(1, rawQuery.length() - 1);
    	
    	/* return if no search is present */
        if(blankPattern.matcher(normalizedQuery).matches())
    		return Collections.emptyList();

        final long start = System.nanoTime();
        final Matcher m = buildPattern(normalizedQuery).matcher("");
        // The capacity lets every document be a hit; the loop visits each document number from 0
        // to maxDoc - 1.
        final List<ScoredHit> scoredHits = new ArrayList<ScoredHit>(indexReader.maxDoc());
		
		/* build scored hits for all documents */
		for(int i = 0; i < indexReader.maxDoc(); i++)
        {
		    long s1 = System.nanoTime();
		    final Document document = indexReader.document(i);
            final String intext = document.get("TEXT");
		    documentNanos += elapsedSince(s1);

		    s1 = System.nanoTime();
			m.reset(intext);
			int score = 0;
			final List<Match> matches = new ArrayList<Match>();
			// Each non-overlapping regex match adds one to the score and is kept by its start and
			// exclusive end.
			while(m.find())
			{
				/* save match */
				score++;
				matches.add(new Match(m.start(), m.end()));
			}

            regexNanos += elapsedSince(s1);
            final ScoredHit scoredHit = new ScoredHit((float) score, matches, intext);
            final IndexableField cfiField = document.getField("cfiIndex");

            // A document with a cfiIndex field gets cfi fragments for its matches; any other
            // document must carry a PATH field that parses as an integer.
            if(cfiField != null)
            {
                final String cfiIndex = cfiField.stringValue();
                final OffsetTable table = parseOffsets(cfiIndex);
                scoredHit.cfis = formatMatches(matches, table);
            }
            else
                scoredHit.path = Integer.valueOf(document.get("PATH"));

			// Documents with zero matches are still read and parsed, but they are not kept.
			if(score > 0) 
			    scoredHits.add(scoredHit);
		}

        // hitCount is the number of matching documents before the 200 limit.
        hitCount = scoredHits.size();

		/* sort best hits first */
		final long s1 = System.nanoTime();
		Collections.sort(scoredHits);
		sortNanos += elapsedSince(s1);

        /* build results and limit to 200 if necessary */
        final List<Snippet> snippets = new ArrayList<Snippet>(Math.min(200, scoredHits.size()));

        int j = 0;
		for(final Iterator<ScoredHit> it = scoredHits.iterator(); it.hasNext() && j < 200; j++)
		{
			final long s2 = System.nanoTime();
			final ScoredHit scoredHit = it.next();
			final float score = scoredHit.score;
            final String intext = scoredHit.text;
			int type = 0;

            final int matchCount = (int) score;
            final List<TermMatch> fragments = new ArrayList<TermMatch>(Math.min(500, matchCount));
			
			for(final Match match : scoredHit.matches)
			{
				int actualStart = match.start;
				// actualEnd is made inclusive so that the trim loops can inspect the last matched
				// character.
				int actualEnd = match.end - 1;
				final int len = intext.length();
				
				/* remove leading and trailing spaces */
				while(actualStart < len && intext.charAt(actualStart) == ' ')
					++actualStart;
				while(intext.charAt(actualEnd) == ' ' && actualEnd > 0)
					--actualEnd;
				
				// Splitting on spaces turns a multi-word match into one TermMatch per word, each
				// ending after the space that follows it. E.g. a match "ab cd" at 10..15 gives
				// actualEnd 14, substr "ab c " and term matches 10..13 and 13..15, the appended
				// blank restoring the dropped last character.
				if(actualStart < actualEnd)
				{
					/* split the match on spaces; the appended blank takes the place of the last character */
					final String substr = intext.substring(actualStart, actualEnd) + " ";
					final Matcher splitMatcher = Pattern.compile(" ").matcher(substr);
					int splitOffset = 0;
					while(splitMatcher.find())
					{
                        fragments.add(new TermMatch(normalizedQuery, actualStart + splitOffset, actualStart + splitMatcher.end(), type, 0.0f));
                        splitOffset = splitMatcher.end();
					}
				}
				else
				{
					/* single-character match */
					fragments.add(new TermMatch(normalizedQuery, actualStart, actualEnd + 1, type, 0.0f));
				}
			}

            offsetNanos += elapsedSince(s2);

            final long s4 = System.nanoTime();
            // The Snippet gets a zero score and the regex match count; its highlight and fragment
            // timings are added to this searcher's totals below.
            final Snippet snippet = new Snippet(matchCount, 0.0f, fragments, intext, isVerbose());
            snippet.setCfis(scoredHit.cfis);
            snippet.setPath(scoredHit.path);
            snippets.add(snippet);
            fragmentNanos += elapsedSince(s4);

            scoreNanos += snippet.getHighlightNanos();
            bestNanos += snippet.getBestNanos();
            fragmentTotalNanos += snippet.getFragmentNanos();
        }
        
        totalNanos = elapsedSince(start);
		return snippets;
	}
}
