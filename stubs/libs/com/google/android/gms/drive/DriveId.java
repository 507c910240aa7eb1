// Stand-in for Google Drive's DriveId: names a file; only the picker's result would carry one.
package com.google.android.gms.drive;

import android.os.Parcelable;

public interface DriveId extends Parcelable {
    String encodeToString();

    DriveResource asDriveResource();
}
