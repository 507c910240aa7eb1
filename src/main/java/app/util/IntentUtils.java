/*
 * Builds a GET_CONTENT intent whose OPENABLE category limits the choice to content readable as a
 * stream.
 */
package app.util;

import android.content.Intent;

public final class IntentUtils {

    // Opens any app that can hand back content of this mime type, e.g. "image/*"
    public static Intent pickContent(String mime) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType(mime).addCategory(Intent.CATEGORY_OPENABLE);
    }
}
