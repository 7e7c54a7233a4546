package app.reader;

import com.cyvotra.mylbw.model.AnnotationPlace;
import com.cyvotra.mylbw.model.PageData;
import com.cyvotra.mylbw.model.docinfo.Word;

import java.util.ArrayList;
import java.util.List;

import reader.ContentRepository;

/**
 * Joins word tokens into display text, putting single spaces between words except around
 * punctuation that attaches to its neighbour.
 */
public class WordJoiner {

    private static char[] CLOSING_PUNCT = {',', '.', '!', '?', ';', ')', '>', ']', '}',
            '’', '”', '»', ':', '/', '…', '%', '“'};
    private static char[] OPENING_PUNCT = {'(', '<', '[', '{', '‘', '«', '/', '$', '€', '#', '№', '„'};

    /**
     * Builds phrase from a sequence of words
     *
     * @param wordList list of Word
     * @return phrase
     */
    public static String join(List<Word> wordList) {
        StringBuilder sb = new StringBuilder();
        boolean isSpaceNeeded = true;
        Word prev = null;

        for (Word word : wordList) {
            // The first word never gets a leading space, and a word after an opening mark attaches
            // to it directly; the flag is then reset so only one word is affected.
            if (prev == null || !isSpaceNeeded) {
                if (!isSpaceNeeded) {
                    // handle the exception indicator
                    isSpaceNeeded = true;
                }

            } else {
                // check if we have to append single space
                String wordStr = word.getWord();
                // Null or empty words are skipped only after the first word, so they are never
                // appended there; at the first position a null word is appended as the text
                // "null".
                if (wordStr == null || wordStr.isEmpty())
                    continue;

                char firstChar = wordStr.charAt(0);

                boolean isSpaceRequired = true;
                for (char c : CLOSING_PUNCT) {
                    if (firstChar == c) {
                        isSpaceRequired = false;
                        break;
                    }
                }
                // An opening mark such as "(" suppresses the space before the next word, so "("
                // then "a" gives "(a". Because '/' is in both tables it attaches on both sides:
                // "a", "/", "b" gives "a/b".
                for (char c : OPENING_PUNCT) {
                    if (firstChar == c) {
                        isSpaceNeeded = false;
                        break;
                    }
                }

                if (isSpaceRequired)
                    sb.append(' ');
            }

            sb.append(word.getWord());
            prev = word;
        }
        return sb.toString();
    }

    public static String extractText(ContentRepository src, AnnotationPlace annotationPlace) {
        List<Word> wordList = new ArrayList<>();

        // Start and end pages are inclusive; pages with no data or no words are skipped without
        // error.
        for (int page = annotationPlace.getStartPage(); page <= annotationPlace.getEndPage(); ++page) {

            PageData pageData = src.getPageData2(annotationPlace.getVersionId(), page);
            if (pageData == null)
                continue;

            pageData.parseWordsData();
            List<Word> words = pageData.getWords();

            if (words == null || words.isEmpty())
                continue;

            int startWord = 0;
            boolean isStartPage = page == annotationPlace.getStartPage();
            boolean isEndPage = page == annotationPlace.getEndPage();

            // Word indexes apply only on the boundary pages; middle pages contribute all their
            // words. On a single-page range both bounds apply to the same page.
            if (isStartPage)
                startWord = annotationPlace.getStartWord();

            int endWord = words.size() - 1;
            if (isEndPage)
                endWord = annotationPlace.getEndWord();

            // endWord is inclusive, hence the +1; for example startWord 2 and endWord 4 take words
            // 2, 3 and 4. Indexes outside the page's word list make subList throw.
            wordList.addAll(words.subList(startWord, endWord + 1));
        }

        return WordJoiner.join(wordList);
    }

}
