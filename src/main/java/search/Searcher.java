/*
 * Contract for a query engine that returns snippets for a query string.
 */
package search;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.queryparser.classic.ParseException;

public interface Searcher
{
	List<Snippet> search(String query) throws IOException, ParseException;
}
