/*
 * Builds the future stored for a cache key and starts CacheLoadTask on the background executor to
 * complete it. The map's key argument is ignored because the key is already captured.
 */
package app.splitter

import java.util.concurrent.CompletableFuture

// One load per cache key; it runs on the executor while the caller waits
// on the returned future.
internal class PendingLoad(
    private val service: SplitterService,
    private val cacheKey: String,
    private val source: String,
    private val maxChunkHeight: Int,
    private val request: SplitRequest,
) : (String) -> CompletableFuture<Any?> {
    override fun invoke(unused: String): CompletableFuture<Any?> {
        val future = CompletableFuture<Any?>()
        service.backgroundExecutor.execute(
            CacheLoadTask(service, cacheKey, source, maxChunkHeight, request, future),
        )
        return future
    }
}
