// Stand-in for spyglass's query token receiver: told each time the query token changes.
package com.linkedin.android.spyglass.tokenization.interfaces;

import com.linkedin.android.spyglass.tokenization.QueryToken;

import java.util.List;

public interface QueryTokenReceiver {
    /** Returns the buckets of the suggestions (unused here). */
    List<String> onQueryReceived(QueryToken queryToken);
}
