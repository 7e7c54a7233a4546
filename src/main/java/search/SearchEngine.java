/*
 * Opens one index reader on the configured directory and sends each query to a Lucene searcher or
 * a substring searcher, both built lazily on that same reader. Queries wrapped in angle brackets
 * go straight to substring search. Any other query tries Lucene first, and falls back to substring
 * search on an empty result or an exception only when fallbackToSubstring is set. activeSearcher
 * records the last searcher tried.
 */
package search;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.store.SimpleFSDirectory;

public class SearchEngine
{
	private LuceneSearcher luceneSearcher;
	private SubstringSearch substringSearcher;
	private AbstractSearcher activeSearcher;

    private final IndexLocation location;
	private final boolean fallbackToSubstring;
    private final boolean ignoreCase;
	private IndexReader reader;

	public SearchEngine(final IndexLocation indexLocation, final boolean fallbackToSubstring, final boolean ignoreCase) throws IOException
	{
		this.location = indexLocation;
		this.fallbackToSubstring = fallbackToSubstring;
        this.ignoreCase = ignoreCase;
		// The reader is opened once here and shared by both searchers, so an unreadable index
		// directory fails at construction rather than at the first search.
		this.reader = DirectoryReader.open(new SimpleFSDirectory(new File(indexLocation.getPath())));
	}

	/**
	 * Synchronized so that concurrent callers create at most one instance; both searchers are
	 * built non-verbose.
	 */
	private synchronized LuceneSearcher getLuceneSearcher() throws IOException
	{
		if(luceneSearcher == null)
			luceneSearcher = new LuceneSearcher(reader, location, false);
		return luceneSearcher;
	}

	private synchronized SubstringSearch getSubstringSearcher()
	{
		if(substringSearcher == null)
			substringSearcher = new SubstringSearch(reader, location, false);
		return substringSearcher;
	}

	
	public List<Snippet> search(final String query) throws IOException, ParseException
	{
		/* issue lucene query first */
		final String q = query.trim();
		List<Snippet> result;
		// A query of two or more characters that begins with '<' and ends with '>' skips Lucene;
		// e.g. "<foo>" goes to substring search, while "<" alone goes to Lucene.
		if(q.length() < 2 || !(q.startsWith("<") && q.endsWith(">")))
		{
			activeSearcher = getLuceneSearcher();
			try
			{
				result = luceneSearcher.search(q);
				if(result.size() <= 0)
				{
					if(fallbackToSubstring)
					{
						// normal search below
					}
					else
						return result;
				}
				else 
				{
					return result;
				}
			}
			catch(final Exception ex)
			{
				/* fallback to substring search method if set */
				if(fallbackToSubstring)
				{
					System.out.println("Lucene search failed with exception, will try substring search");
					ex.printStackTrace();
                }
				else
					throw ex;
			}
		}
        activeSearcher = getSubstringSearcher();
        return substringSearcher.search(q);
	}
}
