package net.meldarix.app.shop.jpushround

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * The loop runs until the job stored in JPushRoundCheck.mJob is cancelled; receive() suspends
 * between sounds, so an idle channel blocks no thread.
 */
fun CoroutineScope.initSoundCoroutine() {
    val es = Executors.newSingleThreadExecutor()
    // Sounds are played one after another on a dedicated single thread
    JPushRoundCheck.mJob = launch(es.asCoroutineDispatcher()) {
        while (true) {
            if (JPushRoundCheck.channel != null)
                JPushRoundCheck.playSound(JPushRoundCheck.channel.receive())
        }
    }
}
