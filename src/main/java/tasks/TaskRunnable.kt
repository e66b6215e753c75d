/*
 * Background work by kind: 5 runs a BroadcastWorker's work for its receiver (target) with the
 * receiving Context (arg), 10 answers the maximum texture size of a SplitterService (target) to a
 * ResultCallback (arg), and 11 clears the cache of a SplitterService (arg) and answers a
 * ResultCallback (target). Errors go to the callback as failures.
 */
package tasks

import android.content.Context
import app.foreground.BroadcastWorker
import app.foreground.ForegroundIntentReceiver
import app.splitter.ResultCallback
import app.splitter.SplitterService

class TaskRunnable(
    private val target: Any,
    private val kind: Int,
    private val arg: Any,
) : Runnable {
    override fun run() {
        when (kind) {
            5 -> ((target as ForegroundIntentReceiver).owner as BroadcastWorker).work(arg as Context)
            10 -> (arg as ResultCallback)(runCatching { (target as SplitterService).maxTextureSize() })
            else -> (target as ResultCallback)(runCatching { (arg as SplitterService).clearCache() })
        }
    }
}
