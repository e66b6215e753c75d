/*
 * Cache record of validators, chunk heights and image width for one split.
 */
package app.splitter

data class CacheMeta(
    val etag: String?,
    val lastModified: String?,
    val chunkHeights: List<Int>,
    val imageWidth: Int,
)
