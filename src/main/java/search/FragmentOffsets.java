/*
 * Computes a display window of about 72 characters around a hit in a text, optionally widened to
 * whole words. expand must run before the getters, which otherwise return zero.
 */
package search;

/**
 * Precise offsets of a snippet and it's limits using certain boundaries
 * 
 */
public class FragmentOffsets {
    private int expandedStart;
    private int expandedEnd;
    private final int hitStart;
    private final int hitEnd;
    private final String text;
    private final int textLength;

    FragmentOffsets(int start, int end, String txt) {
        hitStart = start;
        hitEnd = end;
        text = txt;
        textLength = txt.length();
    }

    private int wordStart(int i) {
        while (i > 0 && Character.isLetterOrDigit(text.charAt(i))) {
            i--;
        }
        return i;
    }

    private int wordEnd(int i) {
        while (i < textLength && Character.isLetterOrDigit(text.charAt(i))) {
            i++;
        }
        return i;
    }

    void expand(boolean atBoundaries) {
        if (textLength < 80) {
            expandedStart = 0;
            expandedEnd = textLength;
            // all text is very small
            return;
        }

        int offsetLen = hitEnd - hitStart;
        if (offsetLen > 72) {
            // do not expand when long text is displayed
            this.expandedStart = hitStart;
            this.expandedEnd = hitEnd;
            return;
        }
        // The slack of 72 minus the hit length is split around the hit, and whatever the right end
        // loses at the end of the text is added on the left. In a 100-character text, a hit from
        // 90 to 95 gives left 57, right 100, gained 43 and start 28, so the window is 28 to 100.
        int targetLeft = Math.max(0, hitStart - (72 - offsetLen) / 2);
        int targetRight = Math.min(text.length(), hitEnd + (72 - (hitEnd - targetLeft)));
        int gained = (targetRight - targetLeft);
        this.expandedEnd = targetRight;
        this.expandedStart = Math.max(0, targetLeft - (72 - gained));
        if (atBoundaries) {
            // wordStart stops on the non-letter before a word, or at 0; wordEnd stops just past
            // the word, or at the text length.
            expandedStart = wordStart(expandedStart);
            expandedEnd = wordEnd(expandedEnd);
        }
    }

    public int getExpandedEnd() {
        return expandedEnd;
    }

    public int getExpandedStart() {
        return expandedStart;
    }

    @Override
    public String toString() {
        return "FragmentOffsets [base1=" + hitStart + ", base2=" + hitEnd + ", expanded1=" + expandedStart
            + ", expanded2=" + expandedEnd + "]";
    }
}
