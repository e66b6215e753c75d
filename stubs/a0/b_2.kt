/*
 * Stand-in for the media library's audio capabilities (not served here), under the name that the code
 * uses: the output's encodings and maximum channel count.
 */
package a0

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager

data class b_2(val encodings: List<Int>, val maxChannelCount: Int) {
    companion object {
        /** Reads an HDMI audio plug intent; unplugged or no intent gives plain PCM stereo. */
        @Suppress("UNUSED_PARAMETER")
        fun c(context: Context, intent: Intent?, attributes: AudioAttributes?, device: AudioDeviceInfo?): b_2 {
            if (intent == null || intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
                return b_2(listOf(AudioFormat.ENCODING_PCM_16BIT), 2)
            }
            val encodings = intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS)?.toList() ?: listOf(AudioFormat.ENCODING_PCM_16BIT)
            return b_2(encodings, intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 2))
        }
    }
}
