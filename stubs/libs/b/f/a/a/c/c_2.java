// Stand-in for spyglass's query token: the words typed after '@' and where the '@' stands.
package b.f.a.a.c;

public class c_2 {
    private final String keywords;
    private final int start;

    public c_2(String keywords, int start) {
        this.keywords = keywords;
        this.start = start;
    }

    public String getKeywords() {
        return keywords;
    }

    /** Index of the '@' in the editor text. */
    public int getStart() {
        return start;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof c_2 && ((c_2) o).start == start && ((c_2) o).keywords.equals(keywords);
    }
}
