/*
 * Runs a LoaderManager loader built by AlbumLoader and passes its Cursor to an AlbumCallbacks
 * listener. loadAlbums must come first: it stores the callback and a weak activity reference, then
 * starts loader 1, whose creation clears the one-shot delivery flag. onDestroy destroys that
 * loader and drops the callback.
 */
package com.renmenex.thor.albumshelp.model.model

import android.database.Cursor
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.renmenex.thor.albumshelp.model.loader.AlbumLoader

import java.lang.ref.WeakReference

class AlbumCollection : LoaderManager.LoaderCallbacks<Cursor> {
    private lateinit var mActivity: WeakReference<AppCompatActivity>
    private var mCallback: AlbumCallbacks? = null
    private val LOADER_ID = 1
    private var mLoadFinished = false

    private lateinit var mLoaderManager: LoaderManager
    fun loadAlbums(activity: AppCompatActivity, callback: AlbumCallbacks) {
        mCallback = callback
        mActivity = WeakReference<AppCompatActivity>(activity)
        val owner = mActivity.get()
        owner?.let {
            mLoaderManager = LoaderManager.getInstance(it)
            // initLoader reuses an existing loader with this id, so a repeat call may skip
            // onCreateLoader and keep the flag set.
            mLoaderManager!!.initLoader(LOADER_ID, null, this)
        }
    }

    fun onDestroy() {
        // Skips teardown when loadAlbums never ran, since reading an uninitialized lateinit
        // throws.
        if (this::mLoaderManager.isInitialized) {
            mLoaderManager!!.destroyLoader(LOADER_ID)
        }
        mCallback = null
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        mLoadFinished = false
        // Throws if the activity was collected before the loader is built.
        val activity = mActivity.get() ?: throw RuntimeException("activity 被清空")
        return AlbumLoader.newInstance(activity)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        // Results after the activity is collected are dropped without setting the flag.
        if (mActivity.get() == null) {
            return
        }
        // Only the first result after a loader is created is delivered
        if (!mLoadFinished) {
            mLoadFinished = true
            mCallback?.onAlbumLoad(data)
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        if (mActivity.get() == null) {
            return
        }
        mCallback?.onAlbumReset()
    }

    interface AlbumCallbacks {
        fun onAlbumLoad(cursor: Cursor)
        fun onAlbumReset()
    }
}
