/*
 * Runs its work with the receiving Context on its executor for each broadcast of the actions that it
 * is registered for.
 */
package app.foreground

import android.content.Context
import android.content.IntentFilter
import java.util.concurrent.Executor

class BroadcastWorker(
    val executor: Executor,
    val work: (Context) -> Unit,
) {
    fun register(context: Context, vararg actions: String) {
        val filter = IntentFilter().apply { actions.forEach(::addAction) }
        context.registerReceiver(ForegroundIntentReceiver(this, 0), filter, Context.RECEIVER_NOT_EXPORTED)
    }
}
