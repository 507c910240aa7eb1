// Stand-in for Google Drive's file metadata.
package com.google.android.gms.drive;

public interface Metadata {
    String getTitle();

    /** The file's extension. */
    String d();

    /** The file's size in bytes. */
    long e();

    /** The link that opens the file in a browser. */
    String a();
}
