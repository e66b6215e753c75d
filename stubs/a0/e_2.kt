/*
 * Stand-in for the media library's audio-capabilities receiver (not served here), under the name that
 * the code uses: tells its listener when an HDMI audio plug changes the capabilities.
 */
package a0

import android.content.Context
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioManager
import app.foreground.ForegroundIntentReceiver

class e_2(private val listener: (b_2) -> Unit) {
    var i: AudioAttributes? = null
    var h: AudioDeviceInfo? = null
    var capabilities: b_2? = null

    fun register(context: Context) {
        context.registerReceiver(ForegroundIntentReceiver(this, 1), IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG))
    }

    fun a(newCapabilities: b_2) {
        if (newCapabilities == capabilities) return
        capabilities = newCapabilities
        listener(newCapabilities)
    }
}
