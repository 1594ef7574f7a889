/*
 * Cursor loader that turns the flat media-store picture query into a list of albums. The base
 * CursorLoader runs the query (non-empty pictures, newest first). loadInBackground walks that
 * cursor once, counting every picture and grouping by bucket id, and returns a MatrixCursor with
 * the all-pictures row first and then one row per bucket.
 */
package com.renmenex.thor.albumshelp.model.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the picture albums (folders) of the media store: the first row is the album of all
 * pictures, then one row per folder, newest first. Columns: _id (the bucket id), bucket_display_name,
 * cover (media id of the newest picture) and count.
 */
public class AlbumLoader extends CursorLoader {
    /**
     * _id value of the all-pictures row; the bucket rows carry their bucket id string in the same
     * column.
     */
    private static final String ALBUM_ID_ALL = "-1";
    private static final String ALBUM_NAME_ALL = "所有图片";
    private static final String COLUMN_COVER = "cover";
    private static final String COLUMN_COUNT = "count";
    private static final String[] COLUMNS = {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, COLUMN_COVER, COLUMN_COUNT};
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    private AlbumLoader(Context context) {
        // The "size > 0" selection skips empty records. Sorting by DATE_TAKEN descending means the
        // first picture seen for any bucket is its newest, which is why the first id becomes the
        // cover.
        super(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                MediaStore.Images.Media.SIZE + ">0", null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
    }

    public static CursorLoader newInstance(Context context) {
        return new AlbumLoader(context);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor pictures = super.loadInBackground();
        MatrixCursor albums = new MatrixCursor(COLUMNS);
        // LinkedHashMap keeps the order in which buckets are first met, so albums come out ordered
        // by their newest picture. For example, pictures A(X), B(Y), C(X), newest first, give the
        // rows all(cover A, 3), X(cover A, 2), Y(cover B, 1).
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        long allCover = 0;
        int allCount = 0;
        if (pictures != null) {
            try {
                while (pictures.moveToNext()) {
                    // Column indexes follow PROJECTION: 0 is the id, 1 the bucket id, 2 the bucket
                    // name.
                    long id = pictures.getLong(0);
                    String bucketId = pictures.getString(1);
                    String name = pictures.getString(2);
                    if (allCount == 0) {
                        allCover = id;
                    }
                    allCount++;
                    Object[] row = buckets.get(bucketId);
                    if (row == null) {
                        buckets.put(bucketId, new Object[]{bucketId, name, id, 1});
                    } else {
                        // The count is boxed in the shared Object[] row, so it is unboxed,
                        // incremented and stored back in place.
                        row[3] = (Integer) row[3] + 1;
                    }
                }
            } finally {
                // The query cursor is closed here because only the built MatrixCursor is handed
                // back to the loader.
                pictures.close();
            }
        }
        // The all-pictures row is added even when the query returns nothing or null; it then has
        // cover 0 and count 0.
        albums.addRow(new Object[]{ALBUM_ID_ALL, ALBUM_NAME_ALL, allCover, allCount});
        for (Object[] row : buckets.values()) {
            albums.addRow(row);
        }
        return albums;
    }
}
