package kotlinx.coroutines.scheduling

import kotlinx.atomicfu.loop
import kotlinx.coroutines.internal.LockFreeTaskQueue
import kotlinx.coroutines.internal.LockFreeTaskQueueCore

internal open class GlobalQueue : LockFreeTaskQueue<Task>(singleConsumer = false) {
    /**
     * Removes the first task of this queue if its mode is probably blocking
     */
    fun removeFirstBlockingModeOrNull(): Task? {
        _cur.loop { cur ->
            val result = cur.removeFirstOrNullIf { it.mode == TaskMode.PROBABLY_BLOCKING }
            // A frozen core accepts no more removals, so move _cur on to its successor and retry
            // there.
            if (result !== LockFreeTaskQueueCore.REMOVE_FROZEN) return result as Task?
            _cur.compareAndSet(cur, cur.next())
        }
    }
}
