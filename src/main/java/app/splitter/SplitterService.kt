/*
 * The image splitter behind the channels: loads an image from a file or a url, splits it into PNG
 * chunks in the cache, and answers the GPU's maximum texture size.
 */
package app.splitter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.GLES20
import app.concurrency.ConcurrencyHandle
import download.DownloadResult
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Semaphore
import results.CachedResults
import results.LoadOutcome
import threading.WorkerThreadFactory

class SplitterService(context: Context) : ImageSplitterApi {
    val backgroundExecutor = ConcurrencyHandle(WorkerThreadFactory("image-splitter")).handle as ExecutorService
    val semaphore = Semaphore(MAX_CONCURRENT_LOADS)
    val pending = ConcurrentHashMap<String, CompletableFuture<Any?>>()
    /**
     * clearCache deletes this whole folder, and load's mkdirs recreates an entry's folder on the
     * next split.
     */
    val cacheManager = CacheManager(File(context.cacheDir, "image_splitter"))

    /**
     * Answers the chunks' paths, their heights and the image width, with each chunk at most
     * maxChunkHeight rows and saved as a PNG under cacheKey's folder.
     */
    fun load(cacheKey: String, source: String, maxChunkHeight: Int, request: SplitRequest): LoadOutcome {
        // Only a url load sends the stored validators; other loads have nothing to look up.
        val stored = request.url?.let { cacheManager.lookup(cacheKey) }
        val dir = cacheManager.entryDir(cacheKey).apply { mkdirs() }
        val download = request.url?.let { download(it, stored?.second, File(dir, "download")) }
        // Any result other than Downloaded is the 304 answer, so the stored chunks are reused and
        // nothing is decoded.
        if (download != null && download !is Downloaded) return Success(CachedResults.toSplitResult(stored!!))
        download as Downloaded?
        val image = download?.file ?: File(request.filePath ?: source)
        val decoder = BitmapRegionDecoder.newInstance(image.path)
        try {
            // maxChunkHeight must be positive, since step rejects zero or less; a height of 25
            // with 10 gives starts 0, 10 and 20 and heights 10, 10 and 5.
            val heights = (0 until decoder.height step maxChunkHeight).map { minOf(maxChunkHeight, decoder.height - it) }
            val chunks = heights.indices.map { cacheManager.chunkFile(cacheKey, it) }
            for ((index, chunk) in chunks.withIndex()) {
                val top = index * maxChunkHeight
                // Row top is index times maxChunkHeight, which matches the step above; the Rect's
                // bottom is exclusive, so rows top through top+height-1 are read.
                val bitmap = decoder.decodeRegion(Rect(0, top, decoder.width, top + heights[index]), null)
                chunk.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                // Recycled before the next region is decoded, so only one chunk's pixels are held
                // at a time.
                bitmap.recycle()
            }
            val meta = CacheMeta(download?.etag, download?.lastModified, heights, decoder.width)
            // The record is written after every chunk, and lookup answers only when this record
            // and every chunk it lists exist.
            cacheManager.store(cacheKey, meta)
            return Success(CachedResults.toSplitResult(Pair(chunks, meta)))
        } finally {
            decoder.recycle()
            // Runs whether splitting succeeded or threw; only the temporary download is deleted,
            // never a file-path source.
            download?.file?.delete()
        }
    }

    /** Sends the stored validators; 304 gives DownloadResult(1), 200 the file written to [target]. */
    private fun download(url: String, stored: CacheMeta?, target: File): DownloadResult {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // Validators are sent only when a stored entry has them, so a first download is
            // unconditional.
            stored?.etag?.let { connection.setRequestProperty("If-None-Match", it) }
            stored?.lastModified?.let { connection.setRequestProperty("If-Modified-Since", it) }
            val code = connection.responseCode
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) return DownloadResult(1)
            // Any other status throws out of load, so the caller gets a failure rather than a
            // stale entry.
            if (code != HttpURLConnection.HTTP_OK) throw IOException("Download of $url failed: HTTP $code")
            connection.inputStream.use { input -> target.outputStream().use { input.copyTo(it) } }
            return Downloaded(target, connection.getHeaderField("ETag"), connection.getHeaderField("Last-Modified"))
        } finally {
            // Disconnects on every path, including 304 and errors.
            connection.disconnect()
        }
    }

    /** Makes a 1x1 pbuffer context current, reads GL_MAX_TEXTURE_SIZE and releases the context. */
    fun maxTextureSize(): Int {
        val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        EGL14.eglInitialize(display, version, 0, version, 1)
        val configs = arrayOfNulls<EGLConfig>(1)
        // Asks for at most one config that can render ES2 and back a pbuffer surface.
        EGL14.eglChooseConfig(display, intArrayOf(EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE), 0, configs, 0, 1, IntArray(1), 0)
        val context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
        // A tiny pbuffer gives the context something to be current on, and glGetIntegerv reads
        // from the current context.
        val surface = EGL14.eglCreatePbufferSurface(display, configs[0], intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0)
        EGL14.eglMakeCurrent(display, surface, surface, context)
        val size = IntArray(1)
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0)
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroySurface(display, surface)
        EGL14.eglDestroyContext(display, context)
        return size[0]
    }

    fun clearCache() {
        cacheManager.root.deleteRecursively()
    }

    private companion object {
        const val MAX_CONCURRENT_LOADS = 2
    }
}
