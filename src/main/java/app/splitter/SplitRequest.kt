/*
 * splitImage's argument: the source that keys the cache, the maximum chunk height, and where to read
 * the image from (a local file or a url; with neither, source itself is a local file path).
 */
package app.splitter

data class SplitRequest(
    val source: String,
    val maxChunkHeight: Long,
    val filePath: String? = null,
    val url: String? = null,
)
