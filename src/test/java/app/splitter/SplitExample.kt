/*
 * Plays the Flutter engine and the Dart side: attaches the plugin, sends splitImage for -Dimage and
 * -DchunkHeight, then getMaxTextureSize and clearCache, and prints each reply.
 */
package app.splitter

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.InMemoryBinaryMessenger
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Sends arg on the Pigeon channel for method with the plugin's codec and waits up to 30 seconds
 * for the decoded reply, throwing on timeout; a channel with no handler yields null.
 */
fun BinaryMessenger.call(method: String, arg: Any?): Any? {
    val reply = CompletableFuture<Any?>()
    BasicMessageChannel(this, "dev.flutter.pigeon.flutter_image_splitter.ImageSplitterApi.$method", ImageSplitterPigeonCodec(), null)
        .send(arg) { reply.complete(it) }
    return reply.get(30, TimeUnit.SECONDS)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowMaxTextureGLES20::class])
class SplitExample {
    @Test
    fun run() {
        // The shadow supplies this answer, since no GPU is present.
        ShadowMaxTextureGLES20.maxTextureSize = 4096
        val messenger = InMemoryBinaryMessenger()
        ImageSplitterPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger))
        val image = System.getProperty("image")
        // Both properties must be set, because a missing chunkHeight makes toLong throw. The image
        // path serves both as the cache key and as the file to read.
        val request = SplitRequest(image, System.getProperty("chunkHeight").toLong(), filePath = image)
        // Each println shows the reply envelope, which is a one-element list on success.
        println("splitImage: " + messenger.call("splitImage", listOf(request)))
        println("getMaxTextureSize: " + messenger.call("getMaxTextureSize", null))
        println("clearCache: " + messenger.call("clearCache", null))
    }
}
