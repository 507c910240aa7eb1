// Stand-in for spyglass's suggestions result: the suggestions found for one query token.
package b.f.a.a.b;

import b.f.a.a.c.c_2;

import java.util.List;

public class b_2 {
    private final c_2 queryToken;
    private final List<b.f.a.a.c.b_2> suggestions;

    public b_2(c_2 queryToken, List<b.f.a.a.c.b_2> suggestions) {
        this.queryToken = queryToken;
        this.suggestions = suggestions;
    }

    public c_2 getQueryToken() {
        return queryToken;
    }

    public List<b.f.a.a.c.b_2> getSuggestions() {
        return suggestions;
    }
}
