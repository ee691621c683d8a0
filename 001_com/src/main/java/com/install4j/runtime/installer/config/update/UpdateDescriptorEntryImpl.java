/*
 * Holds one entry of an update descriptor: the range of installed versions it applies to, the
 * media file to download with its name and size, and the JRE requirements. Most fields are fixed
 * at construction. The target media file id, the MD5 and SHA-256 sums, and the protected file size
 * can change afterwards, through setters or subclasses. UpdateDescriptorImpl collects such entries
 * under a base URL.
 */
package com.install4j.runtime.installer.config.update;

import com.install4j.api.update.UpdateDescriptorEntry;

/**
 * An entry of an update descriptor. The checksums are set once the media file is written.
 */
public class UpdateDescriptorEntryImpl implements UpdateDescriptorEntry {
    private String targetMediaFileId;
    private final String updatableVersionMin;
    private final String updatableVersionMax;
    /**
     * Not final and protected, so subclasses may overwrite the size passed to the constructor;
     * getFileSize returns whatever value was stored last.
     */
    protected long fileSize;
    private final String fileName;
    private final String newVersion;
    private final String newMediaFileId;
    private final String bundledJre;
    private final String jreMinVersion;
    private final boolean archive;
    private final boolean singleBundle;
    private final String jreMaxVersion;
    private final String comment;
    /**
     * Both checksums stay null until their setters are called, because the constructor does not
     * take them.
     */
    private String md5Sum;
    private String sha256Sum;

    /**
     * The parameter order differs from the field order: the JRE maximum version and the comment
     * come second and third, and the updatable version range comes last. Positional calls must
     * follow this signature, since many adjacent parameters are Strings and a swap would still
     * compile.
     */
    public UpdateDescriptorEntryImpl(String targetMediaFileId, String jreMaxVersion, String comment, long fileSize, String fileName,
                                     String newVersion, String newMediaFileId, String bundledJre, String jreMinVersion, boolean archive, boolean singleBundle,
                                     String updatableVersionMin, String updatableVersionMax) {
        this.targetMediaFileId = targetMediaFileId;
        this.updatableVersionMin = updatableVersionMin;
        this.updatableVersionMax = updatableVersionMax;
        this.fileSize = fileSize;
        this.fileName = fileName;
        this.newVersion = newVersion;
        this.newMediaFileId = newMediaFileId;
        this.bundledJre = bundledJre;
        this.jreMinVersion = jreMinVersion;
        this.archive = archive;
        this.singleBundle = singleBundle;
        this.jreMaxVersion = jreMaxVersion;
        this.comment = comment;
    }

    @Override
    public String getTargetMediaFileId() {
        return targetMediaFileId;
    }

    public void setTargetMediaFileId(String targetMediaFileId) {
        this.targetMediaFileId = targetMediaFileId;
    }

    @Override
    public String getUpdatableVersionMin() {
        return updatableVersionMin;
    }

    @Override
    public String getUpdatableVersionMax() {
        return updatableVersionMax;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getNewVersion() {
        return newVersion;
    }

    @Override
    public String getNewMediaFileId() {
        return newMediaFileId;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public String getMd5Sum() {
        return md5Sum;
    }

    public void setMd5Sum(String md5Sum) {
        this.md5Sum = md5Sum;
    }

    @Override
    public String getSha256Sum() {
        return sha256Sum;
    }

    public void setSha256Sum(String sha256Sum) {
        this.sha256Sum = sha256Sum;
    }

    @Override
    public String getBundledJre() {
        return bundledJre;
    }

    @Override
    public String getJreMinVersion() {
        return jreMinVersion;
    }

    @Override
    public String getJreMaxVersion() {
        return jreMaxVersion;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public boolean isArchive() {
        return archive;
    }

    @Override
    public boolean isSingleBundle() {
        return singleBundle;
    }
}
