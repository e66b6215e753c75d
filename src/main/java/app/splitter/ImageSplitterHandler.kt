/*
 * Serves the three channel methods on a SplitterService, one per handler kind. Kind 0 validates
 * and splits an image, and kinds 1 and 2 run their work on the background executor and reply
 * through a ResultCallback. Splits are deduplicated through the service's pending map, keyed by a
 * hash of source and chunk height, and the reply goes out when the shared future completes.
 */
package app.splitter

import io.flutter.plugin.common.BasicMessageChannel
import java.security.MessageDigest
import tasks.TaskRunnable

class ImageSplitterHandler(
    private val target: ImageSplitterApi,
    private val kind: Int,
) : BasicMessageChannel.MessageHandler<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun onMessage(arg: Any?, callback: BasicMessageChannel.Reply<Any?>) {
        when (kind) {
            0 -> {
                val request = (arg as List<Any?>)[0] as SplitRequest
                val resultCallback = ResultCallback(callback, 0)
                val service = target as SplitterService
                val source = request.source
                val maxChunkHeight = request.maxChunkHeight.toInt()
                // Invalid input fails at once, before any hashing or executor work.
                if (source.isBlank()) {
                    resultCallback(Result.failure(FlutterError("INVALID_ARGS", "source must not be empty")))
                } else if (maxChunkHeight <= 0) {
                    resultCallback(
                        Result.failure(FlutterError("INVALID_ARGS", "maxChunkHeight must be positive")),
                    )
                } else {
                    // Concurrent requests for the same key share one future.
                    val key = "$source|$maxChunkHeight"
                    // The key is the first 16 hex characters of the SHA-256 digest. For example,
                    // source "a.png" with height 4096 hashes the string "a.png|4096".
                    val bytes = MessageDigest.getInstance("SHA-256").digest(key.toByteArray())
                    val cacheKey = bytes.joinToString("") { "%02x".format(it) }.take(16)
                    // computeIfAbsent calls PendingLoad only when no future exists for the key, so
                    // duplicate requests attach to the load already running.
                    val future = service.pending.computeIfAbsent(cacheKey, PendingLoad(service, cacheKey, source, maxChunkHeight, request)::invoke)
                    future.whenComplete(Function2Adapter(resultCallback, 0)::invoke)
                }
            }
            1 -> {
                val resultCallback = ResultCallback(callback, 2)
                val service = target as SplitterService
                service.backgroundExecutor.execute(TaskRunnable(resultCallback, 11, service))
            }
            else -> {
                val resultCallback = ResultCallback(callback, 1)
                val service = target as SplitterService
                service.backgroundExecutor.execute(TaskRunnable(service, 10, resultCallback))
            }
        }
    }
}
