/*
 * Runs on the background executor. Any exception from lookup or load becomes a Failure, so the
 * future always completes and waiting callers never hang.
 */
package app.splitter

import java.util.concurrent.CompletableFuture
import results.CachedResults

// Serves requests without filePath and url from the cache when possible,
// otherwise loads under the service's semaphore, then completes the future.
internal class CacheLoadTask(
    private val service: SplitterService,
    private val cacheKey: String,
    private val source: String,
    private val maxChunkHeight: Int,
    private val request: SplitRequest,
    private val future: CompletableFuture<Any?>,
) : Runnable {
    override fun run() {
        val semaphore = service.semaphore
        val result = runCatching {
            // Requests that name a filePath or url always skip the cache lookup and load again.
            val hit = if (request.filePath == null && request.url == null) {
                service.cacheManager.lookup(cacheKey)?.let { meta -> CachedResults.toSplitResult(meta) }
            } else {
                null
            }
            if (hit != null) {
                Success(hit)
            } else {
                // The semaphore caps concurrent loads, and the release in finally frees the permit
                // even when load throws.
                semaphore.acquire()
                try {
                    service.load(cacheKey, source, maxChunkHeight, request)
                } finally {
                    semaphore.release()
                }
            }
        }.getOrElse { Failure(it) }
        // The entry is removed before completion so later requests start a fresh load. The
        // two-argument remove drops only this future, never a newer one.
        service.pending.remove(cacheKey, future)
        when (result) {
            is Success -> future.complete(result.value)
            is Failure -> future.completeExceptionally(result.error)
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
