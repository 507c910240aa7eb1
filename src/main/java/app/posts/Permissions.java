/*
 * Keeps the granted permission keys in one static set that set replaces whole and has only reads.
 * Until set runs, every check answers false.
 */
package app.posts;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * What the signed-in user may do, e.g. "polls.view". Filled by the login's prefetch.
 */
public final class Permissions {

    /**
     * volatile, so a set swapped in on the prefetch worker is seen by readers on other threads.
     */
    private static volatile Set<String> granted = Collections.emptySet();

    public static boolean has(String permission) {
        return granted.contains(permission);
    }

    // Replaces everything held before
    public static void set(Collection<String> permissions) {
        granted = new HashSet<>(permissions);
    }
}
