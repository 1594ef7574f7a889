/*
 * Closes the sound channel, cancels and awaits the playing job, then cancels the channel.
 */
package net.meldarix.app.shop.jpushround

import kotlinx.coroutines.cancelAndJoin

//用于结束协程
suspend fun onDestroyCoroutine() {
    JPushRoundCheck.channel.close()
    JPushRoundCheck.mJob.cancelAndJoin()
    JPushRoundCheck.channel.cancel()
}
