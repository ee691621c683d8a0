package com.install4j.api.update;

/**
 * One media file of an update descriptor: which installations it updates and what it contains.
 */
public interface UpdateDescriptorEntry {
    String getTargetMediaFileId();

    String getUpdatableVersionMin();

    String getUpdatableVersionMax();

    String getFileName();

    String getNewVersion();

    String getNewMediaFileId();

    long getFileSize();

    String getMd5Sum();

    String getSha256Sum();

    String getBundledJre();

    String getJreMinVersion();

    String getJreMaxVersion();

    boolean isArchive();

    boolean isSingleBundle();
}
