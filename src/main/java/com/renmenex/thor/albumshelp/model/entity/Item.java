/*
 * Value object for one media-store picture, identified by its id alone.
 */
package com.renmenex.thor.albumshelp.model.entity;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * One picture of the media store; items are equal when they have the same media id.
 */
public class Item {
    public final long id;
    public final String mimeType;
    public final Uri uri;
    public final long size;

    public Item(long id, String mimeType, long size) {
        this.id = id;
        this.mimeType = mimeType;
        // Content Uri for this image, built by appending the id as the last path segment of the
        // external images Uri.
        this.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        this.size = size;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Item)) {
            return false;
        }
        // Only the id is compared, so two Items with the same id but a different mimeType or size
        // are equal; list lookups such as contains or remove rely on this.
        return id == ((Item) obj).id;
    }

    @Override
    public int hashCode() {
        // Hashes the id only, matching equals.
        return Long.valueOf(id).hashCode();
    }
}
