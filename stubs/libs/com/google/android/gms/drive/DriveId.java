// Stand-in for Google Drive's DriveId: names a file; with no Drive service here it also carries the file's metadata.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

public class DriveId implements Parcelable {
    private final String resourceId;
    private final Metadata metadata;

    public DriveId(String resourceId, Metadata metadata) {
        this.resourceId = resourceId;
        this.metadata = metadata;
    }

    /** The id as a string. */
    public String encodeToString() {
        return resourceId;
    }

    /** The file as a resource. */
    public DriveResource u() {
        return new DriveResource(metadata);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(resourceId);
        out.writeString(metadata.getTitle());
        out.writeString(metadata.d());
        out.writeLong(metadata.e());
        out.writeString(metadata.a());
    }

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel in) {
            return new DriveId(in.readString(), new Metadata(in.readString(), in.readString(),
                    in.readLong(), in.readString()));
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
