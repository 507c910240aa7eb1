/*
 * Keeps the enabled feature keys in one static set that set replaces whole and isEnabled only
 * reads; the set is never changed after it is assigned.
 */
package app.posts;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Features the network's settings turn on, e.g. "file.upload". Filled by the login's prefetch.
 */
public final class Features {

    /**
     * volatile, so a set swapped in on the prefetch's worker is seen by readers on other threads.
     * It starts empty, so every check is false until set runs.
     */
    private static volatile Set<String> enabled = Collections.emptySet();

    public static boolean isEnabled(String feature) {
        return enabled.contains(feature);
    }

    // Replaces everything held before with the features that are on
    public static void set(Collection<String> features) {
        enabled = new HashSet<>(features);
    }
}
