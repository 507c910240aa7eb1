// Stand-in for Google Drive's file metadata.
package com.google.android.gms.drive;

public interface Metadata {
    String getTitle();

    String getFileExtension();

    /** In bytes. */
    long getFileSize();

    /** The link that opens the file in a browser. */
    String getAlternateLink();
}
