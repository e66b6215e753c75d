/*
 * Routes a broadcast by the constructor's kind: 0 queues work on a BroadcastWorker's executor, 1
 * hands the intent to its owner, and other kinds forward a ForegroundService's action and
 * "intentData" extra. The owner is cast on each receive, so it must match its kind or the cast
 * throws.
 */
package app.foreground

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.pravera.flutter_foreground_task.service.ForegroundService
import tasks.TaskRunnable

internal class ForegroundIntentReceiver(
    val owner: Any,
    private val kind: Int,
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        when (kind) {
            0 -> {
                val worker = owner as BroadcastWorker
                worker.executor.execute(TaskRunnable(this, 5, context))
            }
            1 -> {
                // Sticky broadcasts replayed at registration are skipped, so only fresh ones reach
                // the owner.
                if (isInitialStickyBroadcast) return
                val capabilitiesReceiver = owner as a0.e_2
                capabilitiesReceiver.a(a0.b_2.c(context, intent, capabilitiesReceiver.i, capabilitiesReceiver.h))
            }
            else -> {
                if (intent == null) return
                try {
                    // getPackage is null unless the sender set a target package, so implicit
                    // broadcasts never match the service's package and are dropped.
                    val sentPackage: String? = intent.getPackage()
                    val selfPackage: String? = (owner as ForegroundService).packageName
                    if (sentPackage != selfPackage) {
                        Log.d(
                            "ForegroundService",
                            "This intent has not sent from the current package. ($sentPackage != $selfPackage)",
                        )
                        return
                    }
                    val action = intent.action ?: return
                    val data = intent.getStringExtra("intentData")
                    ForegroundService.A_3?.f(data, action)
                } catch (e: Exception) {
                    Log.e("ForegroundService", e.message, e)
                }
            }
        }
    }
}
