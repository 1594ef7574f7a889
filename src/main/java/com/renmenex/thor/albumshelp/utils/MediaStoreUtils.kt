/*
 * Launches the system camera to shoot a photo into a file under the public or app-private Pictures
 * directory and shares it through a FileProvider content Uri. The resulting Uri and absolute path
 * are stored, so the caller can read them when the activity result arrives. setCameraStrategy must
 * be called before gotoCamera because the strategy is lateinit. The activity is held weakly, so
 * once it is collected, gotoCamera does nothing.
 */
package com.renmenex.thor.albumshelp.utils

import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.renmenex.thor.albumshelp.model.entity.CameraStrategy
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MediaStoreUtils(appCompatActivity: AppCompatActivity) {

    private val mActivity = WeakReference<AppCompatActivity>(appCompatActivity)

    companion object {
        @JvmStatic
        fun hasCameraFeature(context: Context): Boolean {
            // Lollipop and later count camera ids from CameraManager; older versions use the
            // legacy Camera count.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                (context.getSystemService(Context.CAMERA_SERVICE) as CameraManager).cameraIdList.run { size != 0 }
            else Camera.getNumberOfCameras() > 0
        }
    }

    private var mCurrentCameraUri: Uri? = null
    private var mCurrentCameraAbsolutePath: String? = null
    private lateinit var mCameraStrategy: CameraStrategy

    fun setCameraStrategy(cameraStrategy: CameraStrategy) {
        mCameraStrategy = cameraStrategy
    }

    fun gotoCamera(activity: AppCompatActivity, requestCode: Int) {
        // Nothing is launched if the held activity is gone, if no app handles the capture intent,
        // or if createCameraFile returns null.
        mActivity.get()?.let {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).run {
                if (this.resolveActivity(activity.packageManager) != null) {
                    createCameraFile()?.let { file ->
                        mCurrentCameraAbsolutePath = file.absolutePath
                        mCurrentCameraUri = FileProvider.getUriForFile(it, mCameraStrategy.authority, file)

                        this.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentCameraUri)
                        // The camera app needs write permission on the content Uri to save the
                        // photo there.
                        this.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

                        it.startActivityForResult(this, requestCode)
                    }
                }
            }
        }
    }

    /**
     * Builds the target file for a camera shot; returns null when external storage is not mounted.
     */
    private fun createCameraFile(): File? {
        // The name has one-second resolution, so two shots in the same second map to the same file
        // name.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val filename = "JPEG_$timeStamp.jpg"

        // The public Pictures directory is used directly; the private branch throws when the
        // activity is gone or getExternalFilesDir returns null.
        var parentFileDir = if (mCameraStrategy.isPublic) Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        else mActivity.get()?.run { this.getExternalFilesDir(Environment.DIRECTORY_PICTURES) }
                ?: throw RuntimeException("获取私有文件位置异常")

        // An optional subdirectory from the strategy is appended and created if it is missing.
        mCameraStrategy.directory.run {
            if (this != null) {
                parentFileDir = File(parentFileDir, this)
                if (parentFileDir?.exists() == false) {
                    parentFileDir?.mkdirs()
                }
            }
        }

        val file = File(parentFileDir, filename)
        // Only a File object is built here; the mount state is checked afterwards, and the file
        // itself is never created.
        val state = Environment.getExternalStorageState()
        return if (Environment.MEDIA_MOUNTED == state) file else null
    }

    /**
     * Stays null until gotoCamera has prepared a file, then keeps the most recent launch's value.
     */
    fun getCurrentUri(): Uri? {
        return mCurrentCameraUri
    }

    fun getCurrentAbsolutePath(): String? {
        return mCurrentCameraAbsolutePath
    }
}
