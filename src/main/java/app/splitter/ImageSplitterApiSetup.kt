/*
 * Registers or clears the three Pigeon channel handlers for the image splitter API on a messenger,
 * and all of them share one codec.
 */
package app.splitter

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

object ImageSplitterApiSetup {
    /**
     * Created on first use and reused by every channel.
     */
    private val codec: MessageCodec<Any?> by lazy { ImageSplitterPigeonCodec() }

    @JvmOverloads
    fun setUp(
        binaryMessenger: BinaryMessenger,
        api: SplitterService?,
        messageChannelSuffix: String = "",
    ) {
        // A non-empty suffix gets a leading dot, so "two" yields channel names ending in
        // "splitImage.two". An empty suffix leaves the names unchanged.
        val channelNameSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else messageChannelSuffix
        run {
            val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.flutter_image_splitter.ImageSplitterApi.splitImage$channelNameSuffix", codec, null)
            // A null api unregisters each handler. The handler kind must match the channel, since
            // the kind picks the operation.
            if (api != null) {
                channel.setMessageHandler(ImageSplitterHandler(api, 0))
            } else {
                channel.setMessageHandler(null)
            }
        }
        run {
            val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.flutter_image_splitter.ImageSplitterApi.clearCache$channelNameSuffix", codec, null)
            if (api != null) {
                channel.setMessageHandler(ImageSplitterHandler(api, 1))
            } else {
                channel.setMessageHandler(null)
            }
        }
        run {
            val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.flutter_image_splitter.ImageSplitterApi.getMaxTextureSize$channelNameSuffix", codec, null)
            if (api != null) {
                channel.setMessageHandler(ImageSplitterHandler(api, 2))
            } else {
                channel.setMessageHandler(null)
            }
        }
    }
}
