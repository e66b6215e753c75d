/*
 * Sends real broadcasts to three owners of ForegroundIntentReceiver: ForegroundService's
 * notification actions reach its task, an HDMI plug updates e_2's capabilities, and
 * BroadcastWorker's work runs through its executor.
 */
package app.foreground

import a0.b_2
import a0.e_2
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import com.pravera.flutter_foreground_task.service.ForegroundService
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BroadcastOwnersTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun send(intent: Intent) {
        context.sendBroadcast(intent)
        // Robolectric queues receiver calls on the main looper, and idling it delivers them before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun foregroundServiceHandsOwnPackageActionsToTask() {
        val received = mutableListOf<Pair<String?, String>>()
        ForegroundService.A_3 = ForegroundService.Task { data, action -> received += data to action }
        Robolectric.buildService(ForegroundService::class.java).create()
        val action = ForegroundService.NOTIFICATION_ACTIONS[1]
        send(Intent(action).putExtra("intentData", "stop"))
        // Only this package-bound intent is expected to get through; the first, unbound one must
        // not reach the not-exported receiver.
        send(Intent(action).setPackage(context.packageName).putExtra("intentData", "stop"))
        assertEquals(listOf("stop" to action), received)
    }

    @Test
    fun audioCapabilitiesFollowFreshHdmiPlugsOnly() {
        val plug = Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG)
            .putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 1)
            .putExtra(AudioManager.EXTRA_ENCODINGS, intArrayOf(2, 5))
            .putExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 8)
        @Suppress("DEPRECATION")
        context.sendStickyBroadcast(plug)
        val changes = mutableListOf<b_2>()
        // Registering replays the sticky plug intent, which must not count as a change.
        e_2 { changes += it }.register(context)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<b_2>(), changes)
        send(plug)
        // A live plug yields b_2 with the intent's encodings and channel count.
        assertEquals(listOf(b_2(listOf(2, 5), 8)), changes)
    }

    @Test
    fun broadcastWorkerRunsWorkOnItsExecutor() {
        val queued = mutableListOf<Runnable>()
        val seen = mutableListOf<Context>()
        // The executor only queues, so the work cannot have run before the queued task does.
        BroadcastWorker(Executor { queued += it }) { seen += it }.register(context, "app.WORK")
        send(Intent("app.WORK"))
        assertEquals(listOf<Context>(), seen)
        queued.single().run()
        // Compares package names, since the Context handed to a receiver need not be the
        // application object.
        assertEquals(context.packageName, seen.single().packageName)
    }
}
