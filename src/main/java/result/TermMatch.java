package result;

public final class TermMatch implements Comparable<TermMatch> {
    private final String term;
    private final int startOffset;
    private final int endOffset;
    private final int position;
    private final float score;

    /**
     * Container class for position and score of a term match in a document.
     *
     * @param term        original (non-normalized) term
     * @param startOffset character offset of this term in the document
     * @param endOffset   character offset of this term in the document
     * @param position    word position of this term in the document
     * @param score       score of the term
     */
    public TermMatch(String term, int startOffset, int endOffset, int position, float score) {
        this.term = term;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.position = position;
        this.score = score;
    }

    @Override
    public int compareTo(TermMatch o) {
        // Orders matches by word position only. Matches at the same position compare as equal.
        return this.position - o.position;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public int getPosition() {
        return position;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public String getTerm() {
        return term;
    }

    /**
     * @return true if the offsets of the other match contain those of this match.
     */
    public boolean contains(TermMatch other) {
        final int thisStart = this.getStartOffset();
        final int thisEnd = this.getEndOffset();
        final int otherStart = other.getStartOffset();
        final int otherEnd = other.getEndOffset();
        // This is true when the other match's offsets enclose this one's. For example, this [5,10]
        // and other [3,12] give true. Equal ranges also give true.
        return otherStart <= thisStart && otherEnd >= thisEnd;
    }

    @Override
    public String toString() {
        // The score appears only here, because no getter exposes it.
        return "[" + term + ":" + startOffset + "-" + endOffset + "," + position + "," + score + "]";
    }

}
