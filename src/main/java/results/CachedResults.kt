/*
 * Turns a stored cache entry into the SplitResult that it answers with.
 */
package results

import app.splitter.CacheMeta
import app.splitter.SplitResult
import java.io.File

object CachedResults {
    fun toSplitResult(entry: Pair<List<File>, CacheMeta>) =
        SplitResult(entry.first.map { it.path }, entry.second.chunkHeights, entry.second.imageWidth)
}
