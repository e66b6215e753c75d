/*
 * Split result: chunk file paths, each chunk's height, and image width.
 */
package app.splitter

data class SplitResult(
    val paths: List<String>,
    val chunkHeights: List<Int>,
    val imageWidth: Int,
)
