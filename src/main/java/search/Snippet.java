package search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import result.TermMatch;

public class Snippet
{
	
	/**
	 * Matches a lone capital letter, then an ampersand that may be wrapped in highlight markers
	 * and have spaces around it, then another capital; replacing with the three groups turns "A &
	 * B" into "A&B".
	 */
	private static final Pattern pattern = Pattern.compile("(?<![A-Za-z]{1})([A-Z]{1})\\s*([\u25ba\u25c4]*\\&[\u25ba\u25c4]*)\\s*([A-Z]{1})");
    private List<String> cfis;
	private int path;
	/**
	 * One Matcher reused by every highlight call on this snippet, reset to each new input.
	 */
	private Matcher matcher = pattern.matcher("");
	private boolean hasAmpersand = false;
    private String bestFragment = "";
    private final Set<String> highlightedTerms = new LinkedHashSet<String>();
    private List<String> snippets = new ArrayList<String>(0);
    private long highlightNanos = 0, bestNanos = 0, fragmentNanos = 0;
    private final int matchCount;
	private final float score;
    private final String text;
    private final List<TermMatch> fragments;
    
    /**
     * A match boundary whose type is the start or end kind; ordering uses the offset alone, so
     * boundaries at the same offset keep their insertion order under the stable Collections.sort.
     */
    private static class Offset implements Comparable<Offset>
    {
        int offset;
        int type;

        private static  int startType = 1;
        private static int endType = 2;
        
        public Offset(final int offset, final int type)
        {
            this.offset = offset;
            this.type = type;
        }
        
        static int getEndType()
        {
            return endType;
        }
        static int getStartType()
        {
            return startType;
        }
        @Override
        public int compareTo(final Offset o)
        {
            return offset - o.offset;
        }
        public boolean isSameAs(final Offset otherOffset) 
        {
            return otherOffset.offset == this.offset && otherOffset.type == this.type;
        }
        @Override
        public String toString()
        {
            return "OffsetInfo [offset=" + offset + ", type=" + type + "]";
        }
    }

	public Snippet(final int matchCount, final float score, final List<TermMatch> termMatches, final String text, final boolean isVerbose)
	{
		this.matchCount = matchCount;                     
		this.score = score;
		this.text = text;
		// fragments is the caller's list, which is sorted in place just below, so the caller sees
		// the new order too.
		this.fragments = termMatches;

        /* Sort offsets in ascending order */
        Collections.sort(termMatches, new Comparator<TermMatch>()
        {
            @Override
            public int compare(final TermMatch offset1, final TermMatch offset2)
            {
                return offset1.getStartOffset() - offset2.getStartOffset();
            }
        });
        
        /* Compute best fragment and build snippets */    
        if(matchCount > 0)
        {
            bestFragment = computeBestFragment();

            for(final TermMatch match : termMatches)
            {
                // Terms are normalized before they are stored, and the LinkedHashSet drops repeats
                // while keeping first-seen order.
                highlightedTerms.add(highlight(text.substring(match.getStartOffset(), match.getEndOffset())));
                
                if(isVerbose)
                {
                    final List<Offset> offsets = new ArrayList<Offset>(2);
                    offsets.add(new Offset(match.getStartOffset(), Offset.getStartType()));
                    offsets.add(new Offset(match.getEndOffset(), Offset.getEndType()));
                    Collections.sort(offsets);
                    snippets.add(buildFragment(offsets, text));
                }
            }
        }
	}

    /**
     * Copies text without leading or trailing spaces, collapsing space runs and dropping a space
     * before closing punctuation or after an opening bracket, while keeping highlight markers.
     * Output lags one character: each prevChar is written only once the next real character
     * decides whether it survives. E.g. "word ." gives "word." and "( a" gives "(a".
     */
    private String normalizeText(final String text)
	{
        hasAmpersand = false;
        final int len = text.length();
        
		/* remove leading spaces */
		int i = 0;
		while(text.charAt(i) == ' ')
			i++;
		char prevChar, c;
		final StringBuilder buffer = new StringBuilder(len);
		boolean skip = false;
		prevChar = text.charAt(i++);
		String tags;
		for(; i < len; i++)
		{
			tags = "";
			/* collect highlight markers */
			for(; i < len; i++)
			{
				c = text.charAt(i);
				// Markers are gathered apart from real characters, so they never become prevChar
				// and are still appended when a space before punctuation is dropped.
				if(c == '\u25ba'|| c == '\u25c4')
					tags += c;
				else
					break;
			}
			
			if(i < len)
			{
				c = text.charAt(i);
				
				if(c == '\u0026')	
					hasAmpersand = true;

				/* collapse multiple spaces */
				if(prevChar == ' ' && c == ' ')
					continue;

				/* drop spaces before closing punctuation */
				if(!(prevChar == ' ' && 
							   (c == '.' 
								|| c == ','
								|| c == ':'
								|| c == ')'
								|| c == '\u201c'
								|| c == '/'
								|| c == '?'
								|| c == ';'
								|| c == ']'
								|| c == '%'
								|| c == '!'	
								|| c == '\u2018'	
								|| c == '*'	
								|| c == '\u2019'	
								|| c == '_'	
								|| c == '\u003b'	
								|| c == '\u201d'	
								|| c == '\u2030'	
								|| c == '\u0040'
								|| c == '\u201a'	
								|| c == '\u00ab'
								|| c == '\u007d'
						)))
				{
					/* drop the space after an opening bracket */
					if ( !skip )
						buffer.append(prevChar);
					else
						skip = false;
					
					// Flags the following space to be skipped when its own turn to be written
					// comes; the bracket itself was just appended.
					if(c == ' ' && (prevChar == '('
									|| prevChar == '\u201e'
									|| prevChar == '['
									|| prevChar == '\u00bb'))
						skip =  true;
				}
				prevChar = c;
			}
			
			/* keep highlight markers */
			if(tags.length() > 0)
				buffer.append(tags);
		}
		// Flushes the last pending character, which the loop never writes.
		buffer.append(prevChar);

        /* remove trailing spaces */
        if (buffer.length() > 0)
        {
            i = buffer.length(); // from last char.
            while (i > 0 && buffer.charAt(i - 1) == ' ')
                i--;
            if (i != buffer.length() ) {
                buffer.delete(i, buffer.length());
            }
        }
        return buffer.toString();
	}

    /**
     * Returns the excerpt for the window that holds the most match starts. Each match is expanded
     * to a window by FragmentOffsets, and prefix counts make each window's count a single
     * subtraction.
     */
    private String computeBestFragment()
    {
        final long start = System.nanoTime();
        // One extra slot so that a window ending at text.length() still indexes the map.
        final int len = text.length() + 1;
        final int[] matchesMap = new int[len];
        Iterator<TermMatch> currentToken = fragments.iterator();
        TermMatch    currentOffsetInfo = currentToken.next();
        int k = 0;
        boolean reachedLastOffset = false;
        
        /* build map of matches */
        for(int i = 0; i < len; i++)
        {
            // matchesMap[i] counts matches starting at or before i; e.g. starts 10, 30 and 200
            // give map[9]=0, map[10]=1 and map[30..199]=2.
            if(!reachedLastOffset && i == currentOffsetInfo.getStartOffset())
            {
                ++k;
                if(currentToken.hasNext())
                    currentOffsetInfo = currentToken.next();
                else
                    reachedLastOffset = true;
            }
            matchesMap[i] = k;
        }
        
        /* calculate density of matched terms for each fragment */
        int bestScore = -1;
        int bestStart = -1;
        int bestEnd   = -1;
        for(final TermMatch tokenInfo : fragments)
        {
            final FragmentOffsets fo = new FragmentOffsets(tokenInfo.getStartOffset(), tokenInfo.getEndOffset(), text);
            fo.expand(false);
            final int start1 = fo.getExpandedStart();
            final int end = fo.getExpandedEnd();

            // Counts starts in (start1, end]; with the starts above and a window 0..120 the score
            // is 2. The strict > below keeps the earliest window on ties.
            final int score = matchesMap[end] - matchesMap[start1];

            if(score > bestScore)
            {
                bestStart = start1;
                bestEnd = end;
                bestScore = score;
            }
        }

        /* set best fragment */
        final List<Offset> matchList = new ArrayList<Offset>(80);
        for(final TermMatch match : fragments)
        {
            final int offset = match.getStartOffset();
            // Only matches starting inside the chosen window are marked; because the list is
            // sorted by start, the scan stops once a start passes the window end.
            if(offset >= bestStart && offset < bestEnd)
            {
                matchList.add(new Offset(match.getStartOffset(), Offset.getStartType()));
                matchList.add(new Offset(match.getEndOffset(), Offset.getEndType()));
            }
            if(offset > bestEnd)
                break;
        }

        /* sort matches to build best fragment */
        Collections.sort(matchList);

        /* build best fragment */
        bestNanos += System.nanoTime() - start;
        final String bestFragment = buildFragment(matchList, text);
        return bestFragment;
    }

    private String buildFragment(final List<Offset> matchList, final String text)
    {
        final long start = System.nanoTime();
        final FragmentOffsets fo = new FragmentOffsets(matchList.get(0).offset, matchList.get(matchList.size() - 1).offset, text);
        fo.expand(true);
        final int fragmentStart = fo.getExpandedStart();
        final int fragmentEnd   = fo.getExpandedEnd();

        /* sentinel */
        matchList.add(new Offset(fragmentEnd, Offset.getEndType()));

        /* highlight */
        final StringBuffer fragment = new StringBuffer(matchList.size() + 96);
        // Text before the first boundary is copied unmarked; the sentinel appended to the caller's
        // list makes the loop also emit the last real boundary's marker and the text after it up
        // to fragmentEnd.
        fragment.append(text.substring(fragmentStart, matchList.get(0).offset)); /* append leading text */
        for(int i = 1; i < matchList.size(); i++)
        {
            final Offset prevMatch = matchList.get(i - 1);
            final Offset currMatch = matchList.get(i);
            // A boundary identical to the next one is skipped so that it is marked once, except
            // for the final pair, which must always flush the text up to the sentinel.
            if(!prevMatch.isSameAs(currMatch) || i == matchList.size() - 1)
            {
                fragment.append(prevMatch.type == Offset.getStartType() ? '\u25ba' : '\u25c4');
                fragment.append(text.substring(prevMatch.offset, currMatch.offset));
            }
        }
        
        // Timing stops before highlight, whose cost goes to highlightNanos instead.
        fragmentNanos += System.nanoTime() - start;

        final String best = highlight(fragment.toString());

        /* trim fragment if it is not at the beginning / end */
        if(fragmentStart != 0 && fragmentEnd < text.length())
            return "..." + best + "...";
        else if(fragmentStart != 0)
            return "..." + best;
        else if(fragmentEnd < text.length())
            return best + "...";
        return best;
    }
    
	/**
	 * Normalizes spacing, then runs the ampersand rewrite only when normalizeText saw an
	 * ampersand.
	 */
	public String highlight(final String text)
	{
		final long start = System.nanoTime();
		String result = this.normalizeText(text);

        /* remove spaces around '&' between single capital letters */
		if(hasAmpersand)
		{
			matcher.reset(result);
			result = matcher.replaceAll("$1$2$3");
		}
		
		highlightNanos += System.nanoTime() - start;
		return result;
	}

    public String getBestFragment()
    {
        return bestFragment;
    }
	
    public List<String> getCfis()
	{
		return cfis;
	}

	public int getMatchCount()
	{
		return matchCount;
	}

	public int getPath()
	{
		return path;
	}


	public float getScore()
	{
		return score;
	}

	public List<TermMatch> getFragments()
    {
        return fragments;
    }

    public long getHighlightNanos()
    {
        return highlightNanos;
    }
    
    public long getBestNanos()
    {
        return bestNanos;
    }
    
    public long getFragmentNanos()
    {
        return fragmentNanos;
    }

    public Set<String> getHighlightedTerms()
    {
        return highlightedTerms;
    }

    /**
     * SubstringSearch sets this to one cfi fragment per match when the document has a cfiIndex
     * field.
     */
    public void setCfis(final List<String> cfis)
	{
		this.cfis = cfis;
	}

	/**
	 * SubstringSearch sets this from the document's PATH field when the document has no cfiIndex
	 * field.
	 */
	public void setPath(final int path)
	{
		this.path = path;
	}
}
