// Stand-in for spyglass's query token receiver: told each time the query token changes.
package b.f.a.a.c.b;

import b.f.a.a.c.c_2;

import java.util.List;

public interface a_2 {
    /** Returns the buckets of the suggestions (unused here). */
    List<String> onQueryReceived(c_2 queryToken);
}
