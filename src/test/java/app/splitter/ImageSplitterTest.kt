/*
 * Drives the plugin end to end through the in-memory messenger and the Pigeon codec, with native
 * graphics so that PNGs are really encoded and decoded. Covers splitting, argument and read
 * failures, cache reuse for file and url sources, shared concurrent downloads, the texture-size
 * and clear-cache channels, and channel suffixes.
 */
package app.splitter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.sun.net.httpserver.HttpServer
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.InMemoryBinaryMessenger
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowMaxTextureGLES20::class])
class ImageSplitterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val messenger = InMemoryBinaryMessenger()
    private val binding = FlutterPlugin.FlutterPluginBinding(context, messenger)

    /**
     * JUnit makes a new instance for each test, so every test gets freshly attached channels.
     */
    init {
        ImageSplitterPlugin().onAttachedToEngine(binding)
    }

    private fun image(height: Int) = File(context.filesDir, "image.png").apply {
        // A blank PNG 7 pixels wide; each call rewrites the same file.
        outputStream().use { Bitmap.createBitmap(7, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * The reply is the envelope list: [SplitResult] on success, [code, message, details] on
     * failure.
     */
    private fun split(request: SplitRequest) = messenger.call("splitImage", listOf(request)) as List<*>

    @Test
    fun splitsFileIntoChunks() {
        val file = image(25)
        val result = split(SplitRequest("a.png", 10, filePath = file.path))[0] as SplitResult
        assertEquals(listOf(10, 10, 5), result.chunkHeights)
        assertEquals(7, result.imageWidth)
        assertEquals(result.chunkHeights, result.paths.map { BitmapFactory.decodeFile(it).height })
    }

    @Test
    fun rejectsInvalidArgsAndUnreadableImages() {
        assertEquals("INVALID_ARGS", split(SplitRequest(" ", 10))[0])
        assertEquals("INVALID_ARGS", split(SplitRequest("a.png", 0))[0])
        // A missing file is a failure with no fixed code, so only the envelope's size is checked.
        assertEquals(3, split(SplitRequest(File(context.filesDir, "missing.png").path, 10)).size)
    }

    @Test
    fun servesSourceOnlyRequestFromCache() {
        val file = image(12)
        val first = split(SplitRequest(file.path, 10))
        file.delete()
        // The second reply must equal the first even though the image is gone, so it comes from
        // the cache.
        assertEquals(first, split(SplitRequest(file.path, 10)))
    }

    @Test
    fun downloadsOnceAndReusesChunksOnNotModified() {
        val bytes = image(15).readBytes()
        val validators = mutableListOf<String?>()
        val release = CountDownLatch(1)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            release.await()
            validators += exchange.requestHeaders.getFirst("If-None-Match")
            exchange.responseHeaders.add("ETag", "v1")
            // Answers 304 when the client sends the v1 validator; the body is written only on the
            // first hit.
            exchange.sendResponseHeaders(if (validators.last() == "v1") 304 else 200, 0)
            if (validators.size == 1) exchange.responseBody.write(bytes)
            exchange.close()
        }
        server.start()
        val request = SplitRequest("remote", 10, url = "http://127.0.0.1:${server.address.port}/")
        // Both requests arrive while the download is held, so they share one load.
        val replies = List(2) { CompletableFuture.supplyAsync { split(request) } }
        // Gives both requests time to reach the service before the server lets go.
        Thread.sleep(500)
        release.countDown()
        assertEquals(replies[0].get(), replies[1].get())
        assertEquals(replies[0].get(), split(request))
        // Only two hits: the shared first download with no validator, then the third request's
        // revalidation with v1.
        assertEquals(listOf(null, "v1"), validators)
        // 15 rows at 10 per chunk give heights 10 and 5.
        assertEquals(listOf(10, 5), (replies[0].get()[0] as SplitResult).chunkHeights)
        server.stop(0)
    }

    @Test
    fun clearsCacheAndAnswersMaxTextureSize() {
        split(SplitRequest(image(5).path, 10))
        ShadowMaxTextureGLES20.maxTextureSize = 8192
        assertEquals(listOf(8192), messenger.call("getMaxTextureSize", null))
        // clearCache has no value, so its success envelope is [null].
        assertEquals(listOf(null), messenger.call("clearCache", null))
        assertFalse(File(context.cacheDir, "image_splitter").exists())
    }

    @Test
    fun setUpWithSuffixAndNullApi() {
        ImageSplitterApiSetup.setUp(messenger, SplitterService(context), "two")
        assertEquals(listOf(null), messenger.call("clearCache.two", null))
        ImageSplitterPlugin().onDetachedFromEngine(binding)
        // After detach no handler remains, and the messenger's null reply decodes to null.
        assertNull(messenger.call("clearCache", null))
    }
}
