// Stand-in for spyglass's query token: the words typed after '@' and where the '@' stands.
package com.linkedin.android.spyglass.tokenization;

public class QueryToken {
    private final String keywords;
    private final int start;

    public QueryToken(String keywords, int start) {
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
        return o instanceof QueryToken && ((QueryToken) o).start == start && ((QueryToken) o).keywords.equals(keywords);
    }
}
