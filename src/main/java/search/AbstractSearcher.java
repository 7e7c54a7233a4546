package search;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.index.IndexReader;

import com.google.gson.Gson;

import result.TermMatch;

public abstract class AbstractSearcher implements Searcher {

    protected final IndexReader indexReader;
    protected final boolean verbose;
    protected int hitCount;
    protected boolean limitReached = false;
    protected String lastQuery;
    protected boolean cancelled = false;

    protected AbstractSearcher(IndexReader indexReader, boolean verbose) {
        this.indexReader = indexReader;
        this.verbose = verbose;

    }

    /**
     * Nanosecond difference from a System.nanoTime start, only meaningful between two nanoTime
     * readings.
     */
    public static long elapsedSince(long start) {
        return System.nanoTime() - start;
    }

    /**
     * Build the highlighted fragments for given term matches
     * 
     * @param matches list of the matches to process
     * @param offsetTable table which provides the path
     * @return list of fragments (as text)
     */
    protected List<String> buildFragments(List<TermMatch> matches, OffsetTable offsetTable) {
        List<String> fragments = new ArrayList<String>();
        for (TermMatch match : matches) {
            fragments.add(offsetTable.fragmentBetween(match.getStartOffset(), match.getEndOffset()));
        }
        return fragments;
    }

    /**
     * @return True to show including more details
     */
    public boolean isVerbose() {
        return verbose;
    }

    /**
     * Parse the serialized form of offset table to {@code OffsetTable}.
     * 
     * @param cfi the serialized offset table
     * @return the parsed offset table
     */
    protected OffsetTable parseOffsets(String cfi) {
        // Expects a JSON-like array of [offset, name] pairs.
        return new OffsetTable(new Gson().fromJson(cfi, Object[][].class));
    }

    /**
     * Clears the marker that indicates that the term limit of the query rewrite was reached.
     */
    protected void clearLimitReached() {
        this.limitReached = false;
    }

    protected static class OffsetTable {

        private final int[] offsets;
        private final String[] names;

        /**
         * Each row must hold a Number at 0 and a String at 1, else a ClassCastException is thrown;
         * offsets are taken ascending.
         */
        public OffsetTable(Object[][] list) {
            offsets = new int[list.length];
            names = new String[list.length];

            for (int i = 0; i < list.length; i++) {
                offsets[i] = ((Number)list[i][0]).intValue();

                names[i] = (String)list[i][1];
            }
        }

        /**
         * Split two paths at the last common '/' before their first difference (or before a ':'). For
         * example <b>/a/b/c/d1/e</b> and <b>/a/b/c/d2/f/g</b> give <b>/a/b/c,/d1/e,/d2/f/g</b>
         * 
         * @param path1 first path
         * @param path2 second path
         * @return common part, rest of path1 and rest of path2, separated by commas
         */
        private String splitAtCommonPath(String path1, String path2) {
            int index = 0;
            int maxLength = Math.min(path1.length(), path2.length());
            // The split point is the last '/' before the first difference or ':'; with no common
            // '/' the index stays 0 and the common part is empty.
            for (int i = 0; i < maxLength; i++) {
                char char1 = path1.charAt(i);
                char char2 = path2.charAt(i);
                if (char1 == ':') {
                    break;
                }
                if (char1 != char2) {
                    break;
                }
                if (char1 == '/') {
                    index = i;
                }
            }
            // split result in 3 fragments: <common part>,<path1 diff>,<path2 diff>
            String result = path1.substring(0, index) + "," + path1.substring(index);
            result += "," + path2.substring(index);
            return result;
        }

        /**
         * Offsets equal to a boundary fall into the earlier segment; offsets past the last
         * boundary map to the last segment, e.g. offsets [0,100,250] with 120 gives segment 1.
         */
        private int findSegment(int txtOffset) {
            int lastOffset = 0;
            for (int i = 1; i < offsets.length; i++) {
                if (lastOffset <= txtOffset && txtOffset <= offsets[i]) {
                    return i - 1;
                }
                lastOffset = offsets[i];
            }
            return offsets.length - 1;
        }

        private String describeOffset(int txtOffset) {
            int maxSegment = findSegment(txtOffset);
            // Result is relative to the segment start, e.g. 120 in segment starting at 100 gives
            // name:20.
            int snippetOffset = txtOffset - offsets[maxSegment];
            return names[maxSegment] + ":" + snippetOffset;
        }

        /**
         * Create the fragment between 2 offsets
         * @param offset1, first offset
         * @param offset2, second offset
         * @return path fragment, describing fragment between two offsets
         */
        protected String fragmentBetween(int offset1, int offset2) {
            // Both ends are described as name:offset paths before splitting, so fragments in one
            // segment share their path prefix.
            String txtOffset1 = describeOffset(offset1);
            String txtOffset2 = describeOffset(offset2);
            return splitAtCommonPath(txtOffset1, txtOffset2);
        }
    }
}
