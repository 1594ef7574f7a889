package com.renmenex.thor.albumshelp.model.entity;

/**
 * Where camera shots are saved: the FileProvider authority for the file Uri, public (shared
 * Pictures folder) or app-private storage, and an optional sub-directory.
 */
public class CameraStrategy {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    /**
     * Same as the three-argument form with directory null, so no sub-directory is used.
     */
    public CameraStrategy(boolean isPublic, String authority) {
        this(isPublic, authority, null);
    }

    public CameraStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
