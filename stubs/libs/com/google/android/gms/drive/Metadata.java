// Stand-in for Google Drive's file metadata.
package com.google.android.gms.drive;

public class Metadata {
    private final String title;
    private final String extension;
    private final long size;
    private final String link;

    public Metadata(String title, String extension, long size, String link) {
        this.title = title;
        this.extension = extension;
        this.size = size;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    /** The file's extension. */
    public String d() {
        return extension;
    }

    /** The file's size in bytes. */
    public long e() {
        return size;
    }

    /** The link that opens the file in a browser. */
    public String a() {
        return link;
    }
}
