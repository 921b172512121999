package com.zalvitro.androidreader.downloads.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Download states for {@link com.zalvitro.androidreader.downloads.Download Download} objects.
 */
public enum DownloadState {

    /**
     * In this state content is available for download.
     */
    @SerializedName("available")
    AVAILABLE,

    /**
     * In this state content is queued in the download queue but the
     * download has not started yet.
     */
    @SerializedName("queued")
    QUEUED,

    /**
     * In this state content is currently downloading.
     */
    @SerializedName("downloading")
    DOWNLOADING,

    /**
     * In this state content has downloaded and is ready to be unzipped.
     */
    @SerializedName("downloaded")
    DOWNLOADED,

    /**
     * In this state content has been downloaded and unzipped.
     */
    @SerializedName("unzipped")
    UNZIPPED,

    /**
     * In this state content has been deleted.
     */
    @SerializedName("deleted")
    DELETED,

    /**
     * In this state content is currently deleting.
     */
    @SerializedName("deleting")
    DELETING;
}
