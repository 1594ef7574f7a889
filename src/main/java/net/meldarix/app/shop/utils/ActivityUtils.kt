package net.meldarix.app.shop.utils

import androidx.appcompat.app.AppCompatActivity
import java.util.LinkedList

/**
 * Keeps the app's screens in the order they were created, so the top one can be found.
 */
object ActivityUtils {

    /**
     * Screens are held until detach, so each screen must detach when it is destroyed.
     */
    private val activities = LinkedList<AppCompatActivity>()

    @Synchronized
    fun attach(activity: AppCompatActivity) {
        // Removing first means a screen attached again moves to the end rather than being listed
        // twice.
        activities.remove(activity)
        activities.add(activity)
    }

    @Synchronized
    fun detach(activity: AppCompatActivity) {
        activities.remove(activity)
    }

    /** The most recently created screen still open, or null. */
    @Synchronized
    fun getCurrentActivity(): AppCompatActivity? = activities.peekLast()
}
