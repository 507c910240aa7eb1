// Stand-in for Google Drive's DriveResource: a file whose metadata can be read.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveResource {
    private final Metadata metadata;

    DriveResource(Metadata metadata) {
        this.metadata = metadata;
    }

    public interface MetadataResult extends Result {
        Metadata getMetadata();
    }

    /** Reads the metadata: this stand-in has it at hand, so the result is ready at once. */
    public PendingResult<MetadataResult> a(GoogleApiClient client) {
        return PendingResults.immediatePendingResult(new MetadataResult() {
            @Override
            public Metadata getMetadata() {
                return metadata;
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }
}
