/*
 * Drives three vendored helpers from a plain AppCompatActivity. The album test fills a media-store
 * provider with picture rows and reads AlbumCollection's cursor, whose first row covers all listed
 * pictures and whose later rows group them by bucket. The camera test registers a capture activity
 * and checks that MediaStoreUtils starts nothing while storage is unmounted, and once storage is
 * mounted starts a capture whose output URI goes through the file provider into the app's private
 * Pictures folder. The http test sends an empty URL and waits for the error code the callback
 * receives.
 */
package com.renmenex.thor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.renmenex.thor.albumshelp.model.entity.CameraStrategy;
import com.renmenex.thor.albumshelp.model.model.AlbumCollection;
import com.renmenex.thor.albumshelp.utils.MediaStoreUtils;
import com.renmenex.thor.okhttputils.OkHttpUtils;
import com.renmenex.thor.okhttputils.request.OkHttpRequest;
import com.renmenex.thor.okhttputils.utils.ErrorCode;

import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.network.OkHttpCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stub.device.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * J67, SDK example: a screen using the vendored helpers: the picture albums of the media store
 * (the device's pictures handed as the store's answer), a camera shot through the FileProvider
 * (the camera app's answer), and the http helper's own error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class VendoredHelpersTest {

    private final AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * Inserts one image row with only the columns the album query reads; ids and dates are chosen
     * so the grouping and order can be traced.
     */
    private void picture(long id, String bucketId, String bucket, long size, long taken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media._ID, id);
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        values.put(MediaStore.Images.Media.SIZE, size);
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void albumsGroupThePicturesByFolderNewestFirst() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Picture 31 is the newest in b1 and overall, picture 30 the only nonempty one in b2;
        // picture 40 is newer still but has size 0.
        picture(12, "b1", "Camera", 1000, 100);
        picture(30, "b2", "Screenshots", 2000, 300);
        picture(31, "b1", "Camera", 1500, 310);
        picture(40, "b2", "Screenshots", 0, 400); // empty file: not listed

        List<String> albums = new ArrayList<String>();
        new AlbumCollection().loadAlbums(screen, new AlbumCollection.AlbumCallbacks() {
            @Override
            public void onAlbumLoad(Cursor cursor) {
                while (cursor.moveToNext()) {
                    albums.add(cursor.getString(0) + " " + cursor.getString(1) + " cover " + cursor.getLong(2)
                            + " count " + cursor.getInt(3));
                }
            }

            @Override
            public void onAlbumReset() {
            }
        });
        // The callback fills albums later, so the test polls with Waits.until rather than reading
        // right after loadAlbums.
        Waits.until("the albums", () -> !albums.isEmpty());
        // The first row, bucket -1, counts 3 because picture 40 is left out and takes 31, the
        // newest, as cover; Camera holds 12 and 31 with cover 31, Screenshots only 30.
        assertEquals("-1 所有图片 cover 31 count 3", albums.get(0));
        assertEquals("b1 Camera cover 31 count 2", albums.get(1));
        assertEquals("b2 Screenshots cover 30 count 1", albums.get(2));
    }

    @Test
    public void cameraShotGoesToThePrivatePicturesThroughTheFileProvider() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent resolves in the
        // shadow package manager.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        MediaStoreUtils media = new MediaStoreUtils(screen);
        // The authority and folder name given here come back below as the output URI's authority
        // and the photo's parent folder.
        media.setCameraStrategy(new CameraStrategy(false, "com.wanxingrowth.pos.fileprovider", "shop"));

        // no storage mounted: the camera is not opened
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        media.gotoCamera(screen, 7);
        // With storage unmounted no activity is started for a result.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        media.gotoCamera(screen, 7);
        Intent shot = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI the helper keeps as current is the same one handed to the camera, so the shot is
        // later found where it was asked to go.
        assertEquals(media.getCurrentUri(), output);
        assertEquals("com.wanxingrowth.pos.fileprovider", output.getAuthority());
        File photo = new File(media.getCurrentAbsolutePath());
        assertEquals(new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shop"), photo.getParentFile());
        // The URI path is /pictures/shop/ plus the file name, while the file itself lies in the
        // external-files Pictures folder under shop.
        assertEquals("/pictures/shop/" + photo.getName(), output.getPath());
        // Without the write grant the camera app could not store the shot at the provider URI.
        assertTrue((shot.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);

        // the camera app writes the shot where it was asked to and answers OK
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Four bytes are written so the length check after the result has a known value.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // Receiving RESULT_OK leaves the written file in place with its four bytes.
        shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals(4, new File(media.getCurrentAbsolutePath()).length());
    }

    @Test
    public void httpHelperAnswersABadUrlWithItsCode() {
        // A one-element array lets the anonymous callback store the code; zero means no answer
        // yet, which Waits.until polls on.
        int[] code = new int[1];
        OkHttpUtils.get().baseUrl("http://").url("").build().execute(new OkHttpCallback() {
            @Override
            public void onError(int errorCode, String errorMessage, int id, OkHttpRequest request) {
                code[0] = errorCode;
            }
        });
        Waits.until("the answer", () -> code[0] != 0);
        assertEquals(ErrorCode.REQUEST_PARAMS_EXCEPTION, code[0]);
    }
}
